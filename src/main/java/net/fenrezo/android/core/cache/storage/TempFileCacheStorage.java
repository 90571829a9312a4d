/*
 * Same file storage as FileCacheStorage, rooted at the Temp location instead of Private.
 */
package net.fenrezo.android.core.cache.storage;

import net.fenrezo.android.core.file.StorageLocation;

/**
 * 临时目录的文件缓存存储器
 */

class TempFileCacheStorage extends FileCacheStorage
{
    TempFileCacheStorage()
    {
        location = StorageLocation.Temp;
    }
}
