/*
 * Wraps either a ready result or an ApiCallV2 that getResult runs synchronously on the caller's
 * thread if the call reports it has not executed yet; getBody and body return the same value.
 */
package net.fenrezo.android.core.http;

/**
 * 请求的结果。请求尚未执行时，getResult 在当前线程同步执行它
 */
public class CallTask<T> {

    private final ApiCallV2<T> call;
    private volatile T result;

    CallTask(ApiCallV2<T> call) {
        this.call = call;
    }

    CallTask(T result) {
        this.call = null;
        this.result = result;
    }

    void setResult(T result) {
        this.result = result;
    }

    public T getResult() {
        if (call != null && !call.isExecuted()) {
            result = call.executeSync();
        }
        return result;
    }

    public T getBody() {
        return getResult();
    }

    public T body() {
        return getResult();
    }
}
