/*
 * Counts elapsed time upward with a Handler message loop on the Looper of the thread that creates
 * the object. start resets and posts the first tick after one interval. Each tick adds interval to
 * elapsed, notifies the weakly held listener, and reposts itself while running. reset stops the
 * loop by clearing the flag and removing queued ticks. Elapsed is a sum of intervals, not measured
 * clock time, so with 1000 ms it reports 1000, 2000, 3000 and so on.
 */
package net.fenrezo.android.extension.helper;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.IntRange;

import java.lang.ref.WeakReference;

import net.fenrezo.android.common.tools.CollectionUtils2;

public class CountUpTimer {

    private long interval;
    /**
     * Grows by exactly interval per handled tick and is zeroed by reset.
     */
    private long elapsed;

    /**
     * Bound to the constructing thread's Looper, so ticks and listener calls run on that thread.
     */
    private Handler handler = new Handler(Looper.myLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // A tick already dequeued after reset is ignored, so it neither counts nor reposts.
            if (running) {
                elapsed = elapsed + interval;

                // The listener is held weakly; if it has been collected, ticks still count but
                // nobody is told.
                if (CollectionUtils2.isRefAvailable(listener)) {
                    listener.get()
                            .onTick(elapsed);
                }

                // Each tick schedules the next, so delays from slow handling add up rather than
                // being corrected.
                handler.sendEmptyMessageDelayed(DEFAULT_TICK, interval);
            }
        }
    };

    private static final int DEFAULT_TICK = 1;
    // 是否激活
    private boolean running;

    /**
     * The caller must keep its own strong reference to the listener, or it may vanish between
     * ticks.
     */
    private WeakReference<TickListener> listener;

    public CountUpTimer() {
        this(1000);
    }

    public CountUpTimer(@IntRange(from = 1000) long interval) {
        this.interval = interval;
    }

    public void setListener(TickListener listener) {
        this.listener = new WeakReference<>(listener);
    }

    public void start() {
        // Restarting from start() always begins again at zero and drops any queued tick.
        reset();
        running = true;
        handler.sendEmptyMessageDelayed(DEFAULT_TICK, interval);
    }

    public void reset() {
        running = false;
        elapsed = 0;
        handler.removeMessages(DEFAULT_TICK);
    }

    public boolean isRunning() {
        return running;
    }

    public interface TickListener {
        void onTick(long passedMills);
    }
}
