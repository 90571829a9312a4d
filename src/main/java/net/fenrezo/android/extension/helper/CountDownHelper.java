/*
 * Wraps CountDownTimer so a countdown can be cancelled and resumed or restarted with a new
 * duration. restart cancels any timer from this helper before building a new one, and each tick
 * writes the remaining time back into millisLeft. Because of that, start() after cancel() resumes
 * from the last tick: for 10000 ms with a 1000 ms interval, cancelling after the tick near 7000
 * and calling start() counts down about 7000 ms more. The listener is optional and checked on
 * every callback.
 */
package net.fenrezo.android.extension.helper;

import android.os.CountDownTimer;

public class CountDownHelper {

    private CountDownTimer timer;
    private long millisLeft;
    /**
     * Tick spacing in milliseconds, fixed at construction and used by every timer the helper
     * creates.
     */
    private long interval = 1000;
    private CountDownListener listener = null;

    public CountDownHelper(long millisLeft) {
        this(millisLeft, 1000);
    }

    public CountDownHelper(long millisLeft, long interval) {
        this.millisLeft = millisLeft;
        this.interval = interval;
    }

    public void start() {
        restart(millisLeft);
    }

    public void restart(long millisLeft) {
        // The old timer is stopped before the field is replaced; otherwise it would keep ticking
        // and overwrite millisLeft.
        cancel();
        this.millisLeft = millisLeft;
        timer = new CountDownTimer(millisLeft, interval) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Keeps millisLeft current so getMillisLeft and a later start() reflect progress.
                CountDownHelper.this.millisLeft = millisUntilFinished;
                if (listener != null) {
                    listener.onTick(millisUntilFinished);
                }
            }

            @Override
            public void onFinish() {
                // millisLeft is not zeroed on finish, so it holds the last tick value, not zero.
                if (listener != null) {
                    listener.onFinish();
                }
            }
        };
        timer.start();
    }

    /**
     * Only stops the timer; millisLeft keeps the last ticked value for resuming.
     */
    public void cancel() {
        if (timer != null) {
            timer.cancel();
        }
    }

    public long getMillisLeft() {
        return millisLeft;
    }

    public void setMillisLeft(long millisLeft) {
        // Takes effect only on the next start(); a running timer is not changed.
        this.millisLeft = millisLeft;
    }

    public void setListener(CountDownListener listener) {
        this.listener = listener;
    }

    public interface CountDownListener {
        void onTick(long millisLeft);

        void onFinish();
    }
}
