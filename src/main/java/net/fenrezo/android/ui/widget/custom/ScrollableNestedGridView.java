/*
 * GridView for use inside a scrolling parent, with two modes chosen by scrollEnabled, which
 * defaults to false. When it is off, the grid measures to its full content height and handles
 * touches as usual. When it is on, the grid keeps the height it is given and asks the parent not
 * to intercept drags while the grid itself can still scroll in the drag direction.
 */
package net.fenrezo.android.ui.widget.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.GridView;

public class ScrollableNestedGridView extends GridView {

    private boolean scrollEnabled;

    public ScrollableNestedGridView(Context context) {
        super(context);
    }

    public ScrollableNestedGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScrollableNestedGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // setScrollEnabled does not request a new layout, so a change affects measurement only at
        // the next measure pass.
        if (scrollEnabled) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        } else {
            int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);//AT_MOST
            super.onMeasure(widthMeasureSpec, expandSpec);
        }
    }

    private float touchStartY;

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!scrollEnabled) {
            return super.onTouchEvent(ev);
        }

        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchStartY = ev.getY();
                requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_MOVE:
                float currentY = ev.getY();
                // The negated finger movement is the content scroll direction: moving from y 300
                // to 280 gives 20, which asks whether the grid can scroll further down.
                int direction = (int) -(currentY - touchStartY);
                boolean canScroll = canScrollVertically(direction);

                requestDisallowInterceptTouchEvent(canScroll);
                // Resetting the start on each move makes direction the change since the last event
                // rather than since the touch began.
                touchStartY = currentY;
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // Hands interception back to the parent once the gesture ends.
                requestDisallowInterceptTouchEvent(false);
                break;
            default:
                break;
        }

        return super.onTouchEvent(ev);
    }

    public void setScrollEnabled(boolean scrollEnabled) {
        this.scrollEnabled = scrollEnabled;
    }
}
