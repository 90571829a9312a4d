/*
 * Moves a float from current toward target by step on each tick of the timer started through
 * TimerTaskScheduler. Each new value is passed to onValueChanged, and the timer stops once target
 * is reached.
 */
package net.fenrezo.android.ui.tools;

import java.util.TimerTask;

@Deprecated
public abstract class TimedFloatAnimator extends TimerTaskScheduler {

    private float target;
    private float current;
    /**
     * The sign of step sets the direction, so a negative step counts down toward target.
     */
    private float step = 0.02F;


    public void setTarget(float target) {
        this.target = target;
    }

    public void setCurrent(float current) {
        this.current = current;
    }

    public void setStep(float step) {
        this.step = step;
    }

    @Override
    protected TimerTask createTask() {
        return new TimerTask() {
            @Override
            public void run() {
                // Clamping makes the last value equal target exactly: current 0, target 0.05 and
                // step 0.02 give about 0.02, then 0.04, then 0.05, and stop.
                TimedFloatAnimator.this.current = TimedFloatAnimator.this.current + TimedFloatAnimator.this.step;
                if (TimedFloatAnimator.this.step > 0.0F) {
                    TimedFloatAnimator.this.current = Math.min(TimedFloatAnimator.this.current, TimedFloatAnimator.this.target);
                } else {
                    TimedFloatAnimator.this.current = Math.max(TimedFloatAnimator.this.current, TimedFloatAnimator.this.target);
                }
                // Called on the Timer's background thread.
                TimedFloatAnimator.this.onValueChanged(TimedFloatAnimator.this.current);
                if (TimedFloatAnimator.this.step > 0.0F) {
                    if (TimedFloatAnimator.this.current >= TimedFloatAnimator.this.target) {
                        TimedFloatAnimator.this.stop();
                    }
                } else if (TimedFloatAnimator.this.step < 0.0F) {
                    if (TimedFloatAnimator.this.current <= TimedFloatAnimator.this.target) {
                        TimedFloatAnimator.this.stop();
                    }
                }
            }
        };
    }

    protected abstract void onValueChanged(float value);
}
