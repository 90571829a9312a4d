/*
 * A DividerItemDecoration drawn with the shape_list_divider drawable. It adds no offsets and draws
 * nothing while the RecyclerView's adapter is a BaseQuickAdapter with empty data, so an empty list
 * shows no stray divider. All three overridden hooks defer to shouldDecorate, and an adapter of
 * any other type is always decorated.
 */
package net.fenrezo.android.extension.recycler.decoration;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;

import net.fenrezo.android.common.tools.CollectionUtils2;
import net.fenrezo.android.extension.R;

public class NonEmptyDividerDecoration extends DividerItemDecoration {


    public NonEmptyDividerDecoration(Context context, int orientation) {
        super(context, orientation);
        setDrawable(context.getResources().getDrawable(R.drawable.shape_list_divider));
    }


    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (shouldDecorate(parent)) {
            super.getItemOffsets(outRect, view, parent, state);
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        if (shouldDecorate(parent)) {
            super.onDraw(c, parent, state);
        }
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        if (shouldDecorate(parent)) {
            super.onDrawOver(c, parent, state);
        }
    }

    /**
     * Evaluated on every layout and draw pass, so dividers appear as soon as data arrives without
     * re-adding the decoration; subclasses can override the rule.
     */
    protected boolean shouldDecorate(RecyclerView parent) {
        if (parent.getAdapter() instanceof BaseQuickAdapter) {
            return !CollectionUtils2.isEmpty(((BaseQuickAdapter) parent.getAdapter()).getData());
        }
        return true;
    }
}
