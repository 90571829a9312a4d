/*
 * Result callback; onReqFailed has an empty default, so implementers may handle success only.
 */
package net.fenrezo.android.core.http.callback;

/**
 * 请求回调，在主线程调用。网络失败时 errorCode 为空串
 */
public interface HttpCallBack<T> {

    /**
     * 服务端失败而未给出错误码时使用
     */
    String DEFAULT_ERROR_CODE = "0";

    void onReqSuccess(T result);

    default void onReqFailed(String errorMessage, String errorCode) {
    }
}
