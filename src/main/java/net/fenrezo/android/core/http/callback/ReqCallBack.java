/*
 * Extends HttpCallBack and adds no methods of its own.
 */
package net.fenrezo.android.core.http.callback;

public interface ReqCallBack<T> extends HttpCallBack<T> {
}
