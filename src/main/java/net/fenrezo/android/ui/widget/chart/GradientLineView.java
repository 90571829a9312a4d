/*
 * Draws one segment of a line chart: three values, scaled against maxValue, are plotted at the
 * left edge, the center and the right edge of the view. The line can be followed by a vertical
 * gradient fill under it and a ringed dot on the middle point. setValues or setHighLight store
 * state and invalidate. onDraw shifts the canvas down to make room for the dot, derives the three
 * y positions, then draws the line, the filled area and the highlight, in that order.
 * skipStartPoint and skipEndPoint drop the left or the right half of both the line and the fill.
 */
package net.fenrezo.android.ui.widget.chart;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Shader;
import android.support.annotation.ColorInt;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import net.fenrezo.android.common.tools.ColorUtils;
import net.fenrezo.android.common.tools.ScreenUtils;
import net.fenrezo.android.ui.R;

/**
 * 显示带渐变填充的折线
 */

public class GradientLineView extends View {

    private int strokeWidth = ScreenUtils.dpToPx(3);//线条宽度
    /**
     * Used as a diameter: drawHighLight passes circleRadius / 2 (integer division) as the circle's
     * radius.
     */
    private int circleRadius = ScreenUtils.dpToPx(14);
    private int highlightStrokeWidth = ScreenUtils.dpToPx(2);

    private boolean useGradient;//是否使用渐变
    private int lineColor = Color.parseColor("#00FEE3");

    private Paint strokePaint, highlightPaint, gradientPaint;
    private LinearGradient gradient;


    private Path path;

    /**
     * Values are fractions of maxValue: a value equal to maxValue lands on the top of the plot
     * area and zero on its bottom.
     */
    private float firstValue, secondValue, thirdValue, maxValue;
    private boolean highlighted, skipStartPoint, skipEndPoint;

    public GradientLineView(Context context) {
        super(context);
        init(context, null);
    }

    public GradientLineView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public GradientLineView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(Context context, @Nullable AttributeSet attrs) {
        // Attributes are read before the paints are built, so strokePaint picks up a styled
        // glvStrokeWidth instead of the 3dp default.
        readAttributes(context, attrs);
        strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(strokeWidth);
        strokePaint.setStrokeCap(Paint.Cap.SQUARE);
        strokePaint.setStrokeJoin(Paint.Join.MITER);

        highlightPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        highlightPaint.setStrokeWidth(highlightStrokeWidth);

        gradientPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        path = new Path();
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.GradientLineView);
        if (a != null) {
            strokeWidth = (int) a.getDimension(R.styleable.GradientLineView_glvStrokeWidth, strokeWidth);
            useGradient = a.getBoolean(R.styleable.GradientLineView_glvUseGradient, useGradient);
            a.recycle();
        }
    }

    /**
     * Replaces all drawing state at once; lineColor also feeds the gradient colors and the
     * highlight fill.
     */
    public void setValues(float firstValue, float secondValue, float thirdValue, float maxValue, boolean highlighted, boolean skipStartPoint, boolean skipEndPoint, @ColorInt int lineColor) {
        this.firstValue = firstValue;
        this.secondValue = secondValue;
        this.thirdValue = thirdValue;
        this.maxValue = maxValue;
        this.highlighted = highlighted;
        this.skipStartPoint = skipStartPoint;
        this.skipEndPoint = skipEndPoint;
        this.lineColor = lineColor;
        invalidate();
    }


    //单独设置高亮
    public void setHighLight(boolean hl) {
        this.highlighted = hl;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        //向下平移，为高亮圆留出空间
        float translateH = (circleRadius + highlightStrokeWidth) / 2f;
        canvas.translate(0, translateH);

        int width = getMeasuredWidth();
        // The plot height shrinks by the same shift so the bottom stays inside the view; with
        // value/max = 0.25 the point sits at 0.75 * height.
        int height = (int) (getMeasuredHeight() - translateH);
        float firstY = (1.0f - firstValue / maxValue) * height;
        float secondY = (1.0f - secondValue / maxValue) * height;
        float thirdY = (1.0f - thirdValue / maxValue) * height;

        // The filled area is painted after the line, so it lies on top of it.
        drawLine(canvas, 0, firstY, width / 2.0f, secondY, width, thirdY);
        drawGradientArea(canvas, 0, firstY, width / 2.0f, secondY, width, thirdY, width, height);
        drawHighLight(canvas, width, height);

    }

    private void drawLine(Canvas canvas, float startX, float startY, float midX, float midY, float endX, float endY) {
        // The square cap reaches half a stroke past each end. Moving the middle point right when
        // the start is skipped (or left when only the end is skipped) makes the cap stop at the
        // true center, e.g. 4.5px for a 9px stroke. If both are set, the start rule wins.
        float realMidX = midX + strokeWidth / 2f * (skipStartPoint ? 1 : (skipEndPoint ? -1 : 0));
        strokePaint.setColor(lineColor);
        path.reset();
        if (!skipStartPoint) {
            path.moveTo(startX, startY);
            path.lineTo(realMidX, midY);
        } else {
            path.moveTo(realMidX, midY);
        }
        if (!skipEndPoint) {
            path.lineTo(endX, endY);
        }
        canvas.drawPath(path, strokePaint);
    }

    private void drawGradientArea(Canvas canvas, float startX, float startY, float midX, float midY, float endX, float endY, int width, int height) {
        if (useGradient) {
            int[] colors = new int[]{ColorUtils.withAlpha(0.6f, lineColor), ColorUtils.withAlpha(0.1f, lineColor)};
            // The shader is rebuilt on each draw from the current lineColor and plot height,
            // running from y 0 down to the bottom of the plot area.
            gradient = new LinearGradient(0, 0, 0, height, colors, null, Shader.TileMode.CLAMP);
            gradientPaint.setShader(gradient);

            //画背景
            path.reset();
            // The polygon closes down to the baseline at height; a skipped side starts or ends at
            // the center of that baseline instead of the view edge.
            if (!skipStartPoint) {
                path.moveTo(0, height);
                path.lineTo(startX, startY);
            } else {
                path.moveTo(width / 2, height);
            }
            path.lineTo(midX, midY);
            if (!skipEndPoint) {
                path.lineTo(endX, endY);
                path.lineTo(width, height);
            } else {
                path.lineTo(width / 2, height);
            }
            path.close();
            canvas.drawPath(path, gradientPaint);
        }
    }

    private void drawHighLight(Canvas canvas, int width, int height) {
        //画高亮
        if (highlighted) {
            float realMidX = width / 2.0f;
            // Uses the same formula as secondY in onDraw, so the dot sits on the middle vertex; it
            // ignores the half-stroke shift used in drawLine.
            float realMidY = (1.0f - secondValue / maxValue) * height;
            // A filled dot in the line color, then a white ring of highlightStrokeWidth on the
            // same radius.
            highlightPaint.setStyle(Paint.Style.FILL);
            highlightPaint.setColor(lineColor);
            canvas.drawCircle(realMidX, realMidY, circleRadius / 2, highlightPaint);
            highlightPaint.setStyle(Paint.Style.STROKE);
            highlightPaint.setColor(Color.WHITE);
            canvas.drawCircle(realMidX, realMidY, circleRadius / 2, highlightPaint);
        }
    }
}
