package net.fenrezo.android.core.concurrent;

import android.arch.lifecycle.LifecycleOwner;
import android.support.annotation.Nullable;
import android.support.annotation.WorkerThread;

import java.util.concurrent.Executor;

/**
 * The cancelled flag is never reset, so a task cancelled once reports onCancelled on every later
 * execute.
 */
public abstract class XLTask<T> {

    private Executor executor;
    private Runnable proxyRunnable;

    private boolean cancelled;

    private boolean immediate;

    public XLTask() {

    }

    public XLTask(boolean immediate) {
        this.immediate = immediate;
    }

    /**
     * Runs on the shared XLExecutor.DEFAULT.
     */
    public final XLTask<T> execute() {
        return execute(XLExecutor.DEFAULT);
    }

    public final XLTask<T> execute(@Nullable LifecycleOwner lifecycleOwner) {
        return execute(lifecycleOwner, XLExecutor.DEFAULT);
    }

    public final XLTask<T> executeWith(@Nullable LifecycleOwner lifecycleOwner) {
        return execute(lifecycleOwner);
    }

    public final XLTask<T> execute(Executor executor) {
        return execute(null, executor);
    }

    /**
     * Each execute builds a new proxy. cancel only reaches the latest one.
     */
    public final XLTask<T> execute(@Nullable LifecycleOwner lifecycleOwner, Executor executor) {
        this.proxyRunnable = new XLTaskProxy<T>(lifecycleOwner, this);
        this.executor = executor;
        executor.execute(proxyRunnable);
        return this;
    }

    @WorkerThread
    protected abstract T doInBackground() throws Throwable;

    protected abstract void onPostExecute(T result);

    protected void onPreExecute() {

    }

    protected void onError(Throwable throwable) {

    }

    protected void onCancelled() {

    }

    /**
     * Before execute only the flag is set. After execute, a task still waiting is removed. A running
     * one sees the flag at its next check.
     */
    public final void cancel() {
        if (!cancelled) {
            cancelled = true;
            // Other executors keep the proxy queued, and it reports onCancelled when it runs.
            if (executor instanceof XLExecutor) {
                ((XLExecutor) executor).removeFromWaitingQueue(proxyRunnable);
            }
        }
    }

    public final boolean isCancelled() {
        return cancelled;
    }

    final boolean isImmediate() {
        return immediate;
    }
}
