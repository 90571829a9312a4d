/*
 * Turns the touches on a host view into nested-scrolling calls, so that an enclosing
 * nested-scrolling parent scrolls with the finger and is offered flings. Events go first to
 * shouldIntercept, which starts a vertical nested scroll on down and asks for interception once
 * the finger passes the touch slop. They then go to handleTouchEvent, which sends each vertical
 * move as a pre-scroll and a fast release as a pre-fling. Both methods share the last raw Y and
 * the velocity tracker, and every NestedScrollingChild call goes through one lazily built helper
 * bound to the view.
 */
package net.fenrezo.android.ui.widget.stickylayout;

import android.content.Context;
import android.support.v4.view.MotionEventCompat;
import android.support.v4.view.NestedScrollingChild;
import android.support.v4.view.NestedScrollingChildHelper;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;

public class StickyTouchHelper implements NestedScrollingChild {
    private NestedScrollingChildHelper nestedHelper;

    /**
     * Raw screen Y of the previous event and the reference for each vertical delta; raw
     * coordinates do not change when a parent moves the view.
     */
    private float lastRawY = -1;

    private VelocityTracker velocityTracker;
    private int touchSlop;

    private int minFlingVelocity;
    private int maxFlingVelocity;

    private final int[] consumed = new int[2];
    private final int[] offsetInWindow = new int[2];
    /**
     * Window shift the parent has caused since the last down, summed over pre-scrolls and added to
     * each copied event, so the tracker sees positions as if the view had stayed put.
     */
    private final int[] nestedOffsets = new int[2];

    private View view;

    public StickyTouchHelper(View view, Context context) {
        init(view, context);
    }

    private void init(View view, Context context) {
        this.view = view;
        // Enabling builds the nested helper around the view, so the view must be stored before
        // this call.
        setNestedScrollingEnabled(true);

        ViewConfiguration configuration = ViewConfiguration.get(context);
        minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
        maxFlingVelocity = configuration.getScaledMaximumFlingVelocity();

        touchSlop = configuration.getScaledTouchSlop();

    }

    private NestedScrollingChildHelper getNestedHelper() {
        if (nestedHelper == null) {
            nestedHelper = new NestedScrollingChildHelper(view);
        }
        return nestedHelper;
    }

    public boolean shouldIntercept(MotionEvent e) {
        // The tracker is only created here, so handleTouchEvent depends on shouldIntercept having
        // run at least once.
        ensureVelocityTracker();
        switch (e.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastRawY = getRawYInt(e);
                velocityTracker.clear();
                // vertical scroll axis
                startNestedScroll(2);
                break;
            case MotionEvent.ACTION_MOVE:
                // lastRawY is not updated on moves here, so travel is measured from the down: with
                // a down at 400 and a slop of 8, a move to 391 intercepts and 393 does not.
                if (Math.abs((int) (lastRawY - getRawYInt(e))) > touchSlop) {
                    return true;
                }
                break;
        }
        return false;
    }

    public boolean handleTouchEvent(MotionEvent e) {
        boolean endTouch = false;
        // The offsets below are applied to a copy, so the caller's event stays unchanged; the copy
        // is recycled at the end.
        MotionEvent event = MotionEvent.obtain(e);

        final int action = MotionEventCompat.getActionMasked(e);
        if (action == MotionEvent.ACTION_DOWN) {
            nestedOffsets[0] = nestedOffsets[1] = 0;
        }
        event.offsetLocation(nestedOffsets[0], nestedOffsets[1]);

        switch (e.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastRawY = getRawYInt(e);
                velocityTracker.clear();
                // vertical scroll axis
                startNestedScroll(2);
            // Down falls through to here and dispatches a zero delta. The delta is previous minus
            // current raw Y, positive when the finger moves up: from 500 to 480 gives dy 20.
            case MotionEvent.ACTION_MOVE:
                int rawY = (int) (lastRawY - getRawYInt(e));
                if (dispatchNestedPreScroll(0, rawY, consumed, offsetInWindow)) {
                    rawY -= consumed[1];
                    event.offsetLocation(offsetInWindow[0], offsetInWindow[1]);
                    nestedOffsets[0] += offsetInWindow[0];
                    nestedOffsets[1] += offsetInWindow[1];
                }
                lastRawY = getRawYInt(e);
                break;
            case MotionEvent.ACTION_CANCEL:

                endTouch();
                endTouch = true;
                break;
            case MotionEvent.ACTION_UP:
                velocityTracker.addMovement(event);
                // Velocity is in pixels per second, capped at the scaled maximum, and is negated
                // so an upward swipe is positive like scroll dy.
                velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
                final float yVelocity = -velocityTracker.getYVelocity();
                if (Math.abs(yVelocity) > minFlingVelocity) {
                    dispatchNestedPreFling(0, yVelocity);
                }
                endTouch();
                endTouch = true;
                break;

        }

        // On up the event was already added before the velocity was computed, and on cancel it is
        // left out.
        if (!endTouch) {
            velocityTracker.addMovement(event);
        }
        event.recycle();
        return true;
    }

    private int getRawYInt(MotionEvent e) {
        // Rounds half up for non-negative values, so 12.5 becomes 13.
        return (int) (e.getRawY() + 0.5f);
    }

    private void ensureVelocityTracker() {
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
    }

    /**
     * Clears the tracker so the next gesture can reuse it.
     */
    private void endTouch() {
        if (velocityTracker != null) {
            velocityTracker.clear();
        }
        stopNestedScroll();
    }

    @Override
    public void setNestedScrollingEnabled(boolean enabled) {
        getNestedHelper().setNestedScrollingEnabled(enabled);
    }

    @Override
    public boolean isNestedScrollingEnabled() {
        return getNestedHelper().isNestedScrollingEnabled();
    }

    @Override
    public boolean startNestedScroll(int axes) {
        return getNestedHelper().startNestedScroll(axes);
    }

    @Override
    public void stopNestedScroll() {
        getNestedHelper().stopNestedScroll();
    }

    @Override
    public boolean hasNestedScrollingParent() {
        return getNestedHelper().hasNestedScrollingParent();
    }

    @Override
    public boolean dispatchNestedScroll(int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed, int[] offsetInWindow) {
        return getNestedHelper().dispatchNestedScroll(dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, offsetInWindow);
    }

    @Override
    public boolean dispatchNestedPreScroll(int dx, int dy, int[] consumed, int[] offsetInWindow) {
        return getNestedHelper().dispatchNestedPreScroll(dx, dy, consumed, offsetInWindow);
    }

    @Override
    public boolean dispatchNestedFling(float velocityX, float velocityY, boolean consumed) {
        return getNestedHelper().dispatchNestedFling(velocityX, velocityY, consumed);
    }

    @Override
    public boolean dispatchNestedPreFling(float velocityX, float velocityY) {
        return getNestedHelper().dispatchNestedPreFling(velocityX, velocityY);
    }
}
