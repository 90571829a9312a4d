/*
 * Keeps weak references to at most three recently stored bitmaps in one shared instance.
 * recentKeys records the order in which keys were stored, for eviction, while bitmapRefs holds the
 * references themselves. get drops an entry from both structures when its reference check fails.
 */
package net.fenrezo.android.ui.magictext;

import android.graphics.Bitmap;
import android.text.TextUtils;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.LinkedList;

import net.fenrezo.android.common.tools.CollectionUtils2;

//以弱引用缓存最近的几张位图
public class BitmapCache {
    private static final BitmapCache INSTANCE = new BitmapCache();
    private static final int MAX_ENTRIES = 3;
    private LinkedList<String> recentKeys;
    private HashMap<String, WeakReference<Bitmap>> bitmapRefs;
    private int maxSizeMb; // 单张位图大小上限（MB），达到或超过则不缓存

    private BitmapCache() {
        recentKeys = new LinkedList<>();
        bitmapRefs = new HashMap<>(MAX_ENTRIES);
        maxSizeMb = 1;
    }

    public static BitmapCache getInstance() {
        return INSTANCE;
    }

    public void setMaxSizeMb(int maxSizeMb) {
        this.maxSizeMb = maxSizeMb;
    }

    public boolean put(String key, Bitmap value) {
        if (TextUtils.isEmpty(key)
                || value == null
                || value.getByteCount() == 0
                || value.getByteCount() / 1024 / 1024 >= maxSizeMb) {
            return false;
        }

        // Eviction goes by storing order only, because get never moves a key, so the oldest put is
        // dropped first.
        if (recentKeys.size() >= MAX_ENTRIES) {
            String key2 = recentKeys.removeFirst();
            bitmapRefs.remove(key2);
        }
        recentKeys.addLast(key);
        bitmapRefs.put(key, new WeakReference<>(value));

        return true;
    }

    public Bitmap get(String key) {
        if (TextUtils.isEmpty(key)) {
            return null;
        }
        if (bitmapRefs.containsKey(key)) {
            if (CollectionUtils2.isNotEmpty(bitmapRefs.get(key))) {
                return bitmapRefs.get(key).get();
            } else {
                bitmapRefs.remove(key);
                if (recentKeys.contains(key)) {
                    recentKeys.remove(key);
                }
            }
        }

        return null;
    }

    public void clear() {
        recentKeys.clear();
        bitmapRefs.clear();
    }

}
