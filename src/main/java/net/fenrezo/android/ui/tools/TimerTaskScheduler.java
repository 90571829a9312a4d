/*
 * Runs a subclass's TimerTask once after a delay or repeatedly, building a new Timer and a new
 * task on every start.
 */
package net.fenrezo.android.ui.tools;

import java.util.Timer;
import java.util.TimerTask;

public abstract class TimerTaskScheduler {

    private Timer timer;
    private TimerTask task;

    public void startPeriodic(int delay, int period) {
        restart();
        this.timer.schedule(this.task, delay, period);
    }

    public void startDelayed(int delay) {
        restart();
        this.timer.schedule(this.task, delay);
    }

    protected void restart() {
        stop();
        this.timer = new Timer();
        // A cancelled Timer or TimerTask cannot be scheduled again, so each start needs fresh
        // ones.
        this.task = this.createTask();
    }

    /**
     * With nothing running, both checks fail and this does nothing.
     */
    public void stop() {
        if (this.timer != null) {
            this.timer.cancel();
            this.timer = null;
        }

        if (this.task != null) {
            this.task.cancel();
            this.task = null;
        }

    }

    protected abstract TimerTask createTask();
}
