/*
 * Keeps a small process-wide key/value map for handing strings across route hops, mirrored into
 * the Cache storage location under one fixed key. The single instance loads any saved map when the
 * class is first initialised. put and remove change memory only, and nothing reaches storage until
 * save runs, either directly or through the AndSave methods.
 */
package net.fenrezo.android.common.router;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.HashMap;

import net.fenrezo.android.common.tools.CollectionUtils2;
import net.fenrezo.android.core.cache2.CacheUtils;
import net.fenrezo.android.core.file.StorageLocation;

/**
 * 路由使用的缓存，以键值对的形式存储少量需要在路由过程中传递的值
 */
public class RouteCache {
    private static final String CACHE_KEY = "net.fenrezo.android.common.router.XLRouteCache";

    private static final RouteCache INSTANCE = new RouteCache();

    public static RouteCache getInstance() {
        return INSTANCE;
    }

    @NonNull
    private final HashMap<String, Object> cache;

    /**
     * 初始化RouteCache，从持久化存储中恢复数据。
     */
    private RouteCache() {
        cache = new HashMap<>();
        // The stored map comes back as a raw HashMap, so its entries are copied into the typed
        // field; a failure while copying is printed and construction goes on with the map as it
        // stands.
        HashMap cache = CacheUtils.getObject(StorageLocation.Cache, CACHE_KEY, HashMap.class);
        if (!CollectionUtils2.isEmpty(cache)) {
            try {
                this.cache.putAll(cache);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 存储一个数据到持久化存储
     *
     * @param key   数据的键
     * @param value 数据的值
     */
    public void putAndSave(@NonNull String key, @NonNull String value) {
        put(key, value);
        save();
    }

    /**
     * 存储一个数据到缓存，如果存在则替换
     *
     * @param key   数据的键
     * @param value 数据的值
     */
    public void put(@NonNull String key, @NonNull String value) {
        cache.put(key, value);
    }

    /**
     * 移除数据，返回值为null时，不代表该数据不存在，而是存储的值为null或找不到该数据
     *
     * @param key 数据的键
     * @return 数据的值
     */
    @Nullable
    public String remove(@NonNull String key) {
        Object removed = cache.remove(key);
        // Entries restored from storage are typed Object, so the value is turned into a string
        // with toString.
        return removed == null ? null : removed.toString();
    }

    public String removeAndSave(@NonNull String key) {
        String removed = remove(key);
        // Storage is written only when a non-null value was removed, so removing an absent key
        // costs no write.
        if (removed != null) {
            save();
        }
        return removed;
    }

    public boolean contains(@NonNull String key) {
        return cache.containsKey(key);
    }

    public boolean isEmpty() {
        return CollectionUtils2.isEmpty(cache);
    }

    public void clear() {
        cache.clear();
        save();
    }

    public void save() {
        // An empty map deletes the stored entry instead of saving an empty one, so a freshly
        // loaded instance then starts empty.
        if (CollectionUtils2.isEmpty(cache)) {
            CacheUtils.remove(StorageLocation.Cache, CACHE_KEY);
        } else {
            CacheUtils.saveObject(StorageLocation.Cache, CACHE_KEY, cache);
        }
    }
}
