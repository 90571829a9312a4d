/*
 * Provides a file for a source URL, either from a given local path, from a cache file derived from
 * the URL, or by downloading to a ".part" file and renaming it into the cache. Results go to
 * Callback as success with a path, failure, or progress. When the callback is also a
 * LifecycleOwner, the task registers itself as an observer, so ON_DESTROY cancels the HTTP call
 * and deletes the partial file. startDownload is the entry point; resolvePaths must run before
 * enqueue, because both the download target and the rename destination come from it.
 */
package net.fenrezo.android.extension.file;

import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleObserver;
import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.OnLifecycleEvent;
import android.text.TextUtils;

import java.io.File;

import net.fenrezo.android.common.file.FileTypes;
import net.fenrezo.android.common.file.FileUtils;
import net.fenrezo.android.common.security.Md5Utils;
import net.fenrezo.android.core.ui.AppUtils;
import net.fenrezo.android.core.file.FileHelper;
import net.fenrezo.android.core.file.StorageLocation;
import net.fenrezo.android.core.http.CallTask;
import net.fenrezo.android.core.http.HttpEngine;
import net.fenrezo.android.core.http.XLCall;
import net.fenrezo.android.core.http.callback.ProgressListener;

public class SingleDownloadTask implements LifecycleObserver {

    /**
     * Temporary download target, cachePath plus ".part"; set only by resolvePaths.
     */
    private String partPath;
    /**
     * Final location: MD5 of source plus its extension under the Cache location, the same naming
     * DownloadUtil.findCachedFile uses.
     */
    private String cachePath;

    /**
     * The in-flight request, kept so a new enqueue or destroy can cancel it.
     */
    private XLCall<File> call;

    private String localPath;
    private String source;
    private Callback callback;

    public interface Callback {
        void onFailure();

        void onSuccess(String filePath);

        void onProgress(long bytesWritten, long contentLength);
    }

    public SingleDownloadTask(Callback callback, String source, String localPath) {
        this.source = source;
        this.localPath = localPath;
        this.callback = callback;
    }

    public void startDownload() {
        // Order of checks: `localPath` is used if that file exists; otherwise `source` is used.
        // If `localPath` names no file and `source` is empty, onFailure is called.
        if (TextUtils.isEmpty(localPath) && TextUtils.isEmpty(source)) {
            // 均为空，也下发失败回调
            callback.onFailure();
        } else if (!TextUtils.isEmpty(localPath) && FileUtils.fileExists(localPath)) {
            // 优先判断localPath
            callback.onSuccess(localPath);
        } else if (!TextUtils.isEmpty(source)) {
            // 优先判断本地缓存是否存在
            resolvePaths();
            // resolvePaths has just filled cachePath, so this check never sees a stale path.
            File file = new File(cachePath);
            // A zero-length cached file is treated as absent and triggers a fresh download.
            if (file.exists() && file.length() > 0) {
                callback.onSuccess(cachePath);
            } else {
                enqueue();
            }
        } else {
            callback.onFailure();
        }
    }

    /**
     * 销毁时调用
     */
    private void cancel() {
        // Removing the observer here stops further lifecycle callbacks after the task is torn
        // down.
        if (callback instanceof LifecycleOwner) {
            ((LifecycleOwner) callback).getLifecycle().removeObserver(this);
        }

        AppUtils.cancelCall(call);
        // Only the partial file is deleted; a completed cache file survives destroy.
        FileUtils.deleteFile(partPath);
    }

    /**
     * 加入下载队列
     */
    private void enqueue() {
        // Any earlier request from this task is cancelled first, so two downloads never write the
        // same partPath.
        AppUtils.cancelCall(call);

        LifecycleOwner lifecycleOwner = null;
        if (callback instanceof LifecycleOwner) {
            lifecycleOwner = (LifecycleOwner) callback;
            lifecycleOwner.getLifecycle().addObserver(this);
        }
        // The lifecycle owner, or null when the callback is not one, is passed to HttpEngine along
        // with partPath as the write destination.
        call = HttpEngine.getInstance().download(lifecycleOwner, source, partPath, false, downloadCallback);
    }

    /**
     * 生成缓存路径与临时路径
     */
    private void resolvePaths() {
        String name = Md5Utils.md5(source);
        String ext = FileTypes.getExtension(source);
        cachePath = FileHelper.getFilePath(StorageLocation.Cache, name + "." + ext);
        // Example: cache file <md5>.png gives partial file <md5>.png.part in the same directory,
        // so the later rename stays in one directory.
        partPath = cachePath + ".part";
    }


    private ProgressListener<File> downloadCallback = new ProgressListener<File>() {
        @Override
        public void onSuccess(XLCall<File> call, CallTask<File> response) {
            File downloadFile = response.getBody();
            // An empty or missing body is a failure, matching the rule that zero-length files are
            // never handed out.
            if (downloadFile != null && downloadFile.length() > 0) {
                File newFile = new File(cachePath);
                // Renaming moves the finished .part file into cachePath; if the rename fails, the
                // caller gets onFailure.
                if (downloadFile.renameTo(newFile)) {
                    callback.onSuccess(cachePath);
                } else {
                    callback.onFailure();
                }
            } else {
                callback.onFailure();
            }
        }

        @Override
        public void onProgress(long bytesWritten, long contentLength, boolean done) {
            // The done flag is dropped; completion is reported only through onSuccess or
            // onFailure.
            callback.onProgress(bytesWritten, contentLength);
        }

        @Override
        public void onFailure(XLCall<File> call, Throwable t) {
            callback.onFailure();
        }
    };

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    public void destroy() {
        cancel();
    }
}
