/*
 * Empty extension of HttpCallBack; its name differs from ReqCallBack only in letter case.
 */
package net.fenrezo.android.core.http.callback;

public interface ReqCallback<T> extends HttpCallBack<T> {
}
