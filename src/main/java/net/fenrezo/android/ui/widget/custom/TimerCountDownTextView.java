/*
 * Shows a countdown as minutes and seconds, driven by an Android CountDownTimer that ticks every
 * second. timeMillis is the shared state: start() counts down from it, and each tick overwrites
 * it, re-renders the text through the formatter and notifies the listener. Detaching from the
 * window cancels a running countdown and records that it was running, so reattaching calls start()
 * again from the last ticked value.
 */
package net.fenrezo.android.ui.widget.custom;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.CountDownTimer;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import net.fenrezo.android.ui.R;


@Deprecated
public class TimerCountDownTextView extends AppCompatTextView {
    /**
     * Ticks are requested once per second, so the text and TimeListener.onTick update at most once per second.
     */
    private static final int TICK_INTERVAL = 1000;

    private CountDownTimer timer;
    private boolean resumeOnAttach = false;
    private int timeMillis = 0;
    private TimeListener listener = null;

    private TimeFormatter formatter;

    public TimerCountDownTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.TimerCountDownView);
        // A missing attribute keeps 0, so the view then shows "00:00".
        timeMillis = ta.getInteger(R.styleable.TimerCountDownView_millisecond, timeMillis);
        ta.recycle();
        // The formatter must exist before setTime below renders the initial text.
        initFormatter();
        setTime(timeMillis);
    }

    public TimerCountDownTextView(Context context) {
        this(context, null);
    }

    public TimerCountDownTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void initFormatter() {
        formatter = new TimeFormatter() {
            @Override
            public String format(long time) {
                // Whole minutes and leftover seconds, with sub-second remainders dropped; 125000
                // ms gives 2 and 5, rendered "02:05".
                long minutes = time / 1000 / 60;
                long seconds = (time / 1000) % 60;
                return String.format("%02d:%02d", minutes, seconds);
            }
        };
    }

    public void setTime(int time) {
        // After setFormatter(null), this falls back to the default mm:ss formatter.
        if (formatter == null) {
            initFormatter();
        }
        // Only the text changes here; timeMillis stays the same, so start() does not count from
        // this value unless setTimeMillis is also called.
        setText(formatter.format(time));
    }

    public void start() {
        // Stopping any earlier timer first keeps a single countdown driving the text; it also
        // clears resumeOnAttach.
        cancel();
        timer = new CountDownTimer(timeMillis, TICK_INTERVAL) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Each tick overwrites timeMillis, so start() after cancel() resumes from the
                // last ticked value rather than the original time.
                timeMillis = (int) millisUntilFinished;
                setTime(timeMillis);
                if (listener != null) {
                    listener.onTick(timeMillis);
                }
            }

            @Override
            public void onFinish() {
                // Cleared before the listener runs, so the view no longer counts as running, for
                // example in onDetachedFromWindow.
                timer = null;
                if (listener != null) {
                    listener.onFinish();
                }
                setTime(0);
            }
        };
        timer.start();
    }

    public void cancel() {
        // An explicit cancel means a later reattach must not restart the countdown.
        resumeOnAttach = false;
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (resumeOnAttach) {
            start();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Read before cancel(), which nulls timer and clears resumeOnAttach; the flag is set again
        // afterwards so it survives that reset.
        boolean running = timer != null;
        cancel();
        resumeOnAttach = running;
        super.onDetachedFromWindow();
    }

    //Getter and Setters...
    public int getTimeMillis() {
        return timeMillis;
    }

    public void setTimeMillis(int timeMillis) {
        // Does not refresh the text; only the next start() uses this value.
        this.timeMillis = timeMillis;
    }

    public void setFormatter(TimeFormatter formatter) {
        this.formatter = formatter;
    }

    public void setITimeListener(TimeListener listener) {
        this.listener = listener;
    }

    public interface TimeListener {
        void onTick(int timeLeft);

        void onFinish();
    }

    public interface TimeFormatter {
        String format(long time);
    }

}
