/*
 * Draws one dot per pager page, centred horizontally, with the selected page dark and the rest
 * light. setViewPager listens for page selection to move the dark dot. The page count is read only
 * in refresh, so refresh must be called again when the adapter's count changes.
 */
package net.fenrezo.android.ui.widget.imageSwitch;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * ViewPager 的页码圆点：每页一个点，当前页深色
 */
public class PageIndicator extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Dot radius is 3dp and centre-to-centre spacing is 10dp, both converted to pixels once.
     */
    private final float dotRadius;
    private final float dotSpacing;
    private ViewPager viewPager;
    private int pageCount;
    private int current;

    public PageIndicator(Context context) {
        this(context, null);
    }

    public PageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        dotRadius = 3 * density;
        dotSpacing = 10 * density;
    }

    public void setViewPager(ViewPager viewPager) {
        this.viewPager = viewPager;
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Only the current index changes here; a new page count needs refresh.
                current = position;
                invalidate();
            }
        });
        // Reads the count and the current item right away.
        refresh();
    }

    public void refresh() {
        // No pager or no adapter means zero dots.
        pageCount = viewPager == null || viewPager.getAdapter() == null ? 0 : viewPager.getAdapter().getCount();
        current = viewPager == null ? 0 : viewPager.getCurrentItem();
        // Width depends on the page count, so a layout is requested as well as a redraw.
        requestLayout();
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Each dot takes one spacing of width, so 5 pages at density 2 need 100px plus padding.
        int width = (int) (pageCount * dotSpacing) + getPaddingLeft() + getPaddingRight();
        // Height is four radii, which is two dot diameters, plus padding.
        int height = (int) (dotRadius * 4) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Centres the row of dots. Example: width 140, 5 pages and spacing 20 give a first centre
        // at (140-100)/2+10 = 30, then 50, 70, 90 and 110.
        float startX = (getWidth() - pageCount * dotSpacing) / 2 + dotSpacing / 2;
        float y = getHeight() / 2f;
        for (int i = 0; i < pageCount; i++) {
            paint.setColor(i == current ? Color.DKGRAY : Color.LTGRAY);
            canvas.drawCircle(startX + i * dotSpacing, y, dotRadius, paint);
        }
    }
}
