/*
 * Downloads one URL into a file on an OkHttp background thread and reports progress, success or
 * failure to a DownloadCallback on the main thread. start may run only once: it optionally
 * registers with a LifecycleOwner, deletes the old file if asked, then enqueues the request, and
 * writeFile streams into a .tmp file and renames it. The callback field is the shared state:
 * finish hands it out once and clears it, and cancel clears it too, so at most one terminal
 * callback runs and none runs after cancel. execute, executeSimple, enqueue and subscribe adapt
 * other callback types onto start.
 */
package net.fenrezo.android.core.http;

import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.OnLifecycleEvent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import net.fenrezo.android.core.http.callback.DownloadCallback;
import net.fenrezo.android.core.http.callback.HttpCallBack;
import net.fenrezo.android.core.http.callback.ProgressListener;
import net.fenrezo.android.core.http.callback.ResponseCallback;
import net.fenrezo.android.core.http.exception.HttpException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * 下载到 targetPath：先写入同目录的 .tmp 文件，完成后改名。回调在主线程执行
 */
public class DownloadCall implements XLCall<File> {

    private final HttpEngine engine;
    private final String url;
    private final String targetPath;
    private final boolean deleteOld;

    private volatile Call rawCall;
    /**
     * Set by start under its lock; a second start throws instead of sending the request again.
     */
    private volatile boolean executed;
    /**
     * canceled and finished block each other: cancel is ignored once finished, and finish hands
     * out no callback once canceled.
     */
    private volatile boolean canceled;
    private volatile boolean finished;
    /**
     * Set only when start receives an owner; finish or destroy clears it after removing the
     * observer, so removal happens at most once.
     */
    private LifecycleOwner lifecycleOwner;
    private DownloadCallback<File> callback;
    /**
     * Begins as an empty task so getTask never returns null; deliverSuccess replaces it with a
     * task that holds the downloaded file.
     */
    private CallTask<File> task = new CallTask<File>((File) null);

    DownloadCall(HttpEngine engine, String url, String targetPath, boolean deleteOld) {
        this.engine = engine;
        this.url = url;
        this.targetPath = targetPath;
        this.deleteOld = deleteOld;
    }

    public String getTargetPath() {
        return targetPath;
    }

