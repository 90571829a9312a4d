/*
 * Two-method callback: the result on success, a message string on failure.
 */
package net.fenrezo.android.core.http.callback;

public interface ResponseCallback<T> {
    void onSuccess(T result);

    void onFailure(String message);
}
