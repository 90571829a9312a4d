/*
 * Drives a splash screen: fills title and footer text from account data, chooses an image from a
 * cached record and a fresh server reply, and signals readiness through SplashListener. show()
 * reads the cached record asynchronously and requests the server; the first result to reach
 * display sets the image or fallback and the text visibility. Later results only update imageFile
 * or start a download of a missing image. Images sit in a splash cache directory named by the MD5
 * of their URL, and showing one deletes every other file there. a() and b() start and stop a
 * zero-delay task that also calls onReady.
 */
package net.fenrezo.android.extension.helper;

import android.graphics.Bitmap;
import android.graphics.Paint;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import net.fenrezo.android.common.file.FileTypes;
import net.fenrezo.android.common.security.Md5Utils;
import net.fenrezo.android.common.login.AccountManager;
import net.fenrezo.android.common.tools.BitmapUtils;
import net.fenrezo.android.common.tools.ScreenUtils;
import net.fenrezo.android.core.cache2.CacheStore;
import net.fenrezo.android.core.cache2.CacheUtils;
import net.fenrezo.android.core.concurrent.XLExecutor;
import net.fenrezo.android.core.file.FileHelper;
import net.fenrezo.android.core.file.StorageLocation;
import net.fenrezo.android.core.http.HttpEngine;
import net.fenrezo.android.core.http.RE_Result;
import net.fenrezo.android.core.http.callback.ResponseCallback;
import net.fenrezo.android.extension.FootageHelper;

public class SplashHelper {


    /**
     * Sent as the request parameter for the startup image call and appended to the cache key for
     * the stored record.
     */
    public static final String a = "RESULT_SPLASH";

    /**
     * Splash image directory under the Cache location; the string ends with a slash.
     */
    private static final String b = FileHelper.getDirPath(StorageLocation.Cache) + "/splash/";
    /**
     * Screen width that getSplashCode compares against.
     */
    private static final int c = 1080;
    private static final int d = 3;
    private static final int e = 4;
    /**
     * d, e and f are the codes getSplashCode returns for narrower, wider and equal widths.
     */
    private static final int f = 5;// 宽度等于1080时使用这个

    private SplashListener listener;

    /**
     * Set on the first display call, so only the first result shows an image.
     */
    private boolean imageShown;

    private ImageView imageView;
    private TextView titleView, subtitleView, footerView;
    private File imageFile;
    /**
     * True from show() until hideTask runs or b() clears it; while true, a() does not schedule the
     * task.
     */
    private boolean pending;
    /**
     * hideTask calls onReady only while started is true.
     */
    private boolean started;

    /**
     * Drawable resource shown when no image file exists; 0 means none.
     */
    private int fallbackRes;

    private Runnable hideTask = new Runnable() {
        @Override
        public void run() {
            // Clearing pending here lets a later a() schedule the task again.
            pending = false;
            if (started && listener != null) {
                listener.onReady();
            }
        }
    };

    public void a() {
        started = true;

        // If show() has set pending, a() only marks started; the task is not rescheduled.
        if (!pending) {
            scheduleHide();
        }
    }

    public void b() {
        started = false;
        // Removes a queued task so it cannot call onReady after b().
        XLExecutor.removeCallbacks(hideTask);
        pending = false;
    }

    private void scheduleHide() {
        XLExecutor.removeCallbacks(hideTask);
        // A zero delay still posts the task, so onReady runs after the current call returns.
        XLExecutor.postDelayed(hideTask, 0);
        pending = true;
    }

    /**
     * Must be called before any result arrives, since display and updateTextViews use these views
     * without null checks.
     */
    public void a(ImageView image, TextView title, TextView subtitle, TextView footer) {
        this.imageView = image;
        this.titleView = title;
        this.subtitleView = subtitle;
        this.footerView = footer;

        setSpacedText(title, AccountManager.getInstance().getAreaName());
        String footerText;
        // Footer source depends on role: the child's school name for a parent, the related name
        // for education managers or staff, otherwise the account's own school name.
        if (AccountManager.getInstance().isCurrentParent()) {
            footerText = AccountManager.getInstance().getChildSchoolName();
        } else if (AccountManager.getInstance().isEducationManagerOrStaff()) {
            footerText = AccountManager.getInstance().getRelativeName();
        } else {
            footerText = AccountManager.getInstance().getSchoolName();
        }

        setSpacedText(footer, footerText);
    }

    private void setSpacedText(TextView textView, String text) {
        // Empty text leaves the view's existing text and size unchanged.
        if (!TextUtils.isEmpty(text)) {
            textView.setText(spaceOut(text));
            shrinkToFit(textView);
        }
    }

    private void loadStartupImageCache() {
        // The stored record is read asynchronously; a null result means nothing was stored.
        CacheUtils.getObjectAsync(StorageLocation.Cache, "system/startupImage" + a, new CacheStore.DataCallback() {
            @Override
            public void onGetData(@Nullable Object data) {
                handleImage((RE_SplashImage) data);
            }

            public void handleImage(@Nullable RE_SplashImage sysMsg) {
                if (sysMsg == null) {
                    imageFile = null;
                    display(true);
                } else {
                    // The cached record only points at a file and never downloads; if the file is
                    // missing, display falls back.
                    prepareImage(sysMsg.imageUrl, false);
                    display(sysMsg.isDisplay);
                }
            }
        });
    }

