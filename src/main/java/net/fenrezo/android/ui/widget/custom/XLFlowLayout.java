/*
 * Lays children out left to right and wraps them into rows. onMeasure works out each child's
 * absolute rectangle and stores it in childBounds under the child view itself; onLayout only
 * places children at those stored rectangles, so it depends on a measure pass with the same
 * children. The gaps come from attributes read once in the constructor. Margins are honoured
 * through the MarginLayoutParams that generateLayoutParams creates.
 */
package net.fenrezo.android.ui.widget.custom;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.util.HashMap;
import java.util.Map;

import net.fenrezo.android.ui.R;

/**
 * 流式布局控件
 */
@Deprecated
public class XLFlowLayout extends ViewGroup {

    /**
     * Pixel gap added after each child in a row, from childHorizontalSpace (default 0);
     * verticalSpace does the same below each child.
     */
    private int horizontalSpace;
    private int verticalSpace;
    /**
     * Rebuilt on each onMeasure and read by onLayout.
     */
    private Map<Object, ChildBounds> childBounds;

    public XLFlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        final TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.XLFlowLayout);
        childBounds = new HashMap<>();
        if (typedArray != null) {
            horizontalSpace = typedArray.getDimensionPixelSize(R.styleable.XLFlowLayout_childHorizontalSpace, 0);
            verticalSpace = typedArray.getDimensionPixelSize(R.styleable.XLFlowLayout_childVerticalSpace, 0);
            typedArray.recycle();
        }
    }

    /**
     * Both generateLayoutParams overloads return MarginLayoutParams so onMeasure can read margins.
     * Children given default params have plain LayoutParams and so get zero margins.
     */
    @Override
    protected LayoutParams generateLayoutParams(LayoutParams p) {
        return new MarginLayoutParams(p);
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new MarginLayoutParams(getContext(), attrs);
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The size set by super is only provisional; setMeasuredDimension at the end replaces it.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Cleared on each pass so entries for removed children do not pile up.
        if (childBounds != null && !childBounds.isEmpty()) {
            childBounds.clear();
        }
        // The spec size is taken whatever the mode, so under UNSPECIFIED it can be 0, and then
        // children whose width exceeds the padding-free space each start a new row.
        int parentWidth = MeasureSpec.getSize(widthMeasureSpec);
        int parentHeight = MeasureSpec.getSize(heightMeasureSpec);
        int parentWidthMode = MeasureSpec.getMode(widthMeasureSpec);
        int parentHeightMode = MeasureSpec.getMode(heightMeasureSpec);
        int childCount = getChildCount();
        int resultWidth = 0;
        int resultHeight = 0;
        int lineWidth = 0;
        // Height of the tallest child in the current row, counting its vertical spacing and
        // margins.
        int viewHeight = 0;
        int paddingLeft = getPaddingLeft(), paddingTop = getPaddingTop();
        for (int i = 0; i < childCount; i++) {

            View child = getChildAt(i);
            if (child.getVisibility() == View.GONE) {
                continue;
            }
            // measureChild takes off the parent's padding but not the child's margins.
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
            LayoutParams childLp = child.getLayoutParams();
            // The spacing is added to every child, including the last in a row; the stored right
            // edge excludes it.
            int childWidth = child.getMeasuredWidth() + horizontalSpace;
            int childHeight = child.getMeasuredHeight() + verticalSpace;
            int leftMargin = 0, topMargin = 0;
            if (childLp != null && childLp instanceof MarginLayoutParams) {
                MarginLayoutParams mLP = (MarginLayoutParams) childLp;
                leftMargin = mLP.leftMargin;
                topMargin = mLP.topMargin;
                childWidth += mLP.leftMargin + mLP.rightMargin;
                childHeight += mLP.topMargin + mLP.bottomMargin;
            }
            // Wraps when the row would pass the inner width. For example, with an inner width of
            // 300, lineWidth 250 and childWidth 80 including 10 spacing, the child starts a new row.
            if (lineWidth + childWidth - horizontalSpace > parentWidth - getPaddingLeft() - getPaddingRight()) {// 换行
                // The finished row's width can set the widest value so far.
                if (lineWidth > resultWidth) {
                    resultWidth = lineWidth;
                }
                // A child wider than the inner width still gets a row of its own and widens the
                // result.
                if (childWidth > resultWidth) {
                    resultWidth = childWidth;

                }
                // Closes the previous row by adding its tallest height, so this child's top is
                // that running total plus top padding and top margin.
                resultHeight += viewHeight;
                childBounds.put(child, new ChildBounds(paddingLeft + leftMargin, resultHeight + paddingTop + topMargin, paddingLeft + leftMargin + child.getMeasuredWidth(), resultHeight + topMargin + child.getMeasuredHeight() + paddingTop));
                // the new line starts with this child
                lineWidth = childWidth;
                viewHeight = childHeight;
            } else {
                //还是上一行
                childBounds.put(child, new ChildBounds(paddingLeft + lineWidth + leftMargin, resultHeight + paddingTop + topMargin, lineWidth + leftMargin + child.getMeasuredWidth() + paddingLeft, resultHeight + topMargin + child.getMeasuredHeight() + paddingTop));
                // The advance includes the spacing, so the next child starts one gap to the right.
                lineWidth += childWidth;
                viewHeight = Math.max(viewHeight, childHeight);
            }
        }
        // The last row's trailing gap stays inside lineWidth. For example, rows of 250 and 180
        // with 8 padding on each side give a width of 266.
        resultWidth = Math.max(resultWidth, lineWidth) + getPaddingLeft() + getPaddingRight();
        // The last row's height is added here, because heights are otherwise added only when a row
        // wraps.
        resultHeight += viewHeight + getPaddingTop() + getPaddingBottom();
        // With EXACTLY the given size is used; with AT_MOST or UNSPECIFIED the content size is
        // used, even when it goes past an AT_MOST limit.
        setMeasuredDimension(parentWidthMode == MeasureSpec.EXACTLY ? parentWidth : resultWidth,
                parentHeightMode == MeasureSpec.EXACTLY ? parentHeight : resultHeight);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            // Relies on the entry that the latest onMeasure wrote for this child.
            ChildBounds bounds = childBounds.get(child);
            child.layout(bounds.left, bounds.top, bounds.right, bounds.bottom);
        }
    }

    /**
     * Absolute rectangle in this layout's coordinates, with padding and margins already applied.
     */
    public static class ChildBounds {

        public int left, top, right, bottom;

        ChildBounds(int left, int top, int right, int bottom) {
            this.left = left;
            this.top = top;
            this.right = right;
            this.bottom = bottom;
        }
    }
}
