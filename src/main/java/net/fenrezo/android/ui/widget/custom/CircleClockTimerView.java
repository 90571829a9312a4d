/*
 * Counts elapsed time upward in one-second steps and shows it as text formatted by
 * DateUtil.formatDuration. A java.util.Timer thread adds 1000 ms to passedTimeMs on each run. It
 * posts the text update and the optional onTick callback through a Handler made in the
 * constructor, which runs them on the thread that built the view. cancelTask and reset pause
 * counting without stopping the Timer thread, while stop ends both. The elapsed value survives
 * instance-state saving and keeps growing across the gap.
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

import java.util.Timer;
import java.util.TimerTask;

import net.fenrezo.android.common.tools.DateUtil;

public class CircleClockTimerView extends AppCompatTextView {

    private static final int INTERVAL_MS = 1000;
    private Timer timer;
    private TimerTask timerTask;
    private Handler handler;
    /**
     * Written on the Timer thread and read by the posted Runnable and by the getters.
     */
    private long passedTimeMs;
    private TimerListener timerListener;

    public CircleClockTimerView(Context context) {
        this(context, null, 0);
    }

    public CircleClockTimerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleClockTimerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setGravity(Gravity.CENTER);
        handler = new Handler();
    }

    public void setTimerListener(TimerListener listener) {
        this.timerListener = listener;
    }

    /**
     * Calling start while a task is scheduled does nothing. After cancelTask or reset it schedules
     * a new task on the existing Timer, and after stop it creates a new Timer, because a cancelled
     * Timer cannot accept tasks. The first tick comes one second after the call, and no text is
     * shown until then.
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
                    // Runs on the Timer's thread, and all UI work is handed to the Handler.
                    passedTimeMs += INTERVAL_MS;

                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            setText(DateUtil.formatDuration((int) passedTimeMs));
                            if (timerListener != null) {
                                timerListener.onTick(CircleClockTimerView.this, passedTimeMs);
                            }
                        }
                    });
                }
            };

            timer.schedule(timerTask, INTERVAL_MS, INTERVAL_MS);
        }
    }

    /**
     * Pauses counting but keeps both the elapsed value and the Timer thread.
     */
    public void cancelTask() {
        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }
    }

    /**
     * Pauses and zeroes the count; the text keeps its last value until the next tick.
     */
    public void reset() {
        cancelTask();
        passedTimeMs = 0;
    }

    /**
     * Also ends the Timer thread, while the elapsed value is kept.
     */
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
        return passedTimeMs;
    }

    public String getPassedTime() {
        return DateUtil.formatDuration((int) passedTimeMs);
    }

    @Override
    public Parcelable onSaveInstanceState() {
        Parcelable parcelable = super.onSaveInstanceState();
        SavedState savedState = new SavedState(parcelable);
        savedState.passedTime = this.passedTimeMs;
        savedState.savedAt = SystemClock.elapsedRealtime();
        return savedState;
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        SavedState savedState = (SavedState) state;
        super.onRestoreInstanceState(savedState.getSuperState());

        // Adds the real time spent between save and restore: 5000 ms saved at 100000 and restored
        // at 103000 gives 8000. The task is not restarted here, and the text is not refreshed.
        passedTimeMs = savedState.passedTime + SystemClock.elapsedRealtime() - savedState.savedAt;
    }

    /**
     * Fields are written and read in the same order, passedTime then savedAt, and the two must
     * stay aligned.
     */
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

        /**
         * The loader-aware variant ignores the loader, and the plain variant delegates to it with
         * null.
         */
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
     * onTick runs on the Handler's thread and receives the total elapsed milliseconds.
     */
    public interface TimerListener {

        /**
         * NOTE:每隔一秒回调
         */
        void onTick(CircleClockTimerView timerView, long timePassedMs);

    }

}
