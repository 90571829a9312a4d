/*
 * Runs one TimerTask on a java.util.Timer; schedule is ignored while a timer exists, and cancel
 * discards the timer so a new schedule can start.
 */
package net.fenrezo.android.extension.helper;

import java.util.Timer;
import java.util.TimerTask;

public class TimerHelper {

    private Timer timer;

    public void schedule(TimerTask task, long delay, long period) {
        // A second schedule call is dropped silently while the first timer exists.
        if (timer == null) {
            timer = new Timer();
            timer.schedule(task, delay, period);
        }
    }

    public void cancel() {
        if (timer != null) {
            timer.cancel();
            // A cancelled Timer cannot take new tasks, so the field is cleared for the next
            // schedule.
            timer = null;
        }
    }

    public boolean isScheduled() {
        return timer != null;
    }
}
