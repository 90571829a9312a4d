/*
 * DownloadCallback with progress; DownloadCall posts progress only to callbacks implementing this
 * interface.
 */
package net.fenrezo.android.core.http.callback;

public interface ProgressListener<T> extends DownloadCallback<T> {
    void onProgress(long current, long total, boolean done);
}
