/*
 * Operations a cache request supports: type-dispatched save and get, JSON-based object variants,
 * async forms with a callback, and removal.
 */
package net.fenrezo.android.core.cache2;

import android.support.annotation.Nullable;

/**
 * 定义缓存存储相关方法
 */

public interface CacheStore
{

    void save();

    void saveAsync();

    void saveObject();

    void saveObjectAsync();

    <T> T get(Class<T> clazz);

    <T> void getAsync(DataCallback<T> callback);

    <T> T getObject(Class<T> clazz);

    <T> void getObjectAsync(DataCallback<T> callback);

    void remove();

    void clear();

    interface DataCallback<T>
    {
        /**
         * data can be null when nothing is stored, the entry expired, or reading failed.
         */
        void onGetData(@Nullable T data);
    }
}
