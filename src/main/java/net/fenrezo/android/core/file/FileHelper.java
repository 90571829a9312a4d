/*
 * Maps each StorageLocation to a directory under the app's cache, files or external storage,
 * creates it when asked for, and builds sub-directory and file paths on top of it. The path
 * methods are mostly aliases that end in getDirectory, which is the one place where a location is
 * turned into a directory. Deletion recurses through clearDirectory and deleteFile. clearCache
 * uses a version file in the private directory to decide when to empty the cache and temp
 * directories.
 */
package net.fenrezo.android.core.file;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import net.fenrezo.android.core.ui.AppContext;
import net.fenrezo.android.core.ui.Logger2;

/**
 * 各存储位置的目录与文件操作。目录在取用时创建，返回的目录路径不以分隔符结尾
 */
public class FileHelper {

    private static final String CACHE_VERSION_FILE = "cache_version";

    public static File getDirectory(StorageLocation location) {
        Context context = AppContext.getApplication();
        File dir;
        switch (location) {
            case Cache:
                // The external cache directory is null when shared storage is unavailable, which
                // is why the internal cache is used as a fallback.
                dir = context.getExternalCacheDir();
                if (dir == null) {
                    dir = context.getCacheDir();
                }
                break;
            case Public:
                dir = new File(Environment.getExternalStorageDirectory(), context.getPackageName());
                break;
            case Temp:
                // When Cache falls back to the internal cache directory, Temp becomes a
                // sub-directory of it and is emptied along with it.
                dir = new File(context.getCacheDir(), "temp");
                break;
            case Private:
            default:
                dir = context.getFilesDir();
                break;
        }
        ensureDir(dir.getPath());
        return dir;
    }

    public static String getDirPath(StorageLocation location) {
        return getDirectory(location).getPath();
    }

    /**
     * 位置下的子目录，不存在时创建
     */
    public static String getDirPath(StorageLocation location, String dirName) {
        File dir = new File(getDirectory(location), dirName);
        ensureDir(dir.getPath());
        return dir.getPath();
    }

    public static String getStoragePath(StorageLocation location) {
        return getDirPath(location);
    }

    public static String getStoragePath(StorageLocation location, String dirName, String fileName) {
        return new File(getDirPath(location, dirName), fileName).getPath();
    }

    public static String getStorageDir(StorageLocation location) {
        return getDirPath(location);
    }

    public static String getLocalStorePath(StorageLocation location) {
        return getDirPath(location);
    }

    /**
     * 位置下的子目录，同 getDirPath
     */
    public static String getPath(StorageLocation location, String dirName) {
        return getDirPath(location, dirName);
    }

    /**
     * 位置下的文件路径
     */
    public static String getFilePath(StorageLocation location, String fileName) {
        // Only the location directory is created, so a fileName such as a/b.txt gives a path whose
        // directory a may not exist.
        return new File(getDirectory(location), fileName).getPath();
    }

    public static String resolve(StorageLocation location, String fileName) {
        return getFilePath(location, fileName);
    }

    public static boolean ensureDir(String path) {
        File dir = new File(path);
        // Returns true when the path is already a directory or mkdirs created it, and false when a
        // plain file occupies the path.
        return dir.isDirectory() || dir.mkdirs();
    }

    /**
     * 删除文件或整个目录
     */
    public static boolean delete(String path) {
        return path != null && deleteFile(new File(path));
    }

    private static boolean deleteFile(File file) {
        if (file.isDirectory()) {
            clearDirectory(file.getPath());
        }
        // A missing file counts as deleted, so deleting an absent path returns true.
        return !file.exists() || file.delete();
    }

    /**
     * 删除目录下的全部内容，保留目录本身
     */
    public static void clearDirectory(String dirPath) {
        // listFiles gives null for a null path, a non-directory or an I/O error, and in those
        // cases nothing is deleted.
        File[] children = dirPath == null ? null : new File(dirPath).listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            deleteFile(child);
        }
    }

    public static void clearDir(String dirPath) {
        clearDirectory(dirPath);
    }

    /**
     * 版本与上次记录的不同时清空缓存目录和临时目录，并记下该版本
     */
    public static void clearCache(String version) {
        File versionFile = new File(getDirectory(StorageLocation.Private), CACHE_VERSION_FILE);
        String last = null;
        try {
            if (versionFile.exists()) {
                last = new String(Files.readAllBytes(versionFile.toPath()), StandardCharsets.UTF_8);
            }
        } catch (IOException e) {
            Logger2.verboseThrowable(e);
        }
        // A null version never clears anything. For example, a stored 1.2 and a call with 1.3
        // clear both directories and store 1.3. On first run there is no file, so last is null and
        // both directories are cleared.
        if (version == null || version.equals(last)) {
            return;
        }
        clearDirectory(getDirPath(StorageLocation.Cache));
        // When Temp lies inside Cache, the previous line deleted it, and getDirPath recreates it
        // empty.
        clearDirectory(getDirPath(StorageLocation.Temp));
        // The version is written only after clearing, so if this write fails the next call clears
        // again.
        try (OutputStream out = new FileOutputStream(versionFile)) {
            out.write(version.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            Logger2.verboseThrowable(e);
        }
    }
}
