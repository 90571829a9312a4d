/*
 * Static shortcuts that each build a new CacheRequest for the given location and key and run one
 * operation on it. None sets an expiry, so expireTime stays 0 and file-backed entries stay until
 * removed or cleared. The save and get methods handle String, Bitmap and Serializable values by
 * type, while the Object methods store and read JSON strings.
 */
package net.fenrezo.android.core.cache2;

import android.arch.lifecycle.LifecycleOwner;
import android.graphics.Bitmap;

import java.io.Serializable;

import net.fenrezo.android.core.file.StorageLocation;

/**
 * 缓存工具类
 *
 * 注意：如果指定了String、Bitmap和Class<T>为Serializable类型以外的类型，会抛出异常。
 * 如果要指定其他类型，使用带clazz的相应方法，以json字符串方式存取。
 */
public class CacheUtils
{

    /**
     * 缓存简单的键值对
     */
    public static void saveString(StorageLocation location, String key, String value)
    {
        // A null value makes the dispatcher remove the key rather than store anything.
        new CacheRequest(location)
                .setKey(key)
                .setValue(value)
                .save();
    }

    /**
     * Alias of saveString; get(location, key) is the matching alias of getString.
     */
    public static void put(StorageLocation location, String key, String value)
    {
        saveString(location, key, value);
    }

    public static void saveStringAsync(StorageLocation location, String key, String value)
    {
        // Returns once the write is queued, so an immediate getString may still see the old value.
        new CacheRequest(location)
                .setKey(key)
                .setValue(value)
                .saveAsync();
    }

    public static void saveBitmap(StorageLocation location, String key, Bitmap bitmap)
    {
        new CacheRequest(location)
                .setKey(key)
                .setValue(bitmap)
                .save();
    }

    public static void saveBitmapAsync(StorageLocation location, String key, Bitmap bitmap)
    {
        new CacheRequest(location)
                .setKey(key)
                .setValue(bitmap)
                .saveAsync();
    }

    public static void saveSerializable(StorageLocation location, String key, Serializable value)
    {
        new CacheRequest(location)
                .setKey(key)
                .setValue(value)
                .save();
    }

    public static void saveSerializableAsync(StorageLocation location, String key, Serializable value)
    {
        new CacheRequest(location)
                .setKey(key)
                .setValue(value)
                .saveAsync();
    }

    /**
     * 将对象转成json字符串存储，不要求对象是序列化的
     */
    public static void saveObject(StorageLocation location, String key, Object value)
    {
        // The value goes through JsonUtils.toJson and is stored as a string, so getString on this
        // key returns the JSON text and getObject parses it back.
        new CacheRequest(location)
                .setKey(key)
                .setValue(value)
                .saveObject();
    }

    public static void saveObjectAsync(StorageLocation location, String key, Object value)
    {
        new CacheRequest(location)
                .setKey(key)
                .setValue(value)
                .saveObjectAsync();
    }

    public static String getString(StorageLocation location, String key)
    {
        return new CacheRequest(location)
                .setKey(key)
                .get(String.class);
    }

    public static String get(StorageLocation location, String key)
    {
        return getString(location, key);
    }

    /**
     * The lifecycle is forwarded, and the callback's String type argument decides what is read.
     */
    public static void getStringAsync(LifecycleOwner lifecycle, StorageLocation location, String key, CacheStore.DataCallback<String> callback)
    {
        new CacheRequest(location)
                .setKey(key)
                .setLifecycle(lifecycle)
                .getAsync(callback);
    }

    public static Bitmap getBitmap(StorageLocation location, String key)
    {
        return new CacheRequest(location)
                .setKey(key)
                .get(Bitmap.class);
    }

    /**
     * Any Serializable clazz reads via getSerializable; a class that is not String, Bitmap or
     * Serializable throws IllegalArgumentException.
     */
    public static <T> T get(StorageLocation location, String key, Class<T> clazz)
    {
        return new CacheRequest(location)
                .setKey(key)
                .get(clazz);
    }

    /**
     * 异步get(),能与Activity的生命周期绑定
     * <p>
     * 支持String、Bitmap的存取
     */
    public static <T> void getAsyncBound(final LifecycleOwner lifecycle, StorageLocation location, String key, CacheStore.DataCallback<T> callback)
    {
        // The callback's resolved type picks the read, so a callback for an unsupported type fails
        // inside the task rather than in this call.
        new CacheRequest(location)
                .setKey(key)
                .setLifecycle(lifecycle)
                .getAsync(callback);
    }

    public static <T> void getAsync(StorageLocation location, String key, CacheStore.DataCallback<T> callback)
    {
        // No lifecycle is set, so the request forwards a null lifecycle.
        new CacheRequest(location)
                .setKey(key)
                .getAsync(callback);
    }

    /**
     * 从缓存中读取，再通过json解析得到数据对象
     */
    public static <T> T getObject(StorageLocation location, String key, final Class<T> clazz)
    {
        // Reads the stored string and hands it to JsonUtils.parseObject, so a key saved with
        // saveString can be read here as well when that text parses as clazz.
        return new CacheRequest(location)
                .setKey(key)
                .getObject(clazz);
    }

    /**
     * 异步getObject(), 不绑定Activity生命周期
     * <p>
     * 不支持String、Bitmap缓存
     */
    public static <T> void getObjectAsync(StorageLocation location, String key, final CacheStore.DataCallback<T> callback)
    {
        // No lifecycle is set; the callback's type argument decides the class that getObject
        // parses into.
        new CacheRequest(location)
                .setKey(key)
                .getObjectAsync(callback);
    }

    /**
     * 异步getObject(), 能与Activity的生命周期绑定
     * <p>
     * 不支持String、Bitmap缓存
     */
    public static <T> void getObjectAsyncBound(LifecycleOwner lifecycle, StorageLocation location, final String key, final CacheStore.DataCallback<T> callback)
    {
        new CacheRequest(location)
                .setKey(key)
                .setLifecycle(lifecycle)
                .getObjectAsync(callback);
    }

    public static void remove(StorageLocation location, String key)
    {
        // Deletes only this key's entry at the given location.
        new CacheRequest(location).
                setKey(key)
                .remove();
    }

}
