/*
 * Wraps one cached value as a byte array plus its expiry time; each cache file holds exactly one
 * of these, serialized whole.
 */
package net.fenrezo.android.core.cache.storage;

import java.io.Serializable;

/**
 * 定义缓存文件数据结构
 * <p>
 * 所有缓存均封装成byte数组
 */
class CacheEntry implements Serializable
{

    static final long serialVersionUID = -1824443556106256798L;

    static final int FORMAT_VERSION = 0;  //初始版本号
    byte[] data;

    /**
     * Read code compares this with System.currentTimeMillis(), so it is an absolute millisecond
     * timestamp, not a duration.
     */
    long expireTime;    //缓存过期时间，0表示永久有效

    CacheEntry(byte[] data, long expiredTime)
    {
        this.data = data;
        this.expireTime = expiredTime;
    }
}
