/*
 * Counts down from millisInFuture and calls onTick about every countdownInterval with elapsed and
 * remaining times, each snapped to a tick boundary. onFinish is called once, when the deadline
 * passes. start() fires onTick(0, millisInFuture) at once and queues the first message, and each
 * handled message queues the next until time runs out. The Handler is bound to the Looper of the
 * thread that creates the timer, and the control methods and the Handler synchronize on the timer.
 */
package net.fenrezo.android.common.tools;

import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;

public abstract class CountdownTimer {
    private final long millisInFuture;
    private final long countdownInterval;

    /**
     * A deadline on the elapsedRealtime clock, so changes to wall-clock time do not move it.
     */
    private long stopTime;
    // 取消后置位，使已在Handler队列中的Tick消息不再执行
    private boolean cancelled = false;


    public CountdownTimer(long millisInFuture, long countdownInterval) {
        this.millisInFuture = millisInFuture;
        this.countdownInterval = countdownInterval;
    }


    /**
     * Setting the flag and clearing queued messages together stop further callbacks; onFinish is
     * not called.
     */
    public synchronized final void cancel() {
        cancelled = true;
        handler.removeMessages(MSG_TICK);
    }

    /**
     * Start the countdown.
     */
    public synchronized final CountdownTimer start() {
        cancelled = false;
        handler.removeMessages(MSG_TICK);
        // A zero or negative duration calls onFinish at once, with no onTick.
        if (millisInFuture <= 0) {
            onFinish();
        } else {
            onTick(0, millisInFuture);
            handler.sendMessageDelayed(handler.obtainMessage(MSG_TICK), countdownInterval);
            stopTime = SystemClock.elapsedRealtime() + millisInFuture;
        }
        return this;
    }


    /**
     * Callback fired on regular interval.
     *
     * @param millisElapsed The time elapsed since the timer started.
     * @param millisLeft    The time left before the timer completes.
     */
    public abstract void onTick(long millisElapsed, long millisLeft);

    /**
     * Callback fired when the timer is complete.
     */
    public abstract void onFinish();

    /**
     * 对齐到Tick点时容忍的误差毫秒数
     */
    private static final int SNAP_TOLERANCE_MS = 30;

    private static final int MSG_TICK = 1;

    /**
     * The no-argument Handler constructor needs a Looper on the constructing thread and delivers
     * ticks there.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            synchronized (CountdownTimer.this) {
                if (cancelled) {
                    return;
                }
                long currentTime = SystemClock.elapsedRealtime();
                long leftTime = stopTime - currentTime;
                long elapsedTime = millisInFuture - leftTime;
                // Past the deadline: one final onTick(millisInFuture, 0), then onFinish, then
                // cancel() so no further message runs.
                if (leftTime <= 0) {
                    onTick(millisInFuture, 0);
                    onFinish();
                    cancel();
                } else {
                    // Example with interval 1000 and total 5000: at elapsed 1012, left is 3988. 12
                    // ≤ 30, so elapsed snaps to 1000, and 988 ≥ 970, so left snaps up to 4000.
                    long elapsedSnap = snapToTick(elapsedTime);
                    long leftSnap = snapToTick(leftTime);
                    onTick(elapsedSnap, leftSnap);

                    long processTime = SystemClock.elapsedRealtime() - currentTime;
                    // The next wait is the shorter of the remaining time and one interval, minus
                    // onTick's run time, so the last tick lands near the deadline.
                    long delay = Math.min(leftTime, countdownInterval) - processTime;

                    // Overruns add whole intervals instead of firing ticks back to back. For
                    // example, interval 1000 and processTime 2300 go -1300, -300, then 700.
                    while (delay < 0) {
                        delay += countdownInterval;
                    }
                    sendMessageDelayed(obtainMessage(MSG_TICK), delay);
                }
            }
        }
    };


    /**
     * Search the nearest tick point
     *
     * @param millisSinceStart The elapsed time when the tick is invoked
     * @return The snapped value
     */
    private long snapToTick(long millisSinceStart) {
        // Remainders within SNAP_TOLERANCE_MS of a boundary round to it; any other value is
        // returned unchanged, so with interval 1000, 1500 stays 1500.
        long snap = millisSinceStart % countdownInterval;
        if (snap > 0) {
            if (snap <= SNAP_TOLERANCE_MS) {
                millisSinceStart -= snap;
            } else if (snap >= countdownInterval - SNAP_TOLERANCE_MS) {
                millisSinceStart += countdownInterval - snap;
            }
        }

        return millisSinceStart;
    }

}
