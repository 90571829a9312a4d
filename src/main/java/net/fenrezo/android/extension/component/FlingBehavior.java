/*
 * Adjusts how an app bar reacts to flings of a nested scrolling view. onNestedPreScroll records
 * the direction of the latest pre-scroll, and onNestedFling uses it to force the sign of the next
 * fling's velocity. For RecyclerView targets it also recomputes the consumed flag from how far the
 * list has scrolled before AppBarLayout.Behavior handles the fling.
 */
package net.fenrezo.android.extension.component;

import android.content.Context;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

public final class FlingBehavior extends AppBarLayout.Behavior {
    private static final int POSITION_THRESHOLD = 3;

    /**
     * True when the most recent nested pre-scroll had a positive dy; onNestedFling reads it to set
     * the fling's sign.
     */
    private boolean scrollingDown;

    public FlingBehavior() {

    }

    public FlingBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    @Override
    public boolean onNestedFling(CoordinatorLayout coordinatorLayout, AppBarLayout child, View target, float velocityX, float velocityY, boolean consumed) {
        // 使fling方向与最近一次滚动方向一致
        if(velocityY > 0 && !scrollingDown || velocityY < 0 && scrollingDown) {
            velocityY = velocityY * -1;
        }
        // 向下fling时，仅当第一个可见子项的位置超过阈值才视为已消耗
        if(target instanceof RecyclerView && velocityY < 0) {
            final RecyclerView recyclerView = (RecyclerView) target;
            final View firstChild = recyclerView.getChildAt(0);
            final int childAdapterPosition = recyclerView.getChildAdapterPosition(firstChild);
            // Example: with the threshold of 3, a first visible item at adapter position 5 marks
            // the fling consumed, while position 2 passes it on as unconsumed.
            consumed = childAdapterPosition > POSITION_THRESHOLD;
        }
        return super.onNestedFling(coordinatorLayout, child, target, velocityX, velocityY, consumed);
    }

    @Override
    public void onNestedPreScroll(CoordinatorLayout coordinatorLayout, AppBarLayout child, View target, int dx, int dy, int[] consumed) {
        super.onNestedPreScroll(coordinatorLayout, child, target, dx, dy, consumed);
        // Set after the base call, so the value describes this scroll for whichever fling follows
        // it.
        scrollingDown = dy > 0;
    }
}
