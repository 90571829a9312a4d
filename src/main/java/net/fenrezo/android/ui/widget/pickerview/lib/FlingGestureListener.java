/*
 * Forwards only the vertical velocity of a fling gesture to WheelView.startFling, which starts the
 * wheel's timer-driven inertial scroll.
 */
package net.fenrezo.android.ui.widget.pickerview.lib;

import android.view.GestureDetector;
import android.view.MotionEvent;

final class FlingGestureListener extends GestureDetector.SimpleOnGestureListener {

    final WheelView wheelView;

    FlingGestureListener(WheelView wheelView) {
        this.wheelView = wheelView;
    }

    @Override
    public final boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        wheelView.startFling(velocityY);
        // Returning true reports the fling as handled, so the detector treats the gesture as
        // consumed.
        return true;
    }
}
