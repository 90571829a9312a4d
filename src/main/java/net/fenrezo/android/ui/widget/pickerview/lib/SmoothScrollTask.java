/*
 * Timer-driven animation that moves WheelView.totalScrollY toward a target offset. On each tick it
 * covers 10% of the remaining distance, with a minimum of 1 px. It finishes by posting
 * MSG_FINISH_SCROLL once 1 px or less is left, or when a non-looping wheel would reach its first
 * or last item.
 */
package net.fenrezo.android.ui.widget.pickerview.lib;

import java.util.TimerTask;

final class SmoothScrollTask extends TimerTask {
    final WheelView wheelView;
    int distance;

    SmoothScrollTask(WheelView wheelView, int distance) {
        this.wheelView = wheelView;
        this.distance = distance;
        // Integer.MAX_VALUE marks the first run, when realTotal is loaded from distance.
        realTotal = Integer.MAX_VALUE;
        realDistance = 0;
    }

    int realTotal;
    int realDistance;

    @Override
    public final void run() {
        if (realTotal == Integer.MAX_VALUE) {
            realTotal = distance;
        }
        // The step is 10% of the remaining distance, truncated toward zero. For example, with 50
        // remaining the steps are 5, then 4 (45 → 41), and so on.
        realDistance = (int) ((float) realTotal * 0.1F);
        // Once the remaining distance is under 10 px, the 10% step truncates to 0. It is forced to
        // ±1 so the animation keeps moving toward the target.
        if (realDistance == 0) {
            if (realTotal < 0) {
                realDistance = -1;
            } else {
                realDistance = 1;
            }
        }
        // This stop check runs before the step is applied.
        if (Math.abs(realTotal) <= 1) {
            wheelView.cancelFuture();
            wheelView.handler.sendEmptyMessage(WheelHandler.MSG_FINISH_SCROLL);
            return;
        }
        wheelView.totalScrollY = wheelView.totalScrollY + realDistance;
        if (!wheelView.isLoop) {
            float f = wheelView.itemHeight;
            float d = -wheelView.initPosition * f;
            float d1 = f * (wheelView.getItemsCount() - 1 - wheelView.initPosition);
            // For a non-looping wheel, a step that would land on or past an end is undone and the
            // scroll ends there, with the selection still reported.
            if (wheelView.totalScrollY <= d || wheelView.totalScrollY >= d1) {
                wheelView.totalScrollY = wheelView.totalScrollY - realDistance;
                wheelView.cancelFuture();
                wheelView.handler.sendEmptyMessage(WheelHandler.MSG_FINISH_SCROLL);
                return;
            }
        }
        wheelView.handler.sendEmptyMessage(WheelHandler.MSG_INVALIDATE);
        // The remaining distance shrinks only after a step has actually been applied.
        realTotal = realTotal - realDistance;
    }
}
