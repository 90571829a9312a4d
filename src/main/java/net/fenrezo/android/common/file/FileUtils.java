/*
 * Static helpers for local files and paths: they size files and directory trees, copy files,
 * report free space, compare names and paths, take the last name from a path or URL, format byte
 * counts for display, and create or delete files. The class has no fields, so each method works
 * only from its arguments and the file system.
 */
package net.fenrezo.android.common.file;

import android.net.Uri;
import android.os.Build;
import android.os.StatFs;
import android.text.TextUtils;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import net.fenrezo.android.common.tools.IoUtils;
import net.fenrezo.android.core.file.FileUris;
import net.fenrezo.android.core.util.DirUtils;
import net.fenrezo.android.core.ui.Logger2;

/**
 * 描述: 文件相关操作
 */

public class FileUtils {

    /**
     * Recurses: a plain file gives its length, a directory the sum of its children, and a missing
     * path or an unreadable directory (listFiles returns null) adds 0.
     */
    public static long calculateSize(File file) {
        long totalSize = 0;

        if (file.exists()) {
            if (!file.isDirectory()) {
                totalSize += file.length();
            } else {
                File[] files = file.listFiles();
                if (files != null) {
                    for (File child : files) {
                        totalSize += calculateSize(child);
                    }
                }
            }
        }

        return totalSize;
    }

    /**
     * Returns true only when the source exists, the target's parent exists or can be created, and
     * the stream copy completes; any Throwable is logged and leaves the result false.
     */
    public static boolean copyFile(String source, String target) {
        boolean result = false;
        File sourceFile = new File(source);
        if (sourceFile.exists()) {
            File targetFile = new File(target);
            // 1.预处理目标路径
            DirUtils.ensureParentDir(targetFile.getPath());

            // 2.创建父目录
            File parentFile = targetFile.getParentFile();
            if (parentFile.exists() || parentFile.mkdirs()) {
                // 3.复制文件
                FileInputStream is = null;
                FileOutputStream os = null;
                try {
                    is = new FileInputStream(sourceFile);
                    os = new FileOutputStream(targetFile);
                    IoUtils.copyStream(is, os);
                    result = true;
                } catch (Throwable e) {
                    Logger2.debugMessageError(e.getMessage(), e);
                } finally {
                    IoUtils.closeQuietly((Closeable) is);
                    IoUtils.closeQuietly(os);
                }
            }
        }
        return result;
    }

    /**
     * 获取系统可用空间大小
     */
    public static long getAvailableSpace(String path) {
        long result;
        StatFs statFs = new StatFs(path);
        // From API 18 StatFs reports bytes directly; older levels multiply blocks by block size,
        // casting to long first so that the product cannot overflow int.
        if (Build.VERSION.SDK_INT >= 18) {
            result = statFs.getAvailableBytes();
        } else {
            int availableBlocks = statFs.getAvailableBlocks();
            int blockSize = statFs.getBlockSize();
            result = ((long) availableBlocks) * blockSize;
        }
        return result;
    }

    /**
     * Extensions compare without case: "PNG" and "png" are the same.
     */
    public static boolean isSameExtension(String extension, String other) {
        return extension != null && extension.equalsIgnoreCase(other);
    }

    /**
     * Whether two paths name the same file once resolved.
     */
    public static boolean isSameFile(String path, String other) {
        if (path == null || other == null) {
            return false;
        }
        try {
            // Canonical paths resolve ".." and symbolic links, so "a/../b" equals "b"; if that
            // resolution fails, absolute paths are compared instead.
            return new File(path).getCanonicalPath().equals(new File(other).getCanonicalPath());
        } catch (IOException e) {
            return new File(path).getAbsolutePath().equals(new File(other).getAbsolutePath());
        }
    }

    /**
     * Returns the text after the last File.separator, or the whole string if there is none;
     * "dir/a.txt" gives "a.txt", and a trailing separator gives "".
     */
    public static String getFileName(String filePath) {
        String result = null;
        if (filePath != null) {
            int lastIndex = filePath.lastIndexOf(File.separator);
            if (lastIndex == -1) {
                lastIndex = 0;
            } else {
                lastIndex += 1;
            }
            result = filePath.substring(lastIndex);
        }
        return result;
    }

    public static String getUrlFileName(String filePath) {
        String result = null;
        if (filePath != null) {
            int lastIndex2 = filePath.indexOf("?");
            int lastIndex = filePath.lastIndexOf("/", lastIndex2 == -1 ? filePath.length() : lastIndex2);
            if (lastIndex == -1) {
                lastIndex = 0;
            } else {
                lastIndex += 1;
            }
            if (lastIndex2 == -1) {
                lastIndex2 = filePath.length();
            }
            result = filePath.substring(lastIndex, lastIndex2);
        }
        return result;
    }

    /**
     * 文件单位换算
     */
    public static String formatSize(long size) {
        String result;
        if (size == 0) {
            result = "0.0B";
        } else {
            // "#.00" always prints two decimals, and the ".00" removal then drops them for whole
            // values: 2048 gives "2.00K" and then "2K", while 1536 stays "1.50K".
            DecimalFormat df = new DecimalFormat("#.00");

            if (size < 1024) { //Byte
                result = df.format((double) size) + "B";
            } else if (size < (1024 * 1024)) { //Kb
                result = df.format((double) size / 1024) + "K";
            } else if (size < (1024 * 1024 * 1024)) { //M
                result = df.format((double) size / (1024 * 1024)) + "M";
            } else { //G
                result = df.format((double) size / (1024 * 1024 * 1024)) + "G";
            }
            result = result.replace(".00", "");
        }
        return result;
    }

    /**
     * 获得文件的目录集合
     */
    public static List<File> getParentPaths(String root, File file) {
        // Collects the file's ancestors from just below root down to its direct parent, inserting
        // each at index 0 so the topmost comes first: root "/a" with "/a/b/c/d.txt" gives [/a/b,
        // /a/b/c]. Root is matched by exact path string, and if it never matches the walk runs to
        // the top of the path.
        List<File> folder = new ArrayList<>(8);
        while (file.getParentFile() != null && !TextUtils.equals(root, file.getParentFile().getPath())) {
            file = file.getParentFile();
            folder.add(0, file);
        }
        return folder;
    }

    public static boolean fileExists(String localPath) {
        return !TextUtils.isEmpty(localPath) && new File(localPath).exists();
    }

    /**
     * False for an empty path, a missing file or a failed delete; File.delete also fails on a
     * directory that is not empty.
     */
    public static boolean deleteFile(String filePath) {
        boolean deleteSuccess = false;
        if (!TextUtils.isEmpty(filePath)) {
            File file = new File(filePath);
            if (file.exists()) {
                deleteSuccess = file.delete();
            }
        }
        return deleteSuccess;
    }

    /**
     * Always ends with a new empty file: an existing file is deleted and recreated before FileUris
     * converts it. A failed create is only printed, and the Uri is still returned.
     */
    public static Uri getUriForFile(File file) {
        if (file.exists()) {
            file.delete();
        }
        try {
            file.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return FileUris.toUri(file);
    }

}
