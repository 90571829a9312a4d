/*
 * Runs one execution of an XLTask on an executor thread and drives its callbacks: onPreExecute,
 * then doInBackground, then onPostExecute, onError or onCancelled. A callback runs on the calling
 * thread when the task is immediate, and is otherwise posted to the UI thread through
 * XLExecutor.runOnUiThread. When given a LifecycleOwner, the proxy observes it and cancels the
 * task on ON_DESTROY. The observer is unregistered on the main thread after run ends.
 */
package net.fenrezo.android.core.concurrent;

import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleObserver;
import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.OnLifecycleEvent;
import android.support.annotation.Nullable;

class XLTaskProxy<T> implements LifecycleObserver, Runnable {
    private LifecycleOwner lifecycleOwner;
    private XLTask<T> task;

    XLTaskProxy(XLTask<T> task) {
        this.task = task;
    }

    /**
     * addObserver is called on the thread that calls XLTask.execute.
     */
    XLTaskProxy(@Nullable LifecycleOwner lifecycleOwner, XLTask<T> task) {
        this.lifecycleOwner = lifecycleOwner;
        if (lifecycleOwner != null) {
            lifecycleOwner.getLifecycle().addObserver(this);
        }
        this.task = task;
    }

    @Override
    public void run() {
        // Cancellation is checked between phases. A cancel during doInBackground does not stop it,
        // but onCancelled replaces onPostExecute.
        try {
            // A task cancelled while still waiting, or cancelled before, goes straight to
            // onCancelled.
            throwIfCancelled();
            notifyPreExecute();

            throwIfCancelled();
            // When onPreExecute was posted to the UI thread, this starts without waiting for it,
            // so the two may overlap.
            T result = task.doInBackground();

            throwIfCancelled();
            notifySuccess(result);
        } catch (TaskCancelledException e) {
            notifyCancelled();
        } catch (Throwable e) {
            notifyFailure(e);
        } finally {
            // Runs after every outcome, including an uncaught callback error.
            release();
        }
    }

    /**
     * An immediate task runs this on the executor thread. An exception here becomes onError.
     */
    private void notifyPreExecute() {
        if (task.isImmediate()) {
            task.onPreExecute();
        } else {
            XLExecutor.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    task.onPreExecute();
                }
            });
        }
    }

    private void notifySuccess(final T result) {
        if (task.isImmediate()) {
            task.onPostExecute(result);
        } else {
            XLExecutor.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    task.onPostExecute(result);
                }
            });
        }
    }

    private void notifyFailure(final Throwable throwable) {
        if (task.isImmediate()) {
            task.onError(throwable);
        } else {
            XLExecutor.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    task.onError(throwable);
                }
            });
        }
    }

    private void notifyCancelled() {
        if (task.isImmediate()) {
            task.onCancelled();
        } else {
            XLExecutor.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    task.onCancelled();
                }
            });
        }
    }

    private void throwIfCancelled() throws TaskCancelledException {
        if (task.isCancelled()) {
            throw new TaskCancelledException();
        }
    }

    /**
     * Done on the main thread, and clearing lifecycleOwner makes a second release do nothing.
     */
    private void release() {
        XLExecutor.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (lifecycleOwner != null) {
                    lifecycleOwner.getLifecycle().removeObserver(XLTaskProxy.this);
                    lifecycleOwner = null;
                }
            }
        });
    }


    /**
     * Marks the task cancelled and removes the proxy from an XLExecutor's waiting list. A running
     * doInBackground is not interrupted.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    public void onDestroy() {
        task.cancel();
    }

    /**
     * Private, so a TaskCancelledException can only come from throwIfCancelled.
     */
    private static class TaskCancelledException extends RuntimeException {
        private static final long serialVersionUID = 2370179270934008018L;
    }
}
