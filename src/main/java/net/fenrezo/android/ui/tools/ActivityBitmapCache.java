/*
 * Process-wide singleton that screenshots activities, keyed by the activity's class name, so a
 * RippleAnimationView can show them later. captureActivity keeps the newest screenshot in a
 * one-slot memory cache and writes it to temporary storage on a background executor. loadBitmap
 * reads the memory slot first and falls back to that stored file. showIfDifferentPage uses this to
 * show the previous activity's saved screenshot when that activity is not the page named by the
 * caller.
 */
package net.fenrezo.android.ui.tools;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;

import java.util.HashSet;
import java.util.Set;

import net.fenrezo.android.common.tools.ActivityStack;
import net.fenrezo.android.common.tools.CollectionUtils2;
import net.fenrezo.android.common.tools.ScreenshotUtils;
import net.fenrezo.android.core.cache2.CacheUtils;
import net.fenrezo.android.core.concurrent.XLExecutor;
import net.fenrezo.android.core.file.StorageLocation;
import net.fenrezo.android.ui.widget.RippleAnimationView;

public class ActivityBitmapCache {

    private static final ActivityBitmapCache instance = new ActivityBitmapCache();

    /**
     * Class names registered through addArgbActivity; their screenshots keep an alpha channel at 4
     * bytes per pixel, while all others use RGB_565 at 2 bytes per pixel.
     */
    private Set<String> argbClassNames = new HashSet<>();

    /**
     * Holds only the last captured page: capturing A then B leaves only B in memory, so a later
     * loadBitmap for A goes to the stored file.
     */
    private CachedBitmap cache = new CachedBitmap();

    private ActivityBitmapCache() {

    }

    public static ActivityBitmapCache getInstance() {
        return instance;
    }

    public static String getContextClassName(Context activity) {
        return activity == null ? null : activity.getClass()
                .getName();
    }

    public void addArgbActivity(Class clazz) {
        argbClassNames.add(clazz.getName());
    }

    public Bitmap captureActivity(final Activity activity) {
        if (activity == null) {
            return null;
        }
        final String className = getContextClassName(activity);
        Bitmap.Config config = argbClassNames.contains(className) ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565;
        Bitmap bitmap = ScreenshotUtils.captureActivity(activity, config);
        if (bitmap == null) {
            return null;
        }
        cache.put(className, bitmap);
        final Bitmap copy = bitmap;
        // The file write runs off the calling thread, so a loadBitmap right after capture is
        // served from memory while the write may still be running.
        XLExecutor.DEFAULT.execute(new Runnable() {
            @Override
            public void run() {
                CacheUtils.saveBitmap(StorageLocation.Temp, className, copy);
            }
        });
        return bitmap;
    }

    public Bitmap loadBitmap(String page) {
        Bitmap bitmap = cache.get(page);
        // Returns null when neither the memory slot nor temporary storage has a bitmap for the
        // page.
        return bitmap == null ? CacheUtils.getBitmap(StorageLocation.Temp, page) : bitmap;
    }

    public Bitmap getCapturedBitmap(Activity activity) {
        return loadBitmap(getContextClassName(activity));
    }

    public void setCachedImage(RippleAnimationView animationView, String page) {
        Bitmap bitmap = loadBitmap(page);
        if (bitmap != null) {
            animationView.setImageBitmap(bitmap);
        }
    }

    /**
     * Empties the memory slot only; files already written to temporary storage stay, and
     * loadBitmap can still return them.
     */
    public void clearCache() {
        cache.clear();
    }

    /**
     * entry is the class name of the page the caller is on; nothing is shown if there is no
     * previous activity, if its class name equals entry, or if no screenshot of it is found.
     */
    public void showIfDifferentPage(String entry, RippleAnimationView animationView) {
        Activity activity = ActivityStack.getPreviousActivity();
        if (activity != null) {
            String current = getContextClassName(activity);
            if (!CollectionUtils2.isEqual(entry, current)) {
                setCachedImage(animationView, current);
            }
        }
    }

    public static class CachedBitmap {

        private String pageName;
        private Bitmap bitmap;

        public void put(String name, Bitmap bitmap) {
            pageName = name;
            this.bitmap = bitmap;
        }

        /**
         * A page name other than the stored one gives null, which leaves the disk fallback to the
         * caller.
         */
        public Bitmap get(String page) {
            return CollectionUtils2.isEqual(pageName, page) ? bitmap : null;
        }

        public void clear() {
            pageName = null;
            bitmap = null;
        }
    }

}
