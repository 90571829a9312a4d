/*
 * Draws a grey full ring, then a clockwise arc from the top that covers the fraction of value
 * within the range from min to max. Changing the range or the value invalidates the view, so the
 * arc is redrawn.
 */
package net.fenrezo.android.ui.widget.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 圆环进度条：灰色底环上按 (value - min) / (max - min) 画出进度弧
 */
public class RoundProgressBar extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private int min;
    private int max = 100;
    private int value;

    public RoundProgressBar(Context context) {
        this(context, null);
    }

    public RoundProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        // Stroke width is 2dp in pixels.
        paint.setStrokeWidth(2 * context.getResources().getDisplayMetrics().density);
    }

    public void setRange(int min, int max) {
        this.min = min;
        this.max = max;
        invalidate();
    }

    public void setValue(int value) {
        this.value = value;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Insets the oval by half the stroke so the ring is not cut off at the view edges.
        float half = paint.getStrokeWidth() / 2;
        oval.set(half, half, getWidth() - half, getHeight() - half);
        paint.setColor(Color.parseColor("#dddddd"));
        canvas.drawArc(oval, 0, 360, false, paint);
        // An empty or inverted range draws only the base ring and avoids dividing by zero.
        if (max > min) {
            // Clamped to 0..1. Example: min 0, max 200 and value 50 give 0.25, a 90-degree sweep;
            // values outside the range draw an empty or a full arc.
            float percent = Math.max(0, Math.min(1, (value - min) / (float) (max - min)));
            paint.setColor(Color.parseColor("#1567f0"));
            // A start angle of -90 puts the arc's start at the top.
            canvas.drawArc(oval, -90, 360 * percent, false, paint);
        }
    }
}
