/*
 * Backs the Cache location with one DiskCache shared by all instances through a static field,
 * delegating each call to it. Arbitrary objects are stored as JSON strings through putString and
 * parsed back from getString.
 */
package net.fenrezo.android.core.cache.storage;

import android.graphics.Bitmap;

import java.io.File;
import java.io.Serializable;

import net.fenrezo.android.core.cache.DiskCache;
import net.fenrezo.android.core.file.FileHelper;
import net.fenrezo.android.core.file.StorageLocation;
import net.fenrezo.android.core.ui.AppUtils;
import net.fenrezo.android.core.ui.JsonUtils;

/**
 * 磁盘缓存存储器
 */

class DiskCacheStorage implements CacheStorage
{
    /**
     * 100 * 1024 * 1024 = 104,857,600 bytes, passed to DiskCache as its size argument.
     */
    private static final long MAX_CACHE_SIZE = 100 * 1024 * 1024;
    private static final String CACHE_DIR_NAME = "xlcache";

    /**
     * Built when the class loads, so the directory and the app version code passed along are fixed
     * for the life of the process.
     */
    private static DiskCache diskCache = new DiskCache(new File(FileHelper.getPath(StorageLocation.Cache, CACHE_DIR_NAME)),
            AppUtils.getVersionCode(),
            MAX_CACHE_SIZE);


    @Override
    public void putString(String key, String value, long expireTime)
    {
        diskCache.put(key, value, expireTime);
    }

    @Override
    public void putBitmap(String key, Bitmap value, long expireTime)
    {
        diskCache.put(key, value, expireTime);
    }

    @Override
    public void putSerializable(String key, Serializable value, long expireTime)
    {
        diskCache.put(key, value, expireTime);
    }

    @Override
    public void putObject(String key, Object value, long expireTime)
    {
        putString(key, JsonUtils.toJson(value), expireTime);
    }

    @Override
    public String getString(String key)
    {
        return diskCache.getString(key);
    }

    @Override
    public Bitmap getBitmap(String key)
    {
        return diskCache.getBitmap(key);
    }

    @Override
    public Serializable getSerializable(String key)
    {
        return diskCache.getSerializable(key);
    }

    @Override
    public <T> T getObject(String key, Class<T> clazz)
    {
        // Reads the same string entry that putString or putObject wrote, so a key saved by
        // putObject also returns raw JSON from getString.
        return JsonUtils.parseObject(getString(key), clazz);
    }

    @Override
    public void remove(String key)
    {
        diskCache.remove(key);
    }

    @Override
    public void clear()
    {
        diskCache.clear();
    }
}
