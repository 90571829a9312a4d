/*
 * Carries out one CacheRequest: each call fetches the storage for the request's location from
 * CacheStorageFactory and maps the operation onto it. save and get choose a storage method from
 * the value's runtime type or the requested class, while saveObject and getObject always go
 * through JSON. Async variants run the same synchronous method later, reading the request's fields
 * at that moment.
 */
package net.fenrezo.android.core.cache2;

import android.arch.lifecycle.LifecycleOwner;
import android.graphics.Bitmap;
import android.support.annotation.Nullable;

import java.io.Serializable;

import net.fenrezo.android.core.cache.storage.CacheStorageFactory;
import net.fenrezo.android.core.concurrent.XLExecutor;
import net.fenrezo.android.core.concurrent.XLTask;
import net.fenrezo.android.core.ui.AppUtils;

/**
 * 根据请求执行命令
 */
class CacheDispatcher implements CacheStore
{


    /**
     * Not copied; setter calls on the request after an async call starts can change what that call
     * uses.
     */
    private CacheRequest request;

    public static CacheDispatcher create(CacheRequest request)
    {
        return new CacheDispatcher(request);
    }

    private CacheDispatcher(CacheRequest request)
    {
        this.request = request;
    }

    @Override
    public void save()
    {
        // A null value deletes the key instead of storing anything.
        if (request.value == null)
        {
            remove();
        } else if (request.value instanceof String)
        {
            // String is tested before Serializable; String is itself Serializable, so testing
            // Serializable first would store text through Java serialization instead of as raw
            // bytes.
            CacheStorageFactory.getStorage(request.location).putString(request.key, (String) request.value, request.expireTime);
        } else if (request.value instanceof Bitmap)
        {
            CacheStorageFactory.getStorage(request.location).putBitmap(request.key, (Bitmap) request.value, request.expireTime);
        } else if (request.value instanceof Serializable)
        {
            CacheStorageFactory.getStorage(request.location).putSerializable(request.key, (Serializable) request.value, request.expireTime);
        } else
        {
            // Reached for non-null values of other types, such as a plain object; those need
            // saveObject.
            throw new IllegalArgumentException("put() only supports String or Bitmap or Serializable value.");
        }
    }

    @Override
    public void saveAsync()
    {
        // save runs on XLExecutor.DEFAULT, so an IllegalArgumentException for an unsupported type
        // is thrown there, not to the caller.
        XLExecutor.DEFAULT.execute(new Runnable()
        {
            @Override
            public void run()
            {
                save();
            }
        });
    }

    @Override
    public void saveObject()
    {
        // Every value, null included, is handed on to be stored as JSON; unlike save, null is not
        // turned into remove.
        CacheStorageFactory.getStorage(request.location).putObject(request.key, request.value, request.expireTime);
    }

    @Override
    public void saveObjectAsync()
    {
        XLExecutor.DEFAULT.execute(new Runnable()
        {
            @Override
            public void run()
            {
                saveObject();
            }
        });
    }


    @Override
    public <T> T get(Class<T> clazz)
    {
        Object value;
        // Classes are compared by identity, so only exactly String or Bitmap take those branches;
        // any Serializable type, such as Integer or ArrayList, reads through getSerializable.
        if (clazz == String.class)
        {
            value = CacheStorageFactory.getStorage(request.location).getString(request.key);
        } else if (clazz == Bitmap.class)
        {
            value = CacheStorageFactory.getStorage(request.location).getBitmap(request.key);
        } else if (Serializable.class.isAssignableFrom(clazz))
        {
            value = CacheStorageFactory.getStorage(request.location).getSerializable(request.key);
        } else
        {
            throw new IllegalArgumentException("get() only supports String or Bitmap or Serializable value.");
        }
        // Unchecked cast: if the stored value's type differs from clazz, the ClassCastException
        // appears where the caller uses the result.
        return (T) value;
    }

    @Override
    public <T> void getAsync(DataCallback<T> callback)
    {
        getAsyncBound(null, callback);
    }

    /**
     * getAsync calls this with a null lifecycle; CacheRequest passes its own lifecycle field
     * instead.
     */
    public <T> void getAsyncBound(@Nullable LifecycleOwner lifecycle, final DataCallback<T> callback)
    {
        new XLTask<T>()
        {
            @Override
            protected T doInBackground() throws Throwable
            {
                // The class to read comes from AppUtils.resolveTypeArgument on the callback's
                // class, not from an argument; its raw type selects the branch in get.
                Class clazz = AppUtils.resolveTypeArgument(callback.getClass()).getRawType();
                return (T) CacheDispatcher.this.get(clazz);
            }

            @Override
            protected void onPostExecute(@Nullable T result)
            {
                if (callback != null)
                {
                    callback.onGetData(result);
                }
            }
        }.execute(lifecycle);
    }

    @Override
    public <T> T getObject(Class<T> clazz)
    {
        return CacheStorageFactory.getStorage(request.location).getObject(request.key, clazz);
    }

    @Override
    public <T> void getObjectAsync(DataCallback<T> callback)
    {
        getObjectAsyncBound(null, callback);
    }

    public <T> void getObjectAsyncBound(@Nullable LifecycleOwner lifecycle, final DataCallback<T> callback)
    {
        new XLTask<T>()
        {
            @Override
            protected T doInBackground() throws Throwable
            {
                // The class comes from the callback's type argument, as in getAsyncBound, and is
                // handed to the JSON read.
                Class clazz = AppUtils.resolveTypeArgument(callback.getClass()).getRawType();
                return (T) CacheDispatcher.this.getObject(clazz);
            }

            @Override
            protected void onPostExecute(@Nullable T result)
            {
                if (callback != null)
                {
                    callback.onGetData(result);
                }
            }
        }.execute(lifecycle);
    }

    @Override
    public void remove()
    {
        CacheStorageFactory.getStorage(request.location).remove(request.key);
    }

    @Override
    public void clear()
    {
        // Empties the whole location, not just this request's key.
        CacheStorageFactory.getStorage(request.location).clear();
    }
}