    private void fetchSplashFromServer() {
        FootageHelper.API
                .getStartupImage(a, getSplashCode())
                .request(new ResponseCallback<RE_SplashImage>() {
                    @Override
                    public void onSuccess(RE_SplashImage result) {
                        // The server reply may download a missing image, and this launch's display
                        // does not wait for it.
                        prepareImage(result.imageUrl, true);
                        display(result.isDisplay);
                    }

                    @Override
                    public void onFailure(String msg) {
                        // On failure the image is cleared and text shown, unless the cached record
                        // has already displayed.
                        imageFile = null;
                        display(true);
                    }
                });
    }

    public void show() {
        // Set before either request starts, so an a() call during loading does not schedule
        // hideTask.
        pending = true;

        // 优先加载启动图缓存
        loadStartupImageCache();

        fetchSplashFromServer();
    }

    private void prepareImage(String url, boolean download) {
        if (TextUtils.isEmpty(url)) {
            imageFile = null;
        } else {
            // Path is <splash dir>/<md5 of url>.<extension>; an empty URL leaves no image.
            imageFile = new File(String.format("%s/%s.%s", b, Md5Utils.md5(url), FileTypes.getExtension(url)));

            if (download && !imageFile.exists()) {
                downloadImage(url);
            }
        }
    }

    private void downloadImage(String url) {
        // Must build the same path as prepareImage, or the downloaded file would never be found.
        String filePath = String.format("%s/%s.%s", b, Md5Utils.md5(url), FileTypes.getExtension(url));

        HttpEngine.getInstance().downloadFile(url, filePath, false, null);
    }

    private void display(boolean showText) {
        if (!imageShown) {

            imageShown = true;

            if (imageFile != null && imageFile.exists()) {
                // 1080 1920
                int screenHeight = ScreenUtils.getScreenHeight();
                // A non-positive reported height is replaced with 1920 so decoding still gets a
                // bound.
                if (screenHeight <= 0) {
                    screenHeight = 1920;//取相同的配置
                }
                // Decoding is scaled to about the screen size so a large image does not load at
                // full resolution.
                Bitmap tempBitmap = BitmapUtils.decodeFileScaled(imageFile, ScreenUtils.getScreenWidth(), screenHeight);
                imageView.setImageBitmap(tempBitmap);
                imageView.setVisibility(View.VISIBLE);

                // Runs only after a successful display, so the file being shown is kept and every
                // other splash file is removed.
                deleteOldImages();

                updateTextViews(showText);
            } else {
                if (fallbackRes != 0) {
                    imageView.setImageResource(fallbackRes);
                    imageView.setVisibility(View.VISIBLE);
                }

                // Without an image the texts are always shown, whatever the server flag says.
                updateTextViews(true);
            }
            // The listener is called without a null check, so setListener must precede show().
            listener.onReady();
        }
    }

    private void updateTextViews(boolean showText) {
        titleView.setVisibility(showText ? View.VISIBLE : View.GONE);
        // The subtitle shows only when the title has text; this class never sets the subtitle's
        // own text.
        subtitleView.setVisibility(showText && !TextUtils.isEmpty(titleView.getText()) ? View.VISIBLE : View.GONE);
        footerView.setVisibility(showText ? View.VISIBLE : View.GONE);
    }

    private void deleteOldImages() {
        if (imageFile != null) {
            File dir = new File(b);
            if (dir.isDirectory()) {
                List<File> deleteFiles = new ArrayList<>();

                File[] files = dir.listFiles();
                String displayFilePath = imageFile.getPath();

                for (int i = 0; i < files.length; i++) {
                    File file = files[i];
                    // Paths are compared as strings, so only the exact displayed path is kept.
                    if (!TextUtils.equals(file.getPath(), displayFilePath)) {
                        deleteFiles.add(file);
                    }
                }

                for (File deleteFile : deleteFiles) {
                    deleteFile.delete();
                }
            }
        }
    }

    public void setListener(SplashListener listener) {
        this.listener = listener;
    }

    // 添加文字间的空格
    private String spaceOut(String text) {
        // Example: "ABC" becomes "A B C", with no trailing space.
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < text.length(); i++) {
            sb.append(text.charAt(i));
            if (i + 1 < text.length()) {
                sb.append(" ");
            }
        }
        return sb.toString();
    }

    private void shrinkToFit(TextView textView) {
        Paint paint = textView.getPaint();
        float textSize = textView.getTextSize();
        // Available width is the screen width minus 20 dp.
        int maxWidth = ScreenUtils.getScreenWidth() - ScreenUtils.dpToPx(20.0F);

        // Shrinks one pixel at a time, e.g. 48 px too wide tries 47, 46 and so on; setTextSize
        // updates the paint that measureText reads.
        while (paint.measureText(textView.getText().toString()) > maxWidth) {
            textSize -= 1;
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        }
    }

    public void setFallbackRes(int res) {
        this.fallbackRes = res;
    }

    public Integer getSplashCode() {
        int width = ScreenUtils.getScreenWidth();
        // Example: width 720 returns d (3), 1080 returns f (5), 1440 returns e (4).
        if (width < c) {
            return d;
        } else if (width == c) {
            return f;
        } else {
            return e;
        }
    }

    public interface SplashListener {
        void onReady();
    }

    public static class RE_SplashImage extends RE_Result {
        /**
         * When false, text views are hidden beside a shown image.
         */
        public boolean isDisplay;
        public String imageUrl;
    }
}
