/*
 * Draws a vertical bar whose height is progress / maxValue of the view height, standing on the
 * bottom edge with a semicircular top as wide as the view. onDraw moves the canvas down, clips to
 * the rounded outline and fills it with a top-to-bottom gradient built from colors. If that draw
 * throws, it falls back to a plain fill with the first color. The setters store values and
 * invalidate.
 */
package net.fenrezo.android.ui.widget.chart;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Shader;
import android.support.annotation.ColorInt;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import net.fenrezo.android.common.tools.ViewLayerUtils;

/**
 * 高度可变的柱状图
 */
public class RoundBarView extends View {
    private Paint paint;
    private RectF rect;
    private Path path;
    private LinearGradient gradient;
    private Paint fallbackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private float progress;
    private float maxValue;
    private int[] colors = new int[]{Color.parseColor("#ffd738"), Color.parseColor("#80ffd738")};

    public RoundBarView(Context context) {
        super(context);

        initDrawing();
    }

    public RoundBarView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        initDrawing();
    }

    public RoundBarView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initDrawing();

    }

    private void initDrawing() {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        rect = new RectF();
        path = new Path();
        ViewLayerUtils.setSoftwareLayer(this);
    }

    public void setProgress(float progress, float maxValue) {
        this.progress = progress;
        this.maxValue = maxValue;
        invalidate();
    }

    public void setColor(@ColorInt int colorRes) {
        // The color is repeated because a LinearGradient built from a color array needs at least
        // two colors.
        this.colors = new int[]{colorRes, colorRes};
        invalidate();
    }

    public void setColors(@ColorInt int[] colors) {
        this.colors = colors;
        invalidate();
    }

    @Override
    @SuppressLint("DrawAllocation")
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float viewWidth = getMeasuredWidth();
        float viewHeight = getMeasuredHeight();

        // Example: height 200, progress 30 and maxValue 60 give barHeight 100, so the canvas moves
        // down 100 and the bar fills the lower half.
        float barHeight = (progress / maxValue) * viewHeight;
        float offsetY = viewHeight - barHeight;
        canvas.translate(0, offsetY);
        final int radius = (int) (viewWidth / 2);

        path.reset();
        // The outline goes up the left side to the arc's center height, over a half circle of
        // diameter viewWidth, and down the right side.
        path.moveTo(0, barHeight);
        path.lineTo(0, radius);
        rect.set(0, 0, viewWidth, radius * 2);
        path.arcTo(rect, -180, 180);
        path.lineTo(viewWidth, barHeight);
        path.close();
        canvas.clipPath(path);

        int[] colors = this.colors;
        // Created on each draw because its end point depends on barHeight; with null positions the
        // colors are spread evenly.
        gradient = new LinearGradient(0,
                0, 0, barHeight,
                colors,
                null, Shader.TileMode.CLAMP);
        paint.setShader(gradient);
        rect.set(0, 0, viewWidth, barHeight);


        try {
            canvas.drawRect(rect, paint);
        } catch (Exception e) {
            // If the gradient draw fails, the same rect is filled with the first color instead.
            try {
                fallbackPaint.setColor(colors[0]);
                canvas.drawRect(rect, fallbackPaint);
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }

    }
}
