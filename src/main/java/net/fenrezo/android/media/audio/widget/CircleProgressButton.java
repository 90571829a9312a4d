/*
 * Draws a square, centred ring-progress indicator with a filled shape in its middle. onMeasure
 * builds the outer ring rectangle, an inner rectangle at half that size and a path shape, all from
 * the current view size. onDraw reuses them on every frame: first the grey ring and the progress
 * arc, then the inner shape, using the color and shape code held by the current Pattern2. setMax
 * resets progress to zero and setProgress clamps to the maximum, and both request a redraw.
 * Measurement must run before the first draw, because drawing reads the rectangles and path built
 * there.
 */
package net.fenrezo.android.media.audio.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 圆环进度按钮
 */

public class CircleProgressButton extends View {
    /**
     * Shape codes read by drawPattern's switch; a Pattern2 holding any other value draws no inner
     * shape.
     */
    public static final int SHAPE_CIRCLE = 1;
    public static final int SHAPE_ROUND_RECT = 2;
    public static final int SHAPE_PATH = 3;

    private Paint strokePaint;
    private Paint fillPaint;
    private RectF outerRect;
    private RectF innerRect;
    private Path shapePath;

    /**
     * The default pattern is a circle in the given color, so drawPattern has a pattern before
     * setCurrentPattern is called.
     */
    public Pattern2 currentPattern = new Pattern2(0xFFFF5555, SHAPE_CIRCLE);
    private int maxValue;
    private int progressValue;
    private int progressColor = 0xFF00B2F3;
    //view的宽高
    private float viewWidth;
    private float viewHeight;

    /**
     * Besides being the corner radius for SHAPE_ROUND_RECT, this also insets the outer ring from
     * the square in computeRects, which keeps the 5-pixel stroke inside the view bounds.
     */
    public static final int ROUND_RADIUS = 10;
    public static final int PATH_RADIUS = 10;

    public CircleProgressButton(Context context) {
        super(context);
        initPaints();
    }

