/*
 * Does the byte and disk work for the file-based storages. A value is first turned into bytes
 * (PNG, Java serialization, or string bytes from the caller), wrapped in a CacheEntry, and written
 * as one serialized object per file. Reading reverses this, and expired files are deleted when
 * read. writeEntry and readEntry are synchronized on the class, so within one process an entry
 * read never interleaves with an entry write.
 */
package net.fenrezo.android.core.cache.storage;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import net.fenrezo.android.core.file.FileHelper;
import net.fenrezo.android.core.ui.Logger2;

/**
 * 磁盘IO操作类
 */

class CacheFileIo
{
    private static final String TAG = CacheFileIo.class.getSimpleName();

    /**
     * 获取指定字符串的MD5值（小写十六进制）
     *
     * @param string 源字符串
     * @return 目标字符串
     */
    static String md5(String string)
    {
        String md5;

        try
        {
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(string.getBytes("UTF-8"));
            byte[] bytes = md.digest();
            // Signum 1 makes the digest read as non-negative; toString(16) drops leading zeros, so
            // a digest whose first byte is below 0x10 gives a name shorter than 32 characters.
            BigInteger bi = new BigInteger(1, bytes);
            md5 = bi.toString(16);
        } catch (NoSuchAlgorithmException | UnsupportedEncodingException e)
        {
            // When MD5 or UTF-8 is unavailable, the name falls back to the key's decimal hashCode,
            // which can be negative.
            md5 = String.valueOf(string.hashCode());
        }
        return md5;
    }

    /**
     * 保存缓存文件
     */
    synchronized static void writeEntry(String path, CacheEntry entry)
    {
        FileOutputStream fos = null;
        ObjectOutputStream oos = null;
        try
        {
            // Opening the stream creates or truncates the file, so a write that fails midway
            // leaves a file that readEntry cannot parse and reads as null.
            fos = new FileOutputStream(path);
            oos = new ObjectOutputStream(fos);
            oos.writeObject(entry);
        } catch (IOException e)
        {
            // Errors are only logged; callers get no signal that nothing was stored.
            Logger2.d(TAG, e);
        } finally
        {
            closeQuietly(fos);
            closeQuietly(oos);
        }
    }

    /**
     * 读取缓存文件
     */
    synchronized static byte[] readEntry(String path)
    {
        byte[] data = null;
        File file = new File(path);
        if (file.exists())
        {
            FileInputStream fis = null;
            ObjectInputStream ois = null;
            CacheEntry entry;
            try
            {
                fis = new FileInputStream(path);
                // Goes through openEntryStream, so only CacheEntry and byte[] class descriptors
                // are accepted.
                ois = openEntryStream(fis);
                entry = (CacheEntry) ois.readObject();
            } catch (IOException | ClassNotFoundException e)
            {
                Logger2.d(TAG, e);
                // Any read or parse failure leaves entry null, which isExpired treats as not
                // expired, so null is returned and the file is kept.
                entry = null;
            } finally
            {
                closeQuietly(fis);
                closeQuietly(ois);
            }
            // This is the only expiry check here: an expired file stays on disk until it is read,
            // removed or cleared.
            if (isExpired(entry))
            {
                try
                {
                    FileHelper.delete(path);
                } catch (Exception e)
                {
                    Logger2.d(TAG, e);
                }
            } else
            {
                data = entry != null ? entry.data : null;
            }
        }
        return data;
    }

    /**
     * 将Bitmap编码
     */
    static byte[] encodeBitmap(Bitmap value)
    {
        byte[] data;
        if (value == null)
        {
            data = null;
        } else
        {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // PNG is lossless, so the quality value 100 has no effect.
            value.compress(Bitmap.CompressFormat.PNG, 100, baos);
            data = baos.toByteArray();
            closeQuietly(baos);
        }
        return data;
    }

    /**
     * 将编码数据解码为Bitmap
     */
    static Bitmap decodeBitmap(byte[] data)
    {
        return data == null ? null : BitmapFactory.decodeByteArray(data, 0, data.length);
    }

    /**
     * 将Serializable对象序列化为二进制流，以便存入缓存文件
     */
    static byte[] serialize(Object value)
    {
        byte[] data = null;
        ObjectOutputStream oos = null;
        try
        {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            oos = new ObjectOutputStream(baos);
            oos.writeObject(value);
            // If serialization fails, null is returned and the caller still stores an entry with
            // null data.
            data = baos.toByteArray();
        } catch (Exception e)
        {
            Logger2.d(TAG, e);
        } finally
        {
            closeQuietly(oos);
        }
        return data;
    }

    /**
     * 将二进制流转换为对象
     */
    static Object deserialize(byte[] data)
    {
        Object object = null;
        ObjectInputStream ois = null;
        try
        {
            // A plain ObjectInputStream is used here, so the inner value can be any serializable
            // class; null data throws inside the try and is logged like any other failure,
            // returning null.
            ois = new ObjectInputStream(new ByteArrayInputStream(data));
            object = ois.readObject();
        } catch (Exception e)
        {
            Logger2.d(TAG, e);
        } finally
        {
            closeQuietly(ois);
        }
        return object;
    }

    /**
     * 打开只接受缓存文件结构的对象输入流
     */
    private static ObjectInputStream openEntryStream(InputStream in) throws IOException
    {
        return new ObjectInputStream(in)
        {
            @Override
            protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException
            {
                String name = desc.getName();
                // Names are compared exactly; CacheEntry's data field needs byte[] besides
                // CacheEntry itself, so adding a field of another reference type to CacheEntry
                // would make every read fail.
                if (!CacheEntry.class.getName().equals(name) && !byte[].class.getName().equals(name))
                {
                    throw new InvalidClassException(name, "Unexpected class in cache entry");
                }
                return super.resolveClass(desc);
            }
        };
    }

    private static boolean isExpired(CacheEntry entry)
    {
        // With expireTime 1000, a clock of 1500 counts as expired but 1000 exactly does not; 0
        // never expires.
        return entry != null && entry.expireTime != 0 && System.currentTimeMillis() > entry.expireTime;
    }

    /**
     * 关闭IO流
     */
    private static void closeQuietly(Closeable closeable)
    {
        // Failures are logged and swallowed so one finally block can close several streams in a
        // row.
        try
        {
            if (closeable != null)
            {
                closeable.close();
            }
        } catch (Exception e)
        {
            Logger2.d(TAG, e);
        }
    }
}
