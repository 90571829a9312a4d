/*
 * Fluent holder for one cache operation's key, value, expiry, location and lifecycle. Setters
 * return this so calls chain, and each CacheStore method builds a fresh CacheDispatcher over this
 * same object and delegates to it. The dispatcher reads the fields when it runs, so the request
 * should not be changed while an async call is pending.
 */
package net.fenrezo.android.core.cache2;

import android.arch.lifecycle.LifecycleOwner;

import net.fenrezo.android.core.file.StorageLocation;

/**
 * 所有方法统一封装到请求对象中
 */

public class CacheRequest implements CacheStore
{
    String key;
    Object value;
    /**
     * Stays 0 unless set, which the file storages treat as never expiring; otherwise it is an
     * absolute time in milliseconds.
     */
    long expireTime;
    StorageLocation location;
    /**
     * Only getAsync and getObjectAsync forward it; all other operations ignore it.
     */
    LifecycleOwner lifecycle;

    public CacheRequest()
    {
        // Defaults to Private storage when no location is given.
        location = StorageLocation.Private;
    }

    public CacheRequest(StorageLocation location)
    {
        this.location = location;
    }

    public CacheRequest setKey(String key)
    {
        this.key = key;
        return this;
    }

    public CacheRequest setValue(Object value)
    {
        this.value = value;
        return this;
    }

    public CacheRequest setExpireTime(long expireTime)
    {
        this.expireTime = expireTime;
        return this;
    }

    public CacheRequest setLocation(StorageLocation location)
    {
        this.location = location;
        return this;
    }

    public CacheRequest setLifecycle(LifecycleOwner lifecycle)
    {
        this.lifecycle = lifecycle;
        return this;
    }

    @Override
    public void save()
    {
        CacheDispatcher.create(this).save();
    }

    @Override
    public void saveAsync()
    {
        CacheDispatcher.create(this).saveAsync();
    }

    @Override
    public void saveObject()
    {
        CacheDispatcher.create(this).saveObject();
    }

    @Override
    public void saveObjectAsync()
    {
        CacheDispatcher.create(this).saveObjectAsync();
    }

    @Override
    public <T> T get(Class<T> clazz)
    {
        return CacheDispatcher.create(this).get(clazz);
    }

    @Override
    public <T> void getAsync(DataCallback<T> callback)
    {
        // Goes through getAsyncBound so the request's lifecycle is forwarded, whereas
        // CacheDispatcher.getAsync would pass null.
        CacheDispatcher.create(this).getAsyncBound(lifecycle, callback);
    }

    @Override
    public <T> T getObject(Class<T> clazz)
    {
        return CacheDispatcher.create(this).getObject(clazz);
    }

    @Override
    public <T> void getObjectAsync(DataCallback<T> callback)
    {
        CacheDispatcher.create(this).getObjectAsyncBound(lifecycle, callback);
    }

    @Override
    public void remove()
    {
        CacheDispatcher.create(this).remove();
    }

    @Override
    public void clear()
    {
        CacheDispatcher.create(this).clear();
    }
}
