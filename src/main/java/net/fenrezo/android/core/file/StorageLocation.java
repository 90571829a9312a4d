package net.fenrezo.android.core.file;

/**
 * 存储位置：Cache 应用缓存，Public 外部公共目录，Private 应用私有目录，Temp 临时目录
 */
public enum StorageLocation {
    Cache, Public, Private, Temp
}
