package net.fenrezo.android.core.http;

import android.arch.lifecycle.e;
import android.arch.lifecycle.f;

import http.ac;

import net.fenrezo.android.core.http.callback.DownloadCallback;
import net.fenrezo.android.core.http.callback.HttpCallBack;
import net.fenrezo.android.core.http.callback.ResponseCallback;

/**
 * Merging implementations may throw UnsupportedOperationException from getTask, subscribe and
 * getResponse, so callers cannot rely on those methods.
 */
public interface XLCall<T> extends e {

    XLCall<T> execute(f lifecycleOwner, HttpCallBack<T> callBack);

    @Deprecated
    XLCall<T> executeSimple(ResponseCallback<T> callback);

    @Deprecated
    XLCall<T> enqueue(HttpCallBack<T> callback);

    void cancel();

    void subscribe(DownloadCallback<T> callBack);

    ac getResponse();

    boolean isFinished();

    boolean isCanceled();

    boolean isExecuted();

    CallTask<T> getTask();
}
