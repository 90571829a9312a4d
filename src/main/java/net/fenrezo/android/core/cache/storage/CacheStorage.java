/*
 * Contract every storage location implements: values are addressed by string key, and expireTime
 * is handed through to the backing store.
 */
package net.fenrezo.android.core.cache.storage;

import android.graphics.Bitmap;

import java.io.Serializable;

/**
 * 定义缓存存储器的相关方法
 */

public interface CacheStorage
{
    /**
     * Directory name the file-based storages use under their location's root.
     */
    String DATA_DIR = "XLData";

    void putString(String key, String value, long expireTime);

    void putBitmap(String key, Bitmap value, long expireTime);

    void putSerializable(String key, Serializable value, long expireTime);

    void putObject(String key, Object value, long expireTime);

    String getString(String key);

    Bitmap getBitmap(String key);

    Serializable getSerializable(String key);

    <T> T getObject(String key, Class<T> clazz);

    void remove(String key);

    void clear();

}