    public CircleProgressButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    public CircleProgressButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints();
    }

    private void initPaints() {
        strokePaint = new Paint();
        strokePaint.setAntiAlias(true);
        strokePaint.setStrokeWidth(5);
        strokePaint.setStyle(Paint.Style.STROKE);

        fillPaint = new Paint();
        fillPaint.setAntiAlias(true);
        fillPaint.setStrokeCap(Paint.Cap.ROUND);
        fillPaint.setStyle(Paint.Style.FILL);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        drawProgress(canvas);
        drawPattern(canvas);
    }

    /**
     * The arc sweeps clockwise from 12 o'clock by the progress fraction, e.g. progress 30 of max
     * 120 gives per 0.25 and a 90-degree arc ending at 3 o'clock; a max of 0 forces per to 0 so
     * there is no division by zero and only the grey ring shows.
     */
    private void drawProgress(Canvas canvas) {
        float targetAngle;

        float per;
        if (maxValue != 0) {
            per = (float) progressValue / maxValue;
        } else {
            per = 0;
        }

        targetAngle = (360 * per);

        strokePaint.setColor(0xFFEEEEEE);
        canvas.drawCircle(outerRect.centerX(), outerRect.centerY(), outerRect.width() / 2, strokePaint);


        strokePaint.setColor(progressColor);
        // With zero progress only the background ring is drawn.
        if (per != 0) {
            canvas.drawArc(outerRect, -90, targetAngle, false, strokePaint);
        }
    }

    private void drawPattern(Canvas canvas) {
        fillPaint.setColor(currentPattern.getColor());
        switch (currentPattern.getShape()) {
            case SHAPE_CIRCLE:
                canvas.drawCircle(innerRect.centerX(), innerRect.centerY(), innerRect.width() / 2, fillPaint);
                break;
            case SHAPE_ROUND_RECT:
                canvas.drawRoundRect(innerRect, ROUND_RADIUS, ROUND_RADIUS, fillPaint);
                break;
            case SHAPE_PATH:
                canvas.drawPath(shapePath, fillPaint);
                break;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Geometry is rebuilt only on the first measure or when the measured size changes, so
        // repeated layout passes at the same size keep the existing objects.
        if (outerRect == null || viewWidth != getMeasuredWidth() || viewHeight != getMeasuredHeight()) {
            viewWidth = getMeasuredWidth();
            viewHeight = getMeasuredHeight();

            computeRects();
            buildPath();
        }
    }

    /**
     * Takes the largest centred square and insets it by ROUND_RADIUS; e.g. a 200x120 view gives
     * side 120, left 40, top 0, so outerRect is (50,10,150,110), and halving it about its centre
     * gives innerRect (75,35,125,85).
     */
    private void computeRects() {
        float width, height;
        float left, top;
        if (viewWidth > viewHeight) {
            width = height = viewHeight;
        } else {
            width = height = viewWidth;
        }

        left = (viewWidth - width) / 2;
        top = (viewHeight - height) / 2;

        outerRect = new RectF(left + ROUND_RADIUS, top + ROUND_RADIUS, left + width - ROUND_RADIUS, top + height - ROUND_RADIUS);

        Matrix matrix = new Matrix();
        matrix.postScale(0.5f, 0.5f, outerRect.centerX(), outerRect.centerY());

        innerRect = new RectF();
        matrix.mapRect(innerRect, outerRect);
    }

    /**
     * Needs innerRect, so it must run after computeRects. The inner rectangle is narrowed to 75%
     * width while keeping its left edge, e.g. (75,35,125,85) becomes (75,35,112.5,85). The outline
     * runs down the left edge with rounded corners, out to a rounded point at the right-middle,
     * and back to the top-left.
     */
    private void buildPath() {
        shapePath = new Path();

        Matrix matrix = new Matrix();
        matrix.postScale(0.75f, 1, innerRect.left, innerRect.top);

        RectF newRect = new RectF();
        matrix.mapRect(newRect, innerRect);


        shapePath.moveTo(newRect.left, newRect.top + PATH_RADIUS);
        shapePath.lineTo(newRect.left, newRect.bottom - PATH_RADIUS);
        shapePath.quadTo(newRect.left, newRect.bottom, newRect.left + PATH_RADIUS, newRect.bottom);


        // The two points 5 pixels above and below the right-middle, joined by the quadratic
        // through the right edge, round off the tip.
        shapePath.lineTo(newRect.right - 5, newRect.centerY() + 5);

        shapePath.quadTo(newRect.right, newRect.centerY(), newRect.right - 5, newRect.centerY() - 5);
        shapePath.lineTo(newRect.left + PATH_RADIUS, newRect.top);
        shapePath.quadTo(newRect.left, newRect.top, newRect.left, newRect.top + PATH_RADIUS);
        // Shifts the finished shape right by a quarter of the narrowed width, 9.375 pixels in the
        // example above.
        shapePath.offset(newRect.width() / 4, 0);
    }

    public int getMax() {
        return maxValue;
    }

    /**
     * Changing the maximum also discards the current progress, so callers set progress again after
     * setMax.
     */
    public void setMax(int max) {
        maxValue = max;
        progressValue = 0;
        invalidate();
    }

    public Pattern2 getCurrentPattern() {
        return currentPattern;
    }

    public void setCurrentPattern(Pattern2 pattern) {
        currentPattern = pattern;
        invalidate();
    }

    public int getProgress() {
        return progressValue;
    }

    /**
     * Values at or above the maximum are stored as the maximum, e.g. max 100 with setProgress(150)
     * stores 100; postInvalidate lets this be called from a non-UI thread.
     */
    public void setProgress(int progress) {
        progressValue = maxValue <= progress ? maxValue : progress;

        postInvalidate();
    }

    /**
     * Only stores the color; it appears at the next redraw.
     */
    public void setProgressColor(int progressColor) {
        this.progressColor = progressColor;
    }

    /**
     * Non-static inner class, so each instance belongs to an enclosing button and is created
     * through one; shape takes one of the SHAPE_ constants.
     */
    public class Pattern2 {
        private int shape;
        private int color;

        /**
         * Leaves shape and color at 0, which matches no shape case, so nothing is drawn in the
         * middle until setShape is called.
         */
        public Pattern2() {

        }

        public Pattern2(int color, int shape) {
            this.color = color;
            this.shape = shape;
        }

        public int getShape() {
            return shape;
        }

        public void setShape(int shape) {
            this.shape = shape;
        }

        public int getColor() {
            return color;
        }

        public void setColor(int color) {
            this.color = color;
        }

    }
}
