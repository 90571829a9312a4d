/*
 * A WebView that takes part in nested scrolling as a child, with every NestedScrollingChild method
 * forwarded to a NestedScrollingChildHelper. On each vertical move in onTouchEvent, the parent may
 * consume part of the delta first, the WebView scrolls with the rest, and any leftover is offered
 * back to the parent. Because the parent can shift this view on screen, the code tracks that shift
 * and offsets a copy of each event so WebView sees steady coordinates.
 */
package net.fenrezo.android.common.webview;

import android.content.Context;
import android.support.v4.view.MotionEventCompat;
import android.support.v4.view.NestedScrollingChild;
import android.support.v4.view.NestedScrollingChildHelper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.webkit.WebView;

/**
 * WebView implements NestedScrollingChild
 */
public class NestedWebView extends WebView implements NestedScrollingChild {

    /**
     * The last touch y, corrected for the parent's shifts, from which each move's delta is
     * computed.
     */
    private int lastMotionY;
    /**
     * Output arrays filled by the dispatch calls, where index 1 holds the vertical value. They are
     * reused across events.
     */
    private final int[] nestedScrollOffset = new int[2];
    private final int[] nestedScrollConsumed = new int[2];
    private NestedScrollingChildHelper childHelper;
    /**
     * The total vertical shift of this view during the current gesture, which is added to every
     * copied event.
     */
    private int scrollOffsetY;

    public NestedWebView(Context context) {
        this(context, null);
    }

    public NestedWebView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.webViewStyle);
    }

    public NestedWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The helper must exist before setNestedScrollingEnabled runs, because that method
        // forwards to it.
        childHelper = new NestedScrollingChildHelper(this);
        setNestedScrollingEnabled(true);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Works on a copy so that offsetLocation never alters the event passed in by the caller.
        MotionEvent ev = MotionEvent.obtain(event);
        final int action = MotionEventCompat.getActionMasked(ev);
        // Cleared before the offset is applied, so a new gesture starts with no shift.
        if (action == MotionEvent.ACTION_DOWN) {
            scrollOffsetY = 0;
        }

        boolean eventHandled = false;
        // Read before any offset, so deltas are measured in the view's current local coordinates.
        int eventY = (int) ev.getY();
        ev.offsetLocation(0, scrollOffsetY);
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                eventHandled = super.onTouchEvent(ev);
                // Stores the unshifted y, matching how ACTION_MOVE computes its delta.
                lastMotionY = eventY;
                // vertical scroll axis
                startNestedScroll(2);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                eventHandled = super.onTouchEvent(ev);
                // Ends the nested scroll only after WebView has handled the release or cancel.
                stopNestedScroll();
                break;
            case MotionEvent.ACTION_MOVE:
                // Positive when the finger moves up. For example, a last y of 500 and a new y of
                // 480 give 20.
                int deltaY = lastMotionY - eventY;
                // When the parent consumes part of the move first, for example 8 of 20, the
                // WebView keeps 12. The event and the tracked y are then moved by the parent's
                // on-screen shift.
                if (dispatchNestedPreScroll(0, deltaY, nestedScrollConsumed, nestedScrollOffset)) {
                    deltaY -= nestedScrollConsumed[1];
                    eventY -= nestedScrollOffset[1];
                    ev.offsetLocation(0, -nestedScrollOffset[1]);
                    scrollOffsetY += nestedScrollOffset[1];
                }
                // Saved after the correction, so the next delta leaves out the parent's shift.
                lastMotionY = eventY;
                // The WebView's own scroll is measured as the change in getScrollY across
                // super.onTouchEvent.
                int oldScrollY = getScrollY();
                eventHandled = super.onTouchEvent(ev);
                int scrolledY = getScrollY() - oldScrollY;

                // Reports what the WebView scrolled and offers the rest to the parent, so with 12
                // left and 10 scrolled, 2 is passed on. If the parent then moves this view, the
                // event, the total shift and the last y are all corrected again.
                if (dispatchNestedScroll(0, scrolledY, 0, deltaY - scrolledY, nestedScrollOffset)) {
                    ev.offsetLocation(0, nestedScrollOffset[1]);
                    scrollOffsetY += nestedScrollOffset[1];
                    lastMotionY -= nestedScrollOffset[1];
                }

                break;
        }
        // Actions other than down, move, up and cancel skip super and return false.
        return eventHandled;
    }

    //============nest scroll
    @Override
    public boolean isNestedScrollingEnabled() {
        // This method and every nested scrolling method below forward unchanged to childHelper,
        // which keeps track of the parent for the current gesture.
        return childHelper.isNestedScrollingEnabled();
    }

    @Override
    public void setNestedScrollingEnabled(boolean enabled) {
        childHelper.setNestedScrollingEnabled(enabled);
    }

    @Override
    public boolean startNestedScroll(int axes) {
        return childHelper.startNestedScroll(axes);
    }

    @Override
    public void stopNestedScroll() {
        childHelper.stopNestedScroll();
    }

    @Override
    public boolean hasNestedScrollingParent() {
        return childHelper.hasNestedScrollingParent();
    }

    @Override
    public boolean dispatchNestedScroll(int dxConsumed, int dyConsumed, int dxUnconsumed,
                                        int dyUnconsumed, int[] offsetInWindow) {
        return childHelper.dispatchNestedScroll(dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed,
                offsetInWindow);
    }

    @Override
    public boolean dispatchNestedPreScroll(int dx, int dy, int[] consumed, int[] offsetInWindow) {
        return childHelper.dispatchNestedPreScroll(dx, dy, consumed, offsetInWindow);
    }

    @Override
    public boolean dispatchNestedFling(float velocityX, float velocityY, boolean consumed) {
        return childHelper.dispatchNestedFling(velocityX, velocityY, consumed);
    }

    @Override
    public boolean dispatchNestedPreFling(float velocityX, float velocityY) {
        return childHelper.dispatchNestedPreFling(velocityX, velocityY);
    }
}
