/*
 * Draws a filled circle, or a rounded rectangle, behind a centered text label, with an optional
 * outline in a second color. Styled attributes read in the constructor set the fill color, frame
 * color, stroke width and frame flag. onSizeChanged caches the center and radius. onDraw then
 * paints the fill, the frame and the text, in that order. Both shape passes share one Paint, and
 * drawShape reads that Paint's style to decide how far to inset.
 */
package net.fenrezo.android.ui.widget.custom;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.view.Gravity;

import net.fenrezo.android.common.tools.ScreenUtils;
import net.fenrezo.android.ui.R;

public class CircleTextView extends AppCompatTextView {

    private int circleColor;
    private int frameColor;
    private boolean hasFrame;
    private float strokeWidth;

    private int radius;
    private int centerX;
    private int centerY;

    private Paint paint;

    /**
     * Converted from 4dp to pixels once, when the view is constructed.
     */
    private int cornerRadius = ScreenUtils.dpToPx(4.0F);
    private boolean roundRect;//false则是circle true是圆角矩形
    private RectF rectF = new RectF();

    public CircleTextView(Context context) {
        this(context, null);
    }

    public CircleTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CircleTextView);
        frameColor = a.getColor(R.styleable.CircleTextView_frameColor, Color.WHITE);
        circleColor = a.getColor(R.styleable.CircleTextView_circleColor, Color.WHITE);
        strokeWidth = a.getDimensionPixelSize(R.styleable.CircleTextView_strokeWidth, getResources().getDimensionPixelSize(R.dimen.circle_textView_stroke_width));
        hasFrame = a.getBoolean(R.styleable.CircleTextView_hasFrame, false);
        a.recycle();

        setGravity(Gravity.CENTER);

        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStrokeWidth(strokeWidth);

        // A stroke straddles its path, so insetting the frame by half its width keeps the outline
        // inside the view bounds.
        halfStroke = strokeWidth / 2;

    }

    public void setHasFrame(boolean hasFrame) {
        this.hasFrame = hasFrame;
    }

    public int getFrameColor() {
        return frameColor;
    }

    public void setFrameColor(int frameColor) {
        this.frameColor = frameColor;
    }

    public void setFrameWidth(int width) {
        strokeWidth = width;
        halfStroke = strokeWidth / 2;
        paint.setStrokeWidth(width);
    }

    public void setShapeRoundRect(boolean roundRect) {
        this.roundRect = roundRect;
        postInvalidate();
    }

    public int getCircleColor() {
        return circleColor;
    }

    public void setCircleColor(int circleColor) {
        this.circleColor = circleColor;
    }

    /**
     * Half of strokeWidth; the constructor and setFrameWidth must keep it in step with
     * strokeWidth.
     */
    float halfStroke = 0;

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // Values are truncated to whole pixels. For example, a 101x60 view gives centerX 50 and
        // centerY 30.
        centerX = (int) (w * 0.5f);
        centerY = (int) (h * 0.5f);

        // The smaller half-size is used so the circle fits both dimensions; 100x60 gives radius
        // 30.
        radius = centerX < centerY ? centerX : centerY;

    }

    @Override
    protected void onDraw(Canvas canvas) {

        // The shared Paint's style and color are reset on every pass because drawShape derives its
        // inset from the current style.
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(circleColor);
        drawShape(canvas);

        if (hasFrame) {
            paint.setColor(frameColor);
            paint.setStyle(Paint.Style.STROKE);
            drawShape(canvas);
        }

        //放在倒数第一行,否则文字会被圆覆盖
        super.onDraw(canvas);
    }

    private void drawShape(Canvas canvas) {
        // The fill pass uses no inset; the stroke pass is inset by halfStroke.
        boolean isFill = paint.getStyle() == Paint.Style.FILL;
        float offset = isFill ? 0 : halfStroke;
        if (roundRect) {
            offset = isFill ? 0 : offset;
            // Right and bottom come from the truncated center, so for an odd width such as 101 the
            // rectangle spans 0..100.
            rectF.set(offset,
                    offset,
                    centerX * 2 - offset,
                    centerY * 2 - offset);
            canvas.drawRoundRect(rectF, cornerRadius, cornerRadius, paint);
        } else {

            float radius = this.radius - offset;

            // For the stroke, both the half and the full stroke width are subtracted. With radius
            // 30 and stroke 4, the fill radius is 30 and the frame radius is 30-2-4=24.
            radius = isFill ? radius : radius - strokeWidth;

            canvas.drawCircle(centerX, centerY,
                    radius,
                    paint);
        }


    }

}
