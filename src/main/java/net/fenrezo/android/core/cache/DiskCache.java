/*
 * Stores strings, bitmaps and serialized objects as byte arrays in a DiskLruCache, where each
 * entry holds an expiry value at index 0 and the payload at index 1. Each typed put turns its
 * value into bytes and passes them to the private byte-array put. Each typed getter reads through
 * the private byte-array get and converts the bytes back. Caller keys are hashed into hex names
 * before they reach the cache, which is opened lazily, reopened after clear and only touched while
 * holding the instance lock.
 */
package net.fenrezo.android.core.cache;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.bumptech.glide.disklrucache.DiskLruCache;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;

import net.fenrezo.android.core.ui.Logger2;

/**
 * 基于 DiskLruCache 的磁盘缓存。每条记录存两项：过期时间（毫秒时间戳，0 表示永久）与数据
 */
public class DiskCache {

    /**
     * Both indices must stay below the value count of 2 that is passed to DiskLruCache.open.
     */
    private static final int INDEX_EXPIRE = 0;
    private static final int INDEX_DATA = 1;

    private final File directory;
    private final int appVersion;
    private final long maxSize;
    /**
     * Every use goes through cache(), which opens the cache when this field is null or the cache
     * is closed.
     */
    private DiskLruCache cache;

    public DiskCache(File directory, int appVersion, long maxSize) {
        this.directory = directory;
        this.appVersion = appVersion;
        this.maxSize = maxSize;
    }

    private synchronized DiskLruCache cache() throws IOException {
        if (cache == null || cache.isClosed()) {
            cache = DiskLruCache.open(directory, appVersion, 2, maxSize);
        }
        return cache;
    }

    /**
     * Hashes any key to a 32-character lowercase hex MD5 name. %032x restores the leading zeros
     * that BigInteger drops, so a digest whose first byte is 0x0a still yields 32 characters. If
     * MD5 is unavailable, the non-negative hashCode is used instead.
     */
    private static String toKey(String key) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] bytes = md.digest(key.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, bytes));
        } catch (Exception e) {
            return String.valueOf(key.hashCode() & 0x7fffffff);
        }
    }

    public void put(String key, String value, long expireTime) {
        // A null string reaches the byte-array put as null, which removes the entry instead of
        // storing anything.
        put(key, value == null ? null : value.getBytes(StandardCharsets.UTF_8), expireTime);
    }

    public void put(String key, Bitmap value, long expireTime) {
        if (value == null) {
            remove(key);
            return;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // PNG is lossless, so the quality argument of 100 has no effect.
        value.compress(Bitmap.CompressFormat.PNG, 100, out);
        put(key, out.toByteArray(), expireTime);
    }

    public void put(String key, Serializable value, long expireTime) {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ObjectOutputStream oos = new ObjectOutputStream(out);
            oos.writeObject(value);
            oos.close();
            put(key, out.toByteArray(), expireTime);
        } catch (IOException e) {
            Logger2.verboseThrowable(e);
        }
    }

    private synchronized void put(String key, byte[] data, long expireTime) {
        if (data == null) {
            remove(key);
            return;
        }
        try {
            // edit returns null while another edit of the same entry is open, and in that case
            // this write is silently dropped.
            DiskLruCache.Editor editor = cache().edit(toKey(key));
            if (editor == null) {
                return;
            }
            try {
                // expireTime is an absolute millisecond timestamp, for example the current time
                // plus 60000 for one minute, and 0 never expires.
                editor.set(INDEX_EXPIRE, String.valueOf(expireTime));
                Files.write(editor.getFile(INDEX_DATA).toPath(), data);
                editor.commit();
            } finally {
                // Aborts the edit if set, the file write or commit threw, so the entry is not left
                // locked against later edits.
                editor.abortUnlessCommitted();
            }
        } catch (IOException e) {
            Logger2.verboseThrowable(e);
        }
    }

    /**
     * 过期的记录在读取时删除
     */
    private synchronized byte[] get(String key) {
        try {
            String diskKey = toKey(key);
            DiskLruCache.Value value = cache().get(diskKey);
            if (value == null) {
                return null;
            }
            // A non-numeric expiry throws NumberFormatException, which the catch reports as a
            // cache miss.
            long expireTime = Long.parseLong(value.getString(INDEX_EXPIRE));
            // With expireTime 1000 and the clock at 1001, the entry is removed and null is
            // returned, while a clock of exactly 1000 still counts as valid.
            if (expireTime != 0 && System.currentTimeMillis() > expireTime) {
                cache().remove(diskKey);
                return null;
            }
            return Files.readAllBytes(value.getFile(INDEX_DATA).toPath());
        } catch (Exception e) {
            Logger2.verboseThrowable(e);
            return null;
        }
    }

    public String getString(String key) {
        byte[] data = get(key);
        return data == null ? null : new String(data, StandardCharsets.UTF_8);
    }

    public Bitmap getBitmap(String key) {
        byte[] data = get(key);
        return data == null ? null : BitmapFactory.decodeByteArray(data, 0, data.length);
    }

    public Serializable getSerializable(String key) {
        byte[] data = get(key);
        if (data == null) {
            return null;
        }
        try (ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(data))) {
            return (Serializable) ois.readObject();
        } catch (Exception e) {
            Logger2.verboseThrowable(e);
            return null;
        }
    }

    public synchronized void remove(String key) {
        try {
            cache().remove(toKey(key));
        } catch (IOException e) {
            Logger2.verboseThrowable(e);
        }
    }

    /**
     * 删除全部记录，下次使用时重新打开
     */
    public synchronized void clear() {
        try {
            // delete also closes the cache, so the field is reset and cache() reopens it on next
            // use; the reset runs even when delete fails.
            cache().delete();
        } catch (IOException e) {
            Logger2.verboseThrowable(e);
        }
        cache = null;
    }
}
