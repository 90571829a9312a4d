/*
 * Abstract base with empty bodies for two callback sets, so subclasses override only what they
 * need. It implements ResponseCallback only; HttpEngine.download wraps it in a ProgressListener to
 * receive the download methods. The upload onProgress takes max before current, the reverse of the
 * download order.
 */
package net.fenrezo.android.core.http.callback;

import net.fenrezo.android.core.http.CallTask;
import net.fenrezo.android.core.http.XLCall;

/**
 * 带进度的回调。上传用 onSuccess(T)/onFailure(String)/onProgress(max, current)，
 * 下载用 onSuccess(call, task)/onFailure(call, t)/onProgress(current, total, done)
 */
public abstract class ProgressCallback<T> implements ResponseCallback<T> {

    @Override
    public void onSuccess(T result) {
    }

    @Override
    public void onFailure(String message) {
    }

    public void onProgress(long max, long current) {
    }

    public void onSuccess(XLCall<T> call, CallTask<T> task) {
    }

    public void onFailure(XLCall<T> call, Throwable t) {
    }

    public void onProgress(long current, long total, boolean done) {
    }
}
