/*
 * Touch delegate that lets a larger rectangle, in the host view's coordinates, act as the touch
 * area of delegateView. A gesture is claimed only if it starts inside bounds. Its later events are
 * rewritten before dispatch: to the delegate's center while they stay within bounds grown by
 * touchSlop, or to a point far outside the delegate once they leave. The delegate therefore sees
 * either a press and release at its center or a drag away from it.
 */
package net.fenrezo.android.ui.tools;

import android.graphics.Rect;
import android.support.annotation.NonNull;
import android.view.MotionEvent;
import android.view.TouchDelegate;
import android.view.View;
import android.view.ViewConfiguration;

public class ExpandedTouchDelegate extends TouchDelegate {
    public static final int ABOVE = 1;
    public static final int BELOW = 2;
    public static final int TO_LEFT = 4;
    public static final int TO_RIGHT = 8;
    /**
     * 手指按住和抬起之间的距离
     */
    private int touchSlop;
    /**
     * 触摸扩展区域
     */
    private Rect bounds;
    /**
     * 实际可点击区域
     */
    private Rect slopBounds;
    private boolean touchStarted;
    /**
     * 底层去处理事件的view
     */
    private View delegateView;

    public ExpandedTouchDelegate(@NonNull Rect bounds, @NonNull View delegateView) {
        super(bounds, delegateView);
        // The caller's Rect is kept by reference; after changing it through getBounds, call
        // updateSlopBounds so the tolerance rectangle follows.
        this.bounds = bounds;
        touchSlop = ViewConfiguration.get(delegateView.getContext()).getScaledTouchSlop();
        this.delegateView = delegateView;
        slopBounds = new Rect(bounds);
        // Grows every side by touchSlop: with touchSlop 16 and bounds (0,0,100,100), slopBounds
        // becomes (-16,-16,116,116).
        slopBounds.inset(-touchSlop, -touchSlop);
    }

    public Rect getBounds() {
        return bounds;
    }

    public void updateSlopBounds() {
        slopBounds.set(bounds);
        slopBounds.inset(-touchSlop, -touchSlop);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean rtnValue = false;
        int x = (int) event.getX();
        int y = (int) event.getY();
        boolean sendToDelegate = false;
        boolean hit = true;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (bounds.contains(x, y)) {
                    // Only a press inside bounds opens a gesture; a press outside it keeps every
                    // later event of that gesture from reaching the delegate.
                    touchStarted = true;
                    sendToDelegate = true;
                } else {
                    touchStarted = false;
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                sendToDelegate = touchStarted;
                touchStarted = false;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_MOVE:
                sendToDelegate = touchStarted;
                if (sendToDelegate) {
                    if (!slopBounds.contains(x, y)) {
                        hit = false;
                    }
                }
                break;
        }
        if (sendToDelegate) {
            View delegateView = this.delegateView;
            if (hit) {
                event.setLocation(delegateView.getWidth() / 2, delegateView.getHeight() / 2);
            } else {
                // Minus twice touchSlop lies beyond the delegate's own slop margin, so the
                // delegate treats the pointer as having moved off it.
                event.setLocation(-(touchSlop * 2), -(touchSlop * 2));
            }
            rtnValue = delegateView.dispatchTouchEvent(event);
        }
        return rtnValue;
    }

}
