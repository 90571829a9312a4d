/*
 * Same file storage as FileCacheStorage, rooted at the Public location instead of Private.
 */
package net.fenrezo.android.core.cache.storage;

import net.fenrezo.android.core.file.StorageLocation;

/**
 * 外部存储器的文件缓存
 */

class PublicFileCacheStorage extends FileCacheStorage
{

    PublicFileCacheStorage()
    {
        location = StorageLocation.Public;
    }
}
