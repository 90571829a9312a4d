/*
 * Adds up time across several start and stop intervals using SystemClock.elapsedRealtime, which
 * keeps counting while the device sleeps. Repeated start or stop calls are ignored, and
 * getElapsedTime includes an interval that is still running.
 */
package net.fenrezo.android.common.tools;

import android.os.SystemClock;

import java.io.Serializable;

public class StopWatch implements Serializable {

    private long totalTime;
    private long startTime;
    private boolean running;

    public void reset() {
        // Only the total is cleared; if the watch is running, the current interval still counts
        // from its original start.
        totalTime = 0;
    }

    /**
     * 开始计时,已经开始,则不再计时
     */
    public void start() {
        if (running) {
            return;
        }
        startTime = SystemClock.elapsedRealtime();
        running = true;
    }

    /**
     * 停止计时,累计计时 未开始,则不计时
     */
    public void stop() {
        if (!running) {
            return;
        }
        totalTime += SystemClock.elapsedRealtime() - startTime;
        running = false;
    }

    /**
     * 获取当前总计时
     */
    public long getElapsedTime() {
        if (running) {
            return totalTime + SystemClock.elapsedRealtime() - startTime;
        }
        return totalTime;
    }

}
