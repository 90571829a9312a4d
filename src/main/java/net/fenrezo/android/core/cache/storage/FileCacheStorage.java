/*
 * Stores each key as its own file under the location root's XLData directory, named by the key's
 * MD5 with extension .xldata, and uses CacheFileIo to wrap values in CacheEntry objects. The
 * location field picks the root; subclass constructors replace it, so the same code serves the
 * Private, Public and Temp locations.
 */
package net.fenrezo.android.core.cache.storage;

import android.graphics.Bitmap;

import java.io.File;
import java.io.Serializable;

import net.fenrezo.android.core.file.FileHelper;
import net.fenrezo.android.core.file.StorageLocation;
import net.fenrezo.android.core.ui.JsonUtils;

/**
 * 文件缓存存储器
 */

class FileCacheStorage implements CacheStorage
{
    StorageLocation location = StorageLocation.Private;

    @Override
    public void putString(String key, String value, long expireTime)
    {
        // getBytes and new String in getString both use the platform default charset, so they must
        // stay paired; a null value throws here, which CacheDispatcher avoids by turning null into
        // remove.
        CacheEntry entry = new CacheEntry(value.getBytes(), expireTime);
        CacheFileIo.writeEntry(getEntryPath(key), entry);
    }

    @Override
    public void putBitmap(String key, Bitmap value, long expireTime)
    {
        CacheEntry entry = new CacheEntry(CacheFileIo.encodeBitmap(value), expireTime);
        CacheFileIo.writeEntry(getEntryPath(key), entry);
    }

    @Override
    public void putSerializable(String key, Serializable value, long expireTime)
    {
        // If serialization fails, the file is still written with null data, and reads of this key
        // then return null.
        CacheEntry entry = new CacheEntry(CacheFileIo.serialize(value), expireTime);
        CacheFileIo.writeEntry(getEntryPath(key), entry);
    }

    @Override
    public void putObject(String key, Object value, long expireTime)
    {
        putString(key, JsonUtils.toJson(value), expireTime);
    }

    @Override
    public String getString(String key)
    {
        byte[] data = CacheFileIo.readEntry(getEntryPath(key));
        return data != null ? new String(data) : null;
    }

    @Override
    public Bitmap getBitmap(String key)
    {
        byte[] data = CacheFileIo.readEntry(getEntryPath(key));
        return data != null ? CacheFileIo.decodeBitmap(data) : null;
    }

    @Override
    public Serializable getSerializable(String key)
    {
        byte[] data = CacheFileIo.readEntry(getEntryPath(key));
        return data != null ? (Serializable) CacheFileIo.deserialize(data) : null;
    }

    @Override
    public <T> T getObject(String key, Class<T> clazz)
    {
        return JsonUtils.parseObject(getString(key), clazz);
    }

    @Override
    public void remove(String key)
    {
        FileHelper.delete(getEntryPath(key));
    }

    @Override
    public void clear()
    {
        FileHelper.clearDirectory(getDataDir());
    }

    private String getDataDir()
    {
        return FileHelper.getPath(location, DATA_DIR);
    }

    private String getEntryPath(String key)
    {
        // For example, key "user" maps to XLData/<md5 hex of "user">.xldata; only the hash is
        // kept, so keys cannot be recovered from file names.
        String filename = CacheFileIo.md5(key);
        return getDataDir() + File.separator + filename + ".xldata";
    }
}
