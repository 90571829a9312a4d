/*
 * Snaps a horizontal RecyclerView so the item nearest the middle is centered, and centers a chosen
 * position on request. attach must run first: it stores the RecyclerView and installs a
 * CenterSnapHelper. The outer scroll methods reuse that helper's center and distance math.
 * centerItem needs a LinearLayoutManager, and both centerItem and smoothScrollToView scroll on the
 * x axis only.
 */
package net.fenrezo.android.ui.widget.chart.render;

import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.LinearSnapHelper;
import android.support.v7.widget.OrientationHelper;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

public class SnapScrollHelper {
    private RecyclerView recyclerView;
    private int centerOffset;
    private SnapScrollHelper.CenterSnapHelper snapHelper = new CenterSnapHelper();

    /**
     * attachToRecyclerView throws IllegalStateException when the RecyclerView already has another
     * fling listener.
     */
    public void attach(@NonNull RecyclerView recyclerView, int centerOffset) throws IllegalStateException {
        this.recyclerView = recyclerView;
        snapHelper.attachToRecyclerView(this.recyclerView);
        this.centerOffset = centerOffset;
    }

    /**
     * Three cases. If the first or last visible position is -1, it only scrolls by half of centerOffset. If
     * position is outside that range, it jumps and then corrects. Otherwise it scrolls smoothly.
     */
    public void centerItem(int position) {
        LinearLayoutManager llm = (LinearLayoutManager) recyclerView.getLayoutManager();
        int minPosition = llm.findFirstVisibleItemPosition();
        int maxPosition = llm.findLastVisibleItemPosition();
        if (minPosition == -1 || maxPosition == -1) {
            // With no visible item there is nothing to measure against, so only a fixed scroll of
            // half centerOffset toward the start is applied.
            recyclerView.scrollBy(-centerOffset / 2, 0);
        } else if (position < minPosition || position > maxPosition) {
            // The jump brings the target into the layout, and scrollBy shifts by half centerOffset
            // minus the container center. The view lookup then measures what is left to center; if
            // the view isn't found, that last correction is skipped.
            recyclerView.scrollToPosition(position);
            recyclerView.scrollBy(centerOffset / 2 - snapHelper.getHelperCenter(llm, snapHelper.getHorizontalHelper(llm)), 0);
            View v = recyclerView.getLayoutManager().findViewByPosition(position);
            if (v != null) {
                int distance = snapHelper.distanceToCenter(llm, v, snapHelper.getHorizontalHelper(llm));
                if (distance != 0) {
                    recyclerView.scrollBy(distance, 0);
                }
            }
        } else {
            View v = recyclerView.getLayoutManager().findViewByPosition(position);
            if (v != null) {
                // A target that is already visible is animated into the center rather than jumped
                // there.
                smoothScrollToView(v);
            }
        }
    }

    public void smoothScrollToView(View v) {
        RecyclerView.LayoutManager llm = recyclerView.getLayoutManager();
        // A positive distance means the view's center lies past the container's center, and
        // scrolling by that distance lines them up.
        int distance = snapHelper.distanceToCenter(recyclerView.getLayoutManager(), v, snapHelper.getHorizontalHelper(llm));
        recyclerView.smoothScrollBy(distance, 0,
                new AccelerateDecelerateInterpolator());
    }

    public View getCenterView() {
        return snapHelper.findSnapView(recyclerView.getLayoutManager());
    }

    public int getCenterPosition() {
        View v = getCenterView();
        // No center view gives 0, the same value as the first position.
        return v != null ? recyclerView.getChildAdapterPosition(v) : 0;
    }

    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    public void setCenterOffset(int centerOffset) {
        this.centerOffset = centerOffset;
    }

    /**
     * CenterSnapHelper that finds the item closest to the center of the recyclerView
     */
    private static class CenterSnapHelper extends LinearSnapHelper {
        // Handle for vertical scrolling.
        private OrientationHelper verticalHelper;

        // Handle for horizontal scrolling.
        private OrientationHelper horizontalHelper;

        /**
         * Vertical scrolling is checked first, so a manager that scrolls both ways snaps by its
         * vertical center. A manager that scrolls neither way snaps to nothing.
         */
        @Override
        public View findSnapView(RecyclerView.LayoutManager layoutManager) {
            if (layoutManager.canScrollVertically()) {
                return findCenterView(layoutManager, getVerticalHelper(layoutManager));
            } else if (layoutManager.canScrollHorizontally()) {
                return findCenterView(layoutManager, getHorizontalHelper(layoutManager));
            }
            return null;
        }

