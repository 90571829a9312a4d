/*
 * Terminal download callbacks: onSuccess receives the CallTask holding the file, and onFailure
 * receives the cause.
 */
package net.fenrezo.android.core.http.callback;

import net.fenrezo.android.core.http.CallTask;
import net.fenrezo.android.core.http.XLCall;

public interface DownloadCallback<T> {
    void onSuccess(XLCall<T> call, CallTask<T> task);

    void onFailure(XLCall<T> call, Throwable t);
}
