/*
 * Timer-driven inertial scroll for WheelView that moves totalScrollY by a decaying velocity on
 * each tick. The first tick sets the working velocity from the fling velocity, capped at ±2000.
 * Each tick shifts the scroll, keeps a non-looping wheel inside its first and last item, and posts
 * MSG_INVALIDATE so the redraw runs on the handler's thread rather than the timer thread. When the
 * velocity has decayed to 20 or less, the task cancels the timer and posts MSG_FLING so the
 * handler can snap to an item.
 */
package net.fenrezo.android.ui.widget.pickerview.lib;

import java.util.TimerTask;

final class FlingTask extends TimerTask {
    final float initialVelocity;
    final WheelView wheelView;

    FlingTask(WheelView view, float vel) {
        wheelView = view;
        initialVelocity = vel;
        // The float form of Integer.MAX_VALUE marks "not started yet", so the first run() knows to
        // derive the working velocity from initialVelocity.
        velocity = 2147483647F;
    }

    float velocity;

    @Override
    public final void run() {
        if (velocity == 2147483647F) {
            // The speed is capped while its sign is kept. For example, an initial velocity of
            // -3500 becomes -2000, and 1500 stays 1500.
            if (Math.abs(initialVelocity) > 2000F) {
                if (initialVelocity > 0.0F) {
                    velocity = 2000F;
                } else {
                    velocity = -2000F;
                }
            } else {
                velocity = initialVelocity;
            }
        }
        // Once |velocity| is 20 or less, the timer stops and MSG_FLING asks the handler to
        // settle the wheel with a smooth scroll.
        if ((double) Math.abs(velocity) >= 0.0D && (double) Math.abs(velocity) <= 20D) {
            wheelView.cancelFuture();
            wheelView.handler.sendEmptyMessage(WheelHandler.MSG_FLING);
            return;
        }
        // Pixels to move on this tick are velocity/100. A velocity of 2000 moves 20 px, and the
        // velocity then drops by 20 per tick, so a capped fling runs 99 ticks before reaching the
        // stop threshold.
        int i = (int) (velocity * 10F / 1000F);
        // A positive velocity lowers totalScrollY, so the sign of the fling decides which way the
        // items move.
        wheelView.totalScrollY = wheelView.totalScrollY - i;
        // A looping wheel has no ends. Otherwise d and d1 are the scroll offsets of the first item
        // and the last item, measured relative to initPosition.
        if (!wheelView.isLoop) {
            float f = wheelView.itemHeight;
            float d = -wheelView.initPosition * f;
            float d1 = (wheelView.getItemsCount() - 1 - wheelView.initPosition) * f;
            // If the wheel is already within 30% of an item height of an end, that end is moved to
            // the position before this tick. The check below then pins the wheel there instead of
            // letting it travel on to the true edge.
            if (wheelView.totalScrollY - f * 0.3D < d) {
                d = wheelView.totalScrollY + i;
            } else if (wheelView.totalScrollY + f * 0.3D > d1) {
                d1 = wheelView.totalScrollY + i;
            }
            // On hitting an end, the scroll is clamped and the velocity is reversed to ±40. After
            // the decay step this becomes ±20, so the next tick stops the fling and hands over to
            // snapping.
            if (wheelView.totalScrollY <= d) {
                velocity = 40F;
                wheelView.totalScrollY = (int) d;
            } else if (wheelView.totalScrollY >= d1) {
                wheelView.totalScrollY = (int) d1;
                velocity = -40F;
            }
        }
        // The speed is always reduced by 20 toward zero, whatever the sign of the velocity.
        if (velocity < 0.0F) {
            velocity = velocity + 20F;
        } else {
            velocity = velocity - 20F;
        }
        wheelView.handler.sendEmptyMessage(WheelHandler.MSG_INVALIDATE);
    }
}
