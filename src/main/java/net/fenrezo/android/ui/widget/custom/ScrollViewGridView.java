/*
 * Makes a GridView measure itself tall enough for all its rows, so it can sit inside a scrolling
 * parent without scrolling on its own.
 */
package net.fenrezo.android.ui.widget.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

public class ScrollViewGridView extends GridView {
    public ScrollViewGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public ScrollViewGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScrollViewGridView(Context context) {
        super(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // AT_MOST with a huge size lets the grid take its full content height; the shift keeps the
        // size within the 30 bits a MeasureSpec leaves beside its mode.
        int expandSpec =MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE>> 2, MeasureSpec.AT_MOST);//AT_MOST
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
