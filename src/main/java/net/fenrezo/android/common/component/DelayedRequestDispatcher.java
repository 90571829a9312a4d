/*
 * Debounces HTTP calls: each dispatch cancels the pending runnable and posts it again after the
 * delay, so only the last call and callback in a burst are executed. The runnable reads the call
 * and callback fields when it fires, not when it is posted.
 */
package net.fenrezo.android.common.component;

import net.fenrezo.android.core.concurrent.XLExecutor;
import net.fenrezo.android.core.http.XLCall;
import net.fenrezo.android.core.http.callback.HttpCallBack;

/**
 * 发送延迟的请求
 */

public class DelayedRequestDispatcher {

    public static final int DEFAULT_TIMEOUT = 1000;
    public static final int DEFAULT_DELAY = 500;

    /**
     * The lifecycle passed in is handed unchanged to XLCall.execute when the runnable runs.
     */
    private android.arch.lifecycle.LifecycleOwner lifecycle;
    private int delayMillis;

    private XLCall call;
    private HttpCallBack callback;
    private Runnable dispatchRunnable = new Runnable() {
        @Override
        public void run() {
            if (call != null) {
                //注意此处lifecycle
                call.execute(lifecycle, callback);
            }
        }
    };

    public DelayedRequestDispatcher(android.arch.lifecycle.LifecycleOwner lifecycle, int delayMillis) {
        this.lifecycle = lifecycle;
        this.delayMillis = delayMillis;
    }

    public DelayedRequestDispatcher(android.arch.lifecycle.LifecycleOwner lifecycle) {
        this(lifecycle, DEFAULT_DELAY);
    }

    /**
     * The fields are assigned after posting, but the runnable reads them later, so the newest api
     * and callback win. Example with the 500 ms default: dispatches at 0 and 300 run once, at
     * about 800, with the second call.
     */
    public void dispatch(final XLCall api, HttpCallBack callback) {
        XLExecutor.removeCallbacks(dispatchRunnable);
        //delay for ms
        XLExecutor.postDelayed(dispatchRunnable, delayMillis);
        this.call = api;
        this.callback = callback;
    }


}
