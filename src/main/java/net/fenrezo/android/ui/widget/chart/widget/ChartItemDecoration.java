/*
 * Adds padding equal to half the RecyclerView's measured width to the right of the first item and
 * to the left of the last item.
 */
package net.fenrezo.android.ui.widget.chart.widget;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class ChartItemDecoration extends RecyclerView.ItemDecoration {
    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        if (parent.getLayoutManager() != null) {
            int itemPosition = parent.getChildAdapterPosition(view);
            // For a measured width of 1080 this gives 540; when the list has one item, position 0
            // is also the last one, so that item gets both offsets.
            int targetSize = parent.getMeasuredWidth() / 2;
            if (itemPosition == 0) {
                outRect.right = targetSize;
            }
            // Calls getAdapter() without a null check, so an adapter must be set whenever a layout
            // manager is present.
            if (itemPosition == parent.getAdapter().getItemCount() - 1) {
                outRect.left = targetSize;
            }
        }
    }
}
