/*
 * Hands out one lazily created CacheStorage per StorageLocation and reuses it on later calls; the
 * method is synchronized, so concurrent first calls still create a single instance.
 */
package net.fenrezo.android.core.cache.storage;

import java.util.HashMap;
import java.util.Map;

import net.fenrezo.android.core.file.StorageLocation;

/**
 * 缓存存储器工厂类
 * <p>
 * 按照{@link StorageLocation}区分，每个位置各用一个存储器
 */
public class CacheStorageFactory
{

    private static final Map<StorageLocation, CacheStorage> STORAGES = new HashMap<>();

    public static synchronized CacheStorage getStorage(StorageLocation location)
    {
        CacheStorage storage = STORAGES.get(location);
        if (storage == null)
        {
            // Cache maps to the DiskCache-backed store; the other three get file stores that
            // differ only in root location.
            switch (location)
            {
                case Cache:
                    storage = new DiskCacheStorage();
                    break;
                case Public:
                    storage = new PublicFileCacheStorage();
                    break;
                case Private:
                    storage = new FileCacheStorage();
                    break;
                case Temp:
                    storage = new TempFileCacheStorage();
                    break;
                default:
                    break;
            }
            // A location with no case stores null here, and null is returned.
            STORAGES.put(location, storage);
        }
        return storage;
    }
}
