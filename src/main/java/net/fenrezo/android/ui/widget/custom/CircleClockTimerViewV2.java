/*
 * Shows a whole-second counter with an S suffix that either counts up or, when cutBack is set,
 * counts down from a value given with setPassedTime. A java.util.Timer thread changes timeMs by
 * 1000 ms per run inside the synchronized tickUp or tickDown. It posts the text refresh and the
 * listener calls through a Handler created in the constructor. In countdown mode the text turns
 * red below WARNING_THRESHOLD_MS, and reaching zero or less fires onFinished, cancels the task and
 * zeroes the value. Set the mode and the starting value before start, so that the text start shows
 * at once is right.
 */
package net.fenrezo.android.ui.widget.custom;

import android.content.Context;
import android.os.Handler;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.SystemClock;
import android.support.annotation.UiThread;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.view.Gravity;

import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import net.fenrezo.android.common.tools.DateUtil;

public class CircleClockTimerViewV2 extends AppCompatTextView {
    /**
     * Ten seconds; countdown values below it are drawn in red.
     */
    public static final long WARNING_THRESHOLD_MS = TimeUnit.SECONDS.toMillis(10);
    private static final int INTERVAL_MS = 1000;
    private Timer timer;
    private TimerTask timerTask;
    private Handler handler;
    private long timeMs; //已计时或剩余时间
    private CutDownListener cutDownListener;
    /**
     * Read on every tick and in onRestoreInstanceState, but not saved with the instance state.
     */
    private boolean cutBack; //倒计时
    /**
     * Captured after construction has applied the style, and restored whenever the warning color
     * is not needed.
     */
    private int normalColor;

    public CircleClockTimerViewV2(Context context) {
        this(context, null, 0);
    }

    public CircleClockTimerViewV2(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleClockTimerViewV2(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setGravity(Gravity.CENTER);
        handler = new Handler();
        normalColor = getCurrentTextColor();
    }

    /**
     * Shows the current value at once, whereas the first tick comes one second later. Repeated
     * calls while a task exists only refresh the text.
     */
    public void start() {
        if (timer == null) {
            timer = new Timer();
        }
        if (timerTask == null) {
            timerTask = new TimerTask() {
                @UiThread
                @Override
                public void run() {
                    if (cutBack) {
                        tickDown();
                    } else {
                        tickUp();
                    }
                }
            };

            timer.schedule(timerTask, INTERVAL_MS, INTERVAL_MS);
        }
        updateText();
    }

    /**
     * Synchronized with tickUp and addTime so that a decrement and an external addition cannot
     * interleave. The posted Runnable reads timeMs when it runs, so it sees any later change.
     * Example: starting from 3000 ms, the first two ticks give 2000 and 1000, with onTick calls
     * and the texts 2S and 1S. The third tick reaches 0, which calls onFinished, cancels and
     * resets, leaving the text at 1S.
     */
    private synchronized void tickDown() {
        timeMs -= INTERVAL_MS;
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Uses <= so that a value which overshoots below zero, such as after a negative
                // addTime, also finishes.
                if (timeMs <= 0) {
                    if (cutDownListener != null) {
                        cutDownListener.onFinished();
                    }
                    cancelTask();
                    reset();
                } else {
                    updateText();
                    if (cutDownListener != null) {
                        cutDownListener.onTick(timeMs);
                    }
                }
            }
        });
    }

    /**
     * Count-up mode updates the text only and never calls the listener.
     */
    private synchronized void tickUp() {
        timeMs += INTERVAL_MS;

        handler.post(new Runnable() {
            @Override
            public void run() {
                updateText();
            }
        });
    }

    public void updateText() {
        // toSeconds truncates, so 9500 ms shows as 9S.
        setText(String.format(Locale.CHINESE, "%dS", TimeUnit.MILLISECONDS.toSeconds(timeMs)));

        //小于10s变色
        if (timeMs < WARNING_THRESHOLD_MS && cutBack) {
            setTextColor(0xffff6060);
        } else {
            setTextColor(normalColor);
        }
    }

    public void setCutBack(boolean cutBack) {
        this.cutBack = cutBack;
    }

    public void setOnCutDownFinishListener(CutDownListener listener) {
        this.cutDownListener = listener;
    }

    /**
     * Pauses without ending the Timer thread, and timeMs is kept.
     */
    public void cancelTask() {
        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }
    }

    /**
     * In countdown mode this is the remaining time.
     */
    public void setPassedTime(long passedTimeMs) {
        this.timeMs = passedTimeMs;
    }

    /**
     * Can be called while the timer is running; in countdown mode a positive value extends the
     * remaining time.
     */
    public synchronized void addTime(long ms) {
        this.timeMs += ms;
    }

    public void reset() {
        cancelTask();
        timeMs = 0;
    }

    public void stop() {
        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }

        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    public long getPassedTimeInLong() {
        return timeMs;
    }

    public String getPassedTime() {
        return DateUtil.formatDuration((int) timeMs);
    }

    @Override
    public Parcelable onSaveInstanceState() {
        Parcelable parcelable = super.onSaveInstanceState();
        SavedState savedState = new SavedState(parcelable);
        savedState.passedTime = this.timeMs;
        savedState.savedAt = SystemClock.elapsedRealtime();
        return savedState;
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        SavedState savedState = (SavedState) state;
        super.onRestoreInstanceState(savedState.getSuperState());

        // Adds the real time spent between save and restore to the stored value, or subtracts it
        // in countdown mode. The timer is not restarted here.
        long elapsed = SystemClock.elapsedRealtime() - savedState.savedAt;
        // Example in countdown mode: 30000 ms saved and restored 4000 ms later gives 26000. The
        // cutBack value in effect at restore decides the direction.
        timeMs = cutBack ? savedState.passedTime - elapsed : savedState.passedTime + elapsed;
    }

    static class SavedState extends BaseSavedState {
        long passedTime;
        long savedAt;

        SavedState(Parcelable superState) {
            super(superState);
        }

        private SavedState(Parcel in) {
            super(in);
            this.passedTime = in.readLong();
            this.savedAt = in.readLong();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            dest.writeLong(this.passedTime);
            dest.writeLong(this.savedAt);
        }

        public static final ClassLoaderCreator<SavedState> CREATOR = new ClassLoaderCreator<SavedState>() {
            @Override
            public SavedState createFromParcel(Parcel source, ClassLoader loader) {
                return new SavedState(source);
            }

            @Override
            public SavedState createFromParcel(Parcel source) {
                return createFromParcel(source, null);
            }

            @Override
            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };
    }

    /**
     * Called only in countdown mode, on the Handler's thread.
     */
    public interface CutDownListener {

        /**
         * NOTE:每隔一秒回调
         */
        void onTick(long timePassedMs);

        /**
         * Runs before the view cancels and zeroes the value, so timeMs is still at or below zero
         * here.
         */
        void onFinished();
    }

}
