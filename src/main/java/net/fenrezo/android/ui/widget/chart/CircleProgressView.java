/*
 * Draws a filled circle, centered and as large as the shorter side allows. Only its bottom part
 * shows, in proportion to value over maxValue, like a liquid level. A value at or above maxValue
 * shows the whole circle.
 */
package net.fenrezo.android.ui.widget.chart;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.annotation.ColorInt;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

/**
 * 实心圆进度条
 */

public class CircleProgressView extends View {

    Paint paint;

    private int value;
    private int maxValue = 100;
    private Rect clipRect;

    public CircleProgressView(Context context) {
        super(context);

        initPaint();
    }

    public CircleProgressView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        initPaint();
    }

    public CircleProgressView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initPaint();
    }

    private void initPaint() {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // The default fill is partly transparent white; setPaintColor replaces it.
        paint.setColor(0x88ffffff);
        clipRect = new Rect(0, 0, 0, 0);
    }

    public void setPaintColor(@ColorInt int color) {
        paint.setColor(color);
    }

    public void setMaxValue(int maxValue) {
        this.maxValue = maxValue;
    }

    /**
     * Redraws only when the value changes. setMaxValue and setPaintColor store their value without
     * redrawing, so it shows at the next draw.
     */
    public void setValue(int value) {
        if (this.value != value) {
            this.value = value;
            invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Before layout the width is 0, and nothing is drawn.
        if (getWidth() == 0) {
            return;
        }

        int left = getWidth() / 2;
        int top = getHeight() / 2;

        // Fills from the bottom: value 30 of 100 at height 200 gives ratio 0.7, so rows 140 to 200
        // show. Value 0 clips to no rows and draws nothing; a full value skips the clip.
        if (value < maxValue) {
            float ratio = 1 - value * 1.0f / maxValue;
            clipRect.set(0, (int) (ratio * getHeight()), getWidth(), getHeight());
            canvas.clipRect(clipRect);
        }

        canvas.drawCircle(left, top, Math.min(left, top), paint);
    }

}
