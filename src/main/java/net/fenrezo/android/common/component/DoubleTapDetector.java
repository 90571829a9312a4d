/*
 * Tells single taps from double taps by comparing each tap's time with the previous tap. A single
 * tap is reported at once, so a double tap fires onSingleTap and then onDoubleTap.
 */
package net.fenrezo.android.common.component;

/**
 * 双击检测
 */

public abstract class DoubleTapDetector {

    public static final long SHORT_INTERVAL = 300L;
    public static final long MEDIUM_INTERVAL = 1000L;
    public static final long LONG_INTERVAL = 2000L;

    private long intervalMillis;
    private long lastTapTime = 0;
    private boolean pending;

    public DoubleTapDetector(long interval) {
        this.intervalMillis = interval;
    }

    public DoubleTapDetector() {
        this(SHORT_INTERVAL);
    }

    public void tap() {
        long now = System.currentTimeMillis();
        // With the 300 ms default, taps at 0, 250 and 400 give single, double, single, because
        // pending is cleared after a double.
        if (pending && now - lastTapTime < intervalMillis) {
            onDoubleTap();
            pending = false;
        } else {
            pending = true;
            onSingleTap();
        }
        lastTapTime = now;

    }

    protected abstract void onDoubleTap();

    protected abstract void onSingleTap();

}
