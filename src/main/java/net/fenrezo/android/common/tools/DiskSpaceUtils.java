/*
 * Decides whether a failed call's Throwable came from a full disk and gives a fixed message in
 * that case. isDiskFullError considers only IOExceptions: it first accepts a wrapped ENOSPC errno.
 * Otherwise it measures free space under the download target's parent directory, or failing that
 * the cache storage's parent, and counts under 30 MB as full.
 */
package net.fenrezo.android.common.tools;

import android.os.Build;
import android.system.ErrnoException;
import android.system.OsConstants;
import android.text.TextUtils;

import java.io.File;
import java.io.IOException;

import net.fenrezo.android.common.file.FileUtils;
import net.fenrezo.android.core.file.FileHelper;
import net.fenrezo.android.core.file.StorageLocation;
import net.fenrezo.android.core.http.DownloadCall;
import net.fenrezo.android.core.http.RE_Result;
import net.fenrezo.android.core.http.XLCall;
import net.fenrezo.android.core.util.XLErrorHandler;

public class DiskSpaceUtils {

    public static final String DISK_FULL_MESSAGE = "磁盘空间不足，请清理后再重试";

    // 最小剩余空间阈值：30MB
    private static final int MIN_FREE_BYTES = 30 * 1024 * 1024;

    /**
     * False for a null or unsuccessful result, or one that is not an instance of clazz.
     */
    public static boolean isSuccessOfType(RE_Result result, Class<? extends RE_Result> clazz) {
        return result != null && result.isSuccess() && clazz.isInstance(result);
    }

    public static String getDiskFullOrDefaultMessage(XLCall call, Throwable t, String defaultMsg) {
        if (isDiskFullError(call, t)) {
            return DISK_FULL_MESSAGE;
        }
        return defaultMsg;
    }

    public static boolean isDiskFullError(XLCall call, Throwable t) {
        if (t instanceof IOException) {

            // ErrnoException exists only from API 21, hence the version guard.
            if (Build.VERSION.SDK_INT >= 21 && t.getCause() instanceof ErrnoException) {
                ErrnoException errnoException = (ErrnoException) t.getCause();
                if (errnoException.errno == OsConstants.ENOSPC) {
                    return true;
                }
            }

            String targetPath = null;
            try {

                // Only a DownloadCall supplies a target path, and that path is used only when its
                // parent directory exists; a path with no parent makes getParentFile null, and the
                // exception is caught below.
                if (call instanceof DownloadCall) {
                    DownloadCall downloadCall = (DownloadCall) call;
                    String path = downloadCall.getTargetPath();
                    if (!TextUtils.isEmpty(path)) {
                        File file = new File(path);
                        File parent = file.getParentFile();
                        if (parent.exists()) {
                            targetPath = parent.getAbsolutePath();
                        }
                    }
                }

                // Falls back to the parent of the cache storage directory.
                if (TextUtils.isEmpty(targetPath)) {
                    String cachePath = FileHelper.getStoragePath(StorageLocation.Cache);
                    File cacheFile = new File(cachePath);
                    targetPath = cacheFile.getParentFile().getAbsolutePath();
                }

                long availableSpace = FileUtils.getAvailableSpace(targetPath);
                // Strictly below 31457280 bytes counts as full.
                return availableSpace < MIN_FREE_BYTES;

            } catch (Throwable e) {
                // Any failure while measuring is logged, and the method reports the error as not
                // disk-full.
                XLErrorHandler.errMsg(e);
            }
        }
        return false;
    }

}
