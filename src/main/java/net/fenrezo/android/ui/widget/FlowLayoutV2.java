/*
 * Wraps visible children into rows that run left to right. onMeasure and onLayout apply the same
 * wrap rule, so the measured size and the placement agree. onMeasure sizes the view from the rows
 * it would produce. onLayout places each child and, when recording is on, stores each row's top
 * and bottom in rowList, which is rebuilt on every layout. GONE children take no space.
 */
package net.fenrezo.android.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import net.fenrezo.android.ui.R;

/**
 * 流式布局：子 View 从左到右排，放不下换行。间距取 childHorizontalSpace / childVerticalSpace；
 * setRecordRows(true) 后记录每行的上下边界。
 */
public class FlowLayoutV2 extends ViewGroup {

    /**
     * Gap added after each child in a row; it is not counted after a row's last child.
     */
    private int horizontalSpacing;
    /**
     * Gap between consecutive rows.
     */
    private int rowSpacing;
    /**
     * Off by default, which leaves rowList empty.
     */
    private boolean recordRows;
    /**
     * Rebuilt on every layout pass; getRowList hands out this same live list.
     */
    private final List<RowInfo> rowList = new ArrayList<>();

    public FlowLayoutV2(Context context) {
        this(context, null);
    }

    public FlowLayoutV2(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.XLFlowLayout);
        // Both spacings default to 0 when the attributes are absent.
        horizontalSpacing = typedArray.getDimensionPixelSize(R.styleable.XLFlowLayout_childHorizontalSpace, 0);
        rowSpacing = typedArray.getDimensionPixelSize(R.styleable.XLFlowLayout_childVerticalSpace, 0);
        typedArray.recycle();
    }

    public void setRecordRows(boolean recordRows) {
        this.recordRows = recordRows;
    }

    public int getRowSpacing() {
        return rowSpacing;
    }

    public List<RowInfo> getRowList() {
        return rowList;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        // With an unspecified width there is no right limit, so all children stay on one row.
        int maxRight = widthMode == MeasureSpec.UNSPECIFIED ? Integer.MAX_VALUE : widthSize - getPaddingRight();
        int x = getPaddingLeft();
        int y = getPaddingTop();
        int rowHeight = 0;
        int usedWidth = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            // measureChild subtracts this layout's padding from the parent specs.
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
            int w = child.getMeasuredWidth();
            // Wraps only when the row already holds a child, so a child wider than the row sits
            // alone instead of wrapping forever. Example: padding 0, spacing 10, limit 300 and
            // widths of 120 each give x values of 0, 130 and 260; since 260 + 120 exceeds 300, the
            // third child starts row two.
            if (x > getPaddingLeft() && x + w > maxRight) {
                x = getPaddingLeft();
                y += rowHeight + rowSpacing;
                rowHeight = 0;
            }
            x += w + horizontalSpacing;
            // Rightmost content edge so far, leaving out the trailing spacing.
            usedWidth = Math.max(usedWidth, x - horizontalSpacing);
            rowHeight = Math.max(rowHeight, child.getMeasuredHeight());
        }
        // Bottom of the last row plus the bottom padding; rowSpacing appears only between rows.
        int height = y + rowHeight + getPaddingBottom();
        // An exact width is used as given; otherwise the width is the content width plus the right
        // padding, capped at the limit for AT_MOST.
        int width = widthMode == MeasureSpec.EXACTLY ? widthSize : usedWidth + getPaddingRight();
        if (widthMode == MeasureSpec.AT_MOST) {
            width = Math.min(width, widthSize);
        }
        setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        rowList.clear();
        // The limit comes from the bounds actually assigned to this view.
        int maxRight = r - l - getPaddingRight();
        int x = getPaddingLeft();
        int y = getPaddingTop();
        int rowHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            int w = child.getMeasuredWidth();
            // Same wrap test as onMeasure; the finished row is recorded before y moves down.
            if (x > getPaddingLeft() && x + w > maxRight) {
                addRow(y, rowHeight);
                x = getPaddingLeft();
                y += rowHeight + rowSpacing;
                rowHeight = 0;
            }
            child.layout(x, y, x + w, y + child.getMeasuredHeight());
            x += w + horizontalSpacing;
            rowHeight = Math.max(rowHeight, child.getMeasuredHeight());
        }
        // Records the final row, which the loop never closes; with no visible children nothing is
        // added.
        if (rowHeight > 0) {
            addRow(y, rowHeight);
        }
    }

    /**
     * Does nothing unless recording was turned on.
     */
    private void addRow(int top, int height) {
        if (recordRows) {
            rowList.add(new RowInfo(top, top + height));
        }
    }

    /**
     * Vertical bounds of one row in this view's coordinates; bottom is top plus the tallest
     * child's measured height.
     */
    public static class RowInfo {
        public final int top;
        public final int bottom;

        RowInfo(int top, int bottom) {
            this.top = top;
            this.bottom = bottom;
        }
    }
}
