/*
 * Makes a RelativeLayout square: it first takes the default size from each incoming spec, then
 * measures again with the resulting width as an exact spec for both dimensions, so the height
 * always equals the width.
 */
package net.fenrezo.android.media.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * Re-estimate height
 */
public class SquareLayout extends RelativeLayout {
    public SquareLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public SquareLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SquareLayout(Context context) {
        super(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // With a minimum of 0, getDefaultSize gives the spec size for AT_MOST and EXACTLY modes
        // and 0 for UNSPECIFIED, so an unconstrained width gives a 0-sized square.
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), getDefaultSize(0, heightMeasureSpec));
        int childWidthSize = getMeasuredWidth();
        //高度和宽度一样
        int childHeightSize = getMeasuredHeight();
        widthMeasureSpec = MeasureSpec.makeMeasureSpec(childWidthSize, MeasureSpec.EXACTLY);
        // The width spec is passed twice, so a 300px-wide spec gives a 300x300 layout and children
        // are measured against that square.
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }
}
