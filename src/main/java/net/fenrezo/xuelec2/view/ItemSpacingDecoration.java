/*
 * Gives each RecyclerView item a fixed gap on its left and bottom. Items whose adapter position is
 * a multiple of spanCount get no left gap: with spanCount 3, positions 0, 3 and 6 start flush.
 */
package net.fenrezo.xuelec2.view;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class ItemSpacingDecoration extends RecyclerView.ItemDecoration {

    private int spanCount;
    private int spacing;

    public ItemSpacingDecoration(int spanCount, int spacing) {
        this.spanCount = spanCount;
        this.spacing = spacing;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        outRect.left = spacing;
        outRect.bottom = spacing;
        if (position % spanCount == 0) {
            outRect.left = 0;
        }
    }
}
