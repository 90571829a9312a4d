/*
 * Text view styled like a tooltip. It draws a filled rounded body with a triangular arrow above
 * it, then the text on top. onMeasure places the body below the arrow, the setPadding override
 * pushes the text under the arrow, and onDraw shifts both shapes by the scroll offset so the
 * background stays in view while the text scrolls. setIndicatorX moves the arrow tip and rebuilds
 * its path.
 */
package net.fenrezo.android.ui.widget.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.support.v7.widget.AppCompatTextView;
import android.text.method.ScrollingMovementMethod;
import android.util.AttributeSet;

import net.fenrezo.android.common.tools.ScreenUtils;

/**
 * 类似 Tooltip 的效果，上部有个指示指针的 TextView
 */

public class IndicatorTextView extends AppCompatTextView {
    private Paint paint;

    private RectF bounds = new RectF();
    private RectF shiftedBounds = new RectF();
    private int radius = ScreenUtils.dpToPx(10);

    private int arrowX = ScreenUtils.dpToPx(20);
    /**
     * The arrow sizes are raw pixels, not dp, unlike the radius and padding.
     */
    public static final int ARROW_HEIGHT = 20;
    public static final int ARROW_HALF_WIDTH = 15;

    private Path arrowPath = new Path();
    private Path shiftedArrowPath = new Path();
    public static final int ARROW_PADDING = ScreenUtils.dpToPx(5);

    public IndicatorTextView(Context context) {
        super(context);
        initView();
    }

    public IndicatorTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public IndicatorTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        paint = new Paint();
        paint.setColor(0xFF333333);
        paint.setAntiAlias(true);

        buildArrow();

        setLineSpacing(ScreenUtils.dpToPx(6), 1f);
        setMovementMethod(ScrollingMovementMethod.getInstance());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.save();

        shiftedBounds.set(bounds);
        // Scrolling moves the canvas contents by scrollY, so the shapes are offset by the same
        // amount to stay fixed in the view.
        shiftedBounds.offset(0, getScrollY());

        shiftedArrowPath.set(arrowPath);
        shiftedArrowPath.offset(0, getScrollY());

        canvas.drawRoundRect(shiftedBounds, radius, radius, paint);
        canvas.drawPath(shiftedArrowPath, paint);
        canvas.restore();

        super.onDraw(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The body starts ARROW_HEIGHT below the top, leaving room for the arrow drawn above it.
        bounds.set(0, ARROW_HEIGHT, getMeasuredWidth(), getMeasuredHeight());
    }

    private void buildArrow() {
        arrowPath.reset();
        arrowPath.moveTo(arrowX, 0);
        arrowPath.lineTo(arrowX - ARROW_HALF_WIDTH, ARROW_HEIGHT);
        arrowPath.lineTo(arrowX + ARROW_HALF_WIDTH, ARROW_HEIGHT);
        arrowPath.close();

        // Goes through the overridden setPadding, so the top padding becomes 5dp plus
        // ARROW_HEIGHT.
        setPadding(ARROW_PADDING, ARROW_PADDING, ARROW_PADDING, ARROW_PADDING);
    }

    @Override
    public void setPadding(int left, int top, int right, int bottom) {
        // Every padding call adds the arrow height to the top; for example, setPadding(0, 10, 0,
        // 0) gives a top padding of 30px.
        super.setPadding(left, top + ARROW_HEIGHT, right, bottom);
    }

    /**
     * x is the arrow tip's distance in pixels from the left edge. buildArrow also resets the
     * padding to ARROW_PADDING on every side.
     */
    public void setIndicatorX(int x) {
        arrowX = x;
        buildArrow();
        invalidate();
    }
}
