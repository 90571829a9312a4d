/*
 * Describes an asynchronous call that is also a lifecycle observer, with state queries for
 * executed, finished and canceled. Every request overload forwards either to execute, which takes
 * an optional LifecycleOwner and an HttpCallBack, or to executeSimple, which takes a
 * ResponseCallback. The enqueue, subscribe and request overloads with a ResponseCallback are plain
 * aliases of executeSimple.
 */
package net.fenrezo.android.core.http;

import android.arch.lifecycle.LifecycleObserver;
import android.arch.lifecycle.LifecycleOwner;

import okhttp3.Request;

import net.fenrezo.android.core.http.callback.DownloadCallback;
import net.fenrezo.android.core.http.callback.HttpCallBack;
import net.fenrezo.android.core.http.callback.ResponseCallback;

public interface XLCall<T> extends LifecycleObserver {

    XLCall<T> execute(LifecycleOwner lifecycleOwner, HttpCallBack<T> callBack);

    default XLCall<T> request(LifecycleOwner lifecycleOwner, HttpCallBack<T> callBack) {
        return execute(lifecycleOwner, callBack);
    }

    default XLCall<T> request(HttpCallBack<T> callBack) {
        // Passes a null owner, so every implementation of execute must accept a missing
        // LifecycleOwner.
        return execute(null, callBack);
    }

    default XLCall<T> request(ResponseCallback<T> callback) {
        return executeSimple(callback);
    }

    default XLCall<T> enqueue(ResponseCallback<T> callback) {
        return executeSimple(callback);
    }

    default XLCall<T> subscribe(ResponseCallback<T> callback) {
        return executeSimple(callback);
    }

    @Deprecated
    XLCall<T> executeSimple(ResponseCallback<T> callback);

    @Deprecated
    XLCall<T> enqueue(HttpCallBack<T> callback);

    void cancel();

    void subscribe(DownloadCallback<T> callBack);

    Request getResponse();

    boolean isFinished();

    boolean isCanceled();

    boolean isExecuted();

    CallTask<T> getTask();
}
