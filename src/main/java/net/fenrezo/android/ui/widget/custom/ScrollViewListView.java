/*
 * Makes a ListView measure every row and take their full height, for use inside a scrolling
 * parent.
 */
package net.fenrezo.android.ui.widget.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class ScrollViewListView extends ListView {
    public ScrollViewListView(Context context) {
        super(context);
    }

    public ScrollViewListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScrollViewListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Integer.MAX_VALUE >> 1 is the largest size that fits the 30 size bits of a MeasureSpec;
        // AT_MOST lets the list report just its content height.
        int expandSpec =MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE>> 1, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