    synchronized void start(final LifecycleOwner owner, DownloadCallback<File> callback) {
        // Because start is synchronized, two threads calling it together cannot both pass this
        // check.
        if (executed) {
            throw new IllegalStateException("Already executed.");
        }
        executed = true;
        this.callback = callback;
        if (owner != null) {
            lifecycleOwner = owner;
            // Registration goes through engine.execute, so it happens on the main thread: inline
            // when already there, otherwise later. When it runs later the download may already
            // have ended, hence the recheck of finished and canceled.
            engine.execute(new Runnable() {
                @Override
                public void run() {
                    if (!finished && !canceled) {
                        owner.getLifecycle().addObserver(DownloadCall.this);
                    }
                }
            });
        }
        final File target = new File(targetPath);
        // With deleteOld the existing file is removed before the request; without it the old file
        // stays until writeFile replaces it at the end.
        if (deleteOld && target.exists()) {
            target.delete();
        }
        Request request;
        try {
            // A malformed URL makes the builder throw; this is reported through deliverFailure
            // like a network error, and no request is enqueued.
            request = new Request.Builder().url(url).build();
        } catch (Exception e) {
            deliverFailure(e);
            return;
        }
        // rawCall is stored before enqueue so that cancel can abort the request while it is in
        // flight.
        rawCall = engine.downloadClient().newCall(request);
        rawCall.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                deliverFailure(e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    // A status outside 2xx becomes an HttpException. Any failure while writing is
                    // delivered as onFailure, and the finally block closes the response on every
                    // path.
                    if (!response.isSuccessful()) {
                        throw new HttpException("HTTP " + response.code());
                    }
                    writeFile(response.body(), target);
                    deliverSuccess(target);
                } catch (Exception e) {
                    deliverFailure(e);
                } finally {
                    response.close();
                }
            }
        });
    }

    /**
     * Runs on the OkHttp callback thread. Bytes go to the target path plus .tmp, and canceled is
     * checked between chunks. The target is replaced only by the final rename, so a partial
     * download never appears at targetPath.
     */
    private void writeFile(ResponseBody body, File target) throws IOException {
        File parent = target.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        File temp = new File(target.getPath() + ".tmp");
        final long total = body.contentLength();
        long current = 0;
        int lastPercent = -1;
        byte[] buffer = new byte[8192];
        InputStream in = body.byteStream();
        OutputStream out = new FileOutputStream(temp);
        try {
            int read;
            while ((read = in.read(buffer)) != -1) {
                if (canceled) {
                    throw new IOException("Canceled");
                }
                out.write(buffer, 0, read);
                current += read;
                // Example: with total 1,000,000 and current 16,384 the percent is 1. Progress is
                // posted once per new whole percent, but after every chunk when the length is
                // unknown (contentLength returns -1 and percent stays -1).
                int percent = total > 0 ? (int) (current * 100 / total) : -1;
                if (percent != lastPercent || total <= 0) {
                    lastPercent = percent;
                    notifyProgress(current, total, false);
                }
            }
        } finally {
            out.close();
        }
        // Any existing target is deleted before the rename. If the rename still fails, the temp
        // file is removed and an IOException fails the download.
        if (target.exists()) {
            target.delete();
        }
        if (!temp.renameTo(target)) {
            temp.delete();
            throw new IOException("Rename failed: " + target);
        }
        // The final report has done set to true. For an unknown length the byte count stands in as
        // total, so current equals total.
        notifyProgress(current, total > 0 ? total : current, true);
    }

    /**
     * Nothing is posted unless the callback also implements ProgressListener. The posted runnable
     * rereads callback and canceled because finish or cancel may clear them before it runs.
     */
    private void notifyProgress(final long current, final long total, final boolean done) {
        if (!(callback instanceof ProgressListener)) {
            return;
        }
        engine.post(new Runnable() {
            @Override
            public void run() {
                DownloadCallback<File> cb = callback;
                if (!canceled && cb instanceof ProgressListener) {
                    ((ProgressListener<File>) cb).onProgress(current, total, done);
                }
            }
        });
    }

    private void deliverSuccess(final File file) {
        // task is replaced before posting, so both getTask and the onSuccess argument hold the
        // file. The final progress post was queued earlier on the same handler, so the listener
        // sees done before onSuccess.
        task = new CallTask<File>(file);
        engine.post(new Runnable() {
            @Override
            public void run() {
                DownloadCallback<File> cb = finish();
                if (cb != null) {
                    cb.onSuccess(DownloadCall.this, task);
                }
            }
        });
    }

    private void deliverFailure(final Throwable t) {
        // Always posted, even when called from start on the caller's thread, so a URL failure
        // still arrives later on the main thread.
        engine.post(new Runnable() {
            @Override
            public void run() {
                DownloadCallback<File> cb = finish();
                if (cb != null) {
                    cb.onFailure(DownloadCall.this, t);
                }
            }
        });
    }

    /**
     * Runs on the main thread. Returns null after cancel. Otherwise it marks the call finished,
     * detaches the lifecycle observer and returns the callback once, clearing the field so a
     * second call returns null.
     */
    private DownloadCallback<File> finish() {
        if (canceled) {
            return null;
        }
        finished = true;
        if (lifecycleOwner != null) {
            lifecycleOwner.getLifecycle().removeObserver(this);
            lifecycleOwner = null;
        }
        DownloadCallback<File> cb = callback;
        callback = null;
        return cb;
    }

    @Override
    public XLCall<File> execute(LifecycleOwner lifecycleOwner, final HttpCallBack<File> callBack) {
        // Adapts HttpCallBack: success passes the file, and failure passes the exception message,
        // which may be null, with an empty error code.
        start(lifecycleOwner, callBack == null ? null : new DownloadCallback<File>() {
            @Override
            public void onSuccess(XLCall<File> call, CallTask<File> task) {
                callBack.onReqSuccess(task.getResult());
            }

            @Override
            public void onFailure(XLCall<File> call, Throwable t) {
                callBack.onReqFailed(t.getMessage(), "");
            }
        });
        return this;
    }

    @Deprecated
    @Override
    public XLCall<File> executeSimple(final ResponseCallback<File> callback) {
        start(null, callback == null ? null : new DownloadCallback<File>() {
            @Override
            public void onSuccess(XLCall<File> call, CallTask<File> task) {
                callback.onSuccess(task.getResult());
            }

            @Override
            public void onFailure(XLCall<File> call, Throwable t) {
                callback.onFailure(t.getMessage());
            }
        });
        return this;
    }

    @Deprecated
    @Override
    public XLCall<File> enqueue(HttpCallBack<File> callback) {
        return execute(null, callback);
    }

    @Override
    public void subscribe(DownloadCallback<File> callBack) {
        start(null, callBack);
    }

    /**
     * Runs when the owner reaches ON_DESTROY: it cancels so no callback reaches a destroyed
     * screen, then stops observing.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    public void destroy() {
        cancel();
        if (lifecycleOwner != null) {
            lifecycleOwner.getLifecycle().removeObserver(this);
            lifecycleOwner = null;
        }
    }

    @Override
    public void cancel() {
        // No-op once finished or already canceled. Clearing callback stops posted runnables from
        // delivering, rawCall.cancel aborts OkHttp, and writeFile stops at its next chunk.
        if (canceled || finished) {
            return;
        }
        canceled = true;
        callback = null;
        Call call = rawCall;
        if (call != null) {
            call.cancel();
        }
    }

    @Override
    public Request getResponse() {
        // Returns the OkHttp request, not a response. It is null until start creates the call, and
        // stays null when the URL failed to build.
        return rawCall != null ? rawCall.request() : null;
    }

    @Override
    public boolean isFinished() {
        return finished;
    }

    @Override
    public boolean isCanceled() {
        return canceled;
    }

    @Override
    public boolean isExecuted() {
        return executed;
    }

    @Override
    public CallTask<File> getTask() {
        return task;
    }
}
