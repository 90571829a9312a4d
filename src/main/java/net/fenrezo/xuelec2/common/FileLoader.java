/*
 * Resolves a media source to a local file path. A source not starting with "http" is used as a
 * local path as is, and load reports it at once. Any other source is mapped to a file under the
 * given storage location, named by the MD5 of the URL plus its extension, then downloaded through
 * HttpEngine. activeCall holds the download in flight so repeated load calls do not start a second
 * one.
 */
package net.fenrezo.xuelec2.common;

import android.text.TextUtils;

import java.io.File;

import net.fenrezo.android.common.file.FileTypes;
import net.fenrezo.android.common.security.Md5Utils;
import net.fenrezo.android.core.file.FileHelper;
import net.fenrezo.android.core.file.StorageLocation;
import net.fenrezo.android.core.http.CallTask;
import net.fenrezo.android.core.http.HttpEngine;
import net.fenrezo.android.core.http.XLCall;
import net.fenrezo.android.core.http.callback.DownloadCallback;

public class FileLoader {

    private File localFile;
    private String sourceUrl;
    private boolean isLocal;

    private XLCall activeCall;

    public FileLoader(String sourceUrl, StorageLocation location) {
        this.sourceUrl = sourceUrl;
        // Any prefix of "http", including "https", counts as remote; a null sourceUrl throws here.
        isLocal = !sourceUrl.startsWith("http");

        if (isLocal) {
            localFile = new File(sourceUrl);
        } else {
            String localPath = FileHelper.getFilePath(location, buildFileName(sourceUrl));
            localFile = new File(localPath);
        }
    }

    /**
     * Example: a URL ending in ".mp3" becomes md5(url) + ".mp3", so the same URL always maps to
     * the same local name; empty or null input returns null.
     */
    public static String buildFileName(String sourceUrl) {
        String fileName = null;
        if (!TextUtils.isEmpty(sourceUrl)) {
            String extension = FileTypes.getExtension(sourceUrl);
            fileName = Md5Utils.md5(sourceUrl) + "." + extension;
        }
        return fileName;
    }

    public void load(LoadCallback callback) {
        // Local sources skip onLoadStart and go straight to onLoaded.
        if (isLocal) {
            if (callback != null) {
                callback.onLoaded(localFile.getPath());
            }
            return;
        }

        // While a download is running, a further load returns without calling anything, so that
        // caller's callback gets no start, success or failure.
        if (activeCall != null && !activeCall.isCanceled()) {
            //请求已经创建，直接返回
            return;
        }

        if (callback != null) {
            callback.onLoadStart();
        }

        final String path = localFile.getPath();

        activeCall = HttpEngine.getInstance().download(sourceUrl, path, false, new DownloadCallback<File>() {
            @Override
            public void onSuccess(XLCall<File> call, CallTask<File> response) {
                // Cleared in both outcomes, so a later load can start a new download.
                activeCall = null;
                if (callback != null) {
                    File resultFile = response.body();
                    // A success without a file body is reported as a failure with an empty
                    // message.
                    if (resultFile == null) {
                        callback.onLoadFailed("");
                    } else {
                        callback.onLoaded(resultFile.getPath());
                    }
                }
            }

            @Override
            public void onFailure(XLCall<File> call, Throwable t) {
                activeCall = null;
                if (callback != null) {
                    callback.onLoadFailed(t.getMessage());
                }
            }
        });
    }

    public interface LoadCallback {

        void onLoadStart();

        void onLoaded(String filePath);

        void onLoadFailed(String errorMsg);
    }

}