        private View findCenterView(RecyclerView.LayoutManager layoutManager, OrientationHelper helper) {
            int childCount = layoutManager.getChildCount();
            if (childCount == 0) {
                return null;
            }
            View closestView = null;
            int center = getHelperCenter(layoutManager, helper);

            // Only a strictly closer child replaces the current pick, so on a tie the child
            // earlier in layout order wins.
            int absClosest = Integer.MAX_VALUE;

            for (int i = 0; i < childCount; i++) {
                final View child = layoutManager.getChildAt(i);
                int childCenter = getViewCenter(layoutManager, child);
                int absDistance = Math.abs(childCenter - center);

                // if child center is closer than previous closest, set it as closest
                if (absDistance < absClosest) {
                    absClosest = absDistance;
                    closestView = child;
                }
            }

            return closestView;
        }

        @Override
        public int[] calculateDistanceToFinalSnap(@NonNull RecyclerView.LayoutManager layoutManager, @NonNull View targetView) {
            // Each axis the manager cannot scroll gets 0, so snapping never moves along that axis.
            int[] out = new int[2];
            if (layoutManager.canScrollHorizontally()) {
                out[0] = distanceToCenter(layoutManager, targetView,
                        getHorizontalHelper(layoutManager));
            } else {
                out[0] = 0;
            }

            if (layoutManager.canScrollVertically()) {
                out[1] = distanceToCenter(layoutManager, targetView,
                        getVerticalHelper(layoutManager));
            } else {
                out[1] = 0;
            }
            return out;
        }

        /**
         * Distance from the view's center to the container's center
         */
        int distanceToCenter(@NonNull RecyclerView.LayoutManager layoutManager, View targetView, OrientationHelper helper) {
            int childCenter = getViewCenter(layoutManager, targetView);
            int containerCenter = getHelperCenter(layoutManager, helper);
            return childCenter - containerCenter;
        }

        /**
         * The center includes margins. For example, left 100, left margin 10, width 80 and right
         * margin 10 give start 90, size 100 and center 140.
         */
        private int getViewCenter(@NonNull RecyclerView.LayoutManager layoutManager, View view) {
            //加上左右空白区域的宽度
            RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) view.getLayoutParams();
            int d0, d1;
            if (layoutManager.canScrollHorizontally()) {
                d0 = view.getLeft() - lp.leftMargin;
                d1 = view.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
            } else {
                d0 = view.getTop() - lp.topMargin;
                d1 = view.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
            }
            return d0 + d1 / 2;
        }

        private int getHelperCenter(@NonNull RecyclerView.LayoutManager layoutManager, OrientationHelper helper) {
            // With clip-to-padding, the center is the middle of the padded area: start padding 20
            // and space 300 give 170. Otherwise it is half of the end.
            return layoutManager.getClipToPadding() ? helper.getStartAfterPadding() + helper.getTotalSpace() / 2 : helper.getEnd() / 2;
        }

        /**
         * Return the vertical helper if it already exists. If not, it is created.
         *
         * @param layoutManager The LayoutManager to attach to.
         * @return the vertical helper
         */
        private OrientationHelper getVerticalHelper(@NonNull RecyclerView.LayoutManager layoutManager) {
            // The helper is created once, from the first manager passed in, and is reused
            // afterward even if a different manager is passed later.
            if (verticalHelper == null) {
                verticalHelper = OrientationHelper.createVerticalHelper(layoutManager);
            }
            return verticalHelper;
        }

        /**
         * Return the horizontal helper if it already exists. If not, it is created.
         *
         * @param layoutManager The LayoutManager to attach to.
         * @return the horizontal helper
         */
        private OrientationHelper getHorizontalHelper(@NonNull RecyclerView.LayoutManager layoutManager) {
            // Cached the same way as the vertical helper; centerItem and smoothScrollToView also
            // call it directly.
            if (horizontalHelper == null) {
                horizontalHelper = OrientationHelper.createHorizontalHelper(layoutManager);
            }
            return horizontalHelper;
        }

    }

}
