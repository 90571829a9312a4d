/*
 * Turns drags on a view into a rotation angle in radians, kept in [0, 2π). The constructor routes
 * every touch on the view through a gesture detector. A scroll adds the angle swept about the
 * view's center to currentAngle and redraws. A fling starts a Scroller along the faster axis, and
 * the next touch-down stops it.
 */
package net.fenrezo.android.ui.widget.chart.render;

import android.graphics.PointF;
import android.support.v4.view.GestureDetectorCompat;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

public class RotationGestureHandler {
    private Scroller scroller;
    private GestureDetectorCompat gestureDetector;
    private View view;
    private double lastDelta;
    private PointF center;
    private double currentAngle;
    private float lastFlingPos;
    private double flingRange;


    public RotationGestureHandler(View view) {
        this.view = view;
        scroller = new Scroller(view.getContext());
        gestureDetector = new GestureDetectorCompat(view.getContext(), new FlingGestureListener());
        // This replaces any touch listener already set on the view.
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return gestureDetector.onTouchEvent(event);
            }
        });
    }

    private class FlingGestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onDown(MotionEvent e) {
            if (!scroller.isFinished()) {
                scroller.forceFinished(true);
            }
            return true;
        }

        @Override
        public boolean onFling(MotionEvent startEvent, MotionEvent endEvent, float velocityX, float velocityY) {
            // Scrolls only along the dominant axis, bounded to flingRange on either side of the
            // release point; equal speeds start no fling.
            if (Math.abs(velocityX) > Math.abs(velocityY)) {
                lastFlingPos = endEvent.getX();
                scroller.fling((int) endEvent.getX(), 0, (int) velocityX, 0, (int) (-flingRange + endEvent.getX()), (int) (flingRange + endEvent.getX()), 0, 0);
            } else if (Math.abs(velocityY) > Math.abs(velocityX)) {
                lastFlingPos = endEvent.getY();
                scroller.fling(0, (int) endEvent.getY(), 0, (int) velocityY, 0, 0, (int) (-flingRange + endEvent.getY()), (int) (flingRange + endEvent.getY()));
            }
            view.invalidate();
            return super.onFling(startEvent, endEvent, velocityX, velocityY);
        }

        @Override
        public boolean onScroll(MotionEvent startEvent, MotionEvent endEvent, float distanceX, float distanceY) {
            double prevActualAngle = currentAngle;
            double delta;
            center = new PointF(view.getWidth() / 2f, view.getHeight() / 2f);
            // distanceX and distanceY are the previous position minus the current one, so adding
            // them back gives the previous touch point. The delta is the previous angle minus the
            // current one, and 0 when the move changes quadrant.
            delta = AngleUtils.angleDeltaInSameQuadrant(
                    new PointF(endEvent.getX() + distanceX,
                            endEvent.getY() + distanceY),
                    new PointF(endEvent.getX(),
                            endEvent.getY()),
                    center);
            updateAngle(prevActualAngle + delta);
            lastDelta = delta;
            return super.onScroll(startEvent, endEvent, distanceX, distanceY);
        }
    }

    /**
     * Every angle change goes through here, so the stored angle stays normalized and the view
     * redraws.
     */
    private void updateAngle(double angle) {
        currentAngle = AngleUtils.normalizeAngle(angle);
        view.invalidate();
    }

}
