/*
 * Draws an option badge: a filled circle or rounded rectangle in mainColor, an inset copy in
 * subColor that leaves a border ring when the two colors differ, then either the text centered or,
 * when the text is empty, a check or a cross drawn with lines. onLayout works out the geometry,
 * and every draw helper reads it through shared fields. A single Paint is reused, with its color
 * set before each shape. Only setColors invalidates, so the other setters take effect on the next
 * redraw.
 */
package net.fenrezo.android.ui.widget.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import net.fenrezo.android.common.tools.ScreenUtils;
import net.fenrezo.android.ui.R;

public class XLOptionView extends View {

    private Paint paint;

    /**
     * Field initializers run after the super constructor, so getResources is usable here.
     */
    private int mainColor = getResources().getColor(R.color.blue);
    private int subColor = 0xffffffff;
    private int textColor = mainColor;
    private String text;

    private int viewWidth, viewHeight;
    private int centerX, centerY;
    /**
     * Corner radius in pixels for the rounded-rectangle shape.
     */
    private int cornerRadius = ScreenUtils.dpToPx(10f);
    /**
     * Half the height of "A" at the paint's text size; adding it to centerY puts the baseline so a
     * capital letter sits vertically centered.
     */
    private int textOffset;
    /**
     * Half the shorter side of the view, set in onLayout and used for the circle and to scale the
     * check and the cross.
     */
    private int radius;

    /**
     * Thickness of the ring left visible when subColor differs from mainColor.
     */
    private int borderWidth = ScreenUtils.dpToPx(1.2);
    /**
     * Line width for the check and the cross.
     */
    private int strokeWidth = ScreenUtils.dpToPx(2f);
    private RectF rectF = new RectF();

    private boolean checkMode;
    private boolean roundRect;

    public XLOptionView(Context context) {
        super(context);
        initPaint();
    }

    public XLOptionView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    public XLOptionView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint();
    }


    private void initPaint() {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // The text size is fixed at 20sp and is also what textOffset is measured with.
        paint.setTextSize(ScreenUtils.spToPx(20f));
        paint.setStrokeWidth(strokeWidth);
        Rect bound = new Rect();
        paint.getTextBounds("A", 0, 1, bound);
        textOffset = (int) (bound.height() * 0.5f);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public void setColors(int mainColor, int subColor, int textColor) {
        // Redraws only when at least one color actually changes.
        if (this.mainColor != mainColor || this.subColor != subColor || this.textColor != textColor) {
            this.mainColor = mainColor;
            this.subColor = subColor;
            this.textColor = textColor;
            invalidate();
        }
    }

    public void setRoundRect(boolean roundRect) {
        this.roundRect = roundRect;
    }

    public void setLabelIndex(int index) {
        // Adds the code of 'A' (65), so index 0 gives "A" and 1 gives "B"; this replaces any text
        // set before.
        text = String.valueOf((char) (index + 65));
    }

    /**
     * Null or empty text makes drawContent draw a check or a cross instead.
     */
    public void setText(String text){
        this.text = text;
    }

    public void setCheckMode(boolean checkMode) {
        this.checkMode = checkMode;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        viewWidth = right - left;
        viewHeight = bottom - top;
        // For example, a 100x60 view gives a center at (50, 30) and a radius of 30.
        centerX = viewWidth / 2;
        centerY = viewHeight / 2;
        radius = Math.min(centerX, centerY);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (centerX < 0) {
            return;
        }

        //draw shape
        if (roundRect) {
            drawRoundShape(canvas);
        } else {
            drawCircleShape(canvas);
        }
        //draw content
        drawContent(canvas);
    }

    private void drawCircleShape(Canvas canvas) {
        paint.setColor(mainColor);
        canvas.drawCircle(centerX, centerY, radius, paint);
        // When the colors match, the inner shape is skipped and the fill stays solid with no ring.
        if (subColor != mainColor) {
            paint.setColor(subColor);
            canvas.drawCircle(centerX, centerY, radius - borderWidth, paint);
        }
    }

    private void drawRoundShape(Canvas canvas) {
        paint.setColor(mainColor);
        rectF.set(0, 0, viewWidth, viewHeight);
        canvas.drawRoundRect(rectF, cornerRadius, cornerRadius, paint);
        if (subColor != mainColor) {
            paint.setColor(subColor);
            rectF.set(borderWidth, borderWidth, viewWidth - borderWidth, viewHeight - borderWidth);
            // The inner corner radius shrinks by the border width so the ring stays the same
            // thickness around the corners.
            canvas.drawRoundRect(rectF, cornerRadius - borderWidth, cornerRadius - borderWidth, paint);
        }
    }

    private void drawContent(Canvas canvas){
        // Draw cross or check
        paint.setColor(textColor);
        if (TextUtils.isEmpty(text)) {
            if (checkMode) {
                drawCheck(canvas);
            } else {
                drawCross(canvas);
            }
        } else {
            // Draw text
            canvas.drawText(text, centerX, centerY + textOffset, paint);
        }
    }

    // Draw cross
    private void drawCross(Canvas canvas) {
        // The inset is 68% of the radius; with radius 30 and a 100x60 view it is 20, so the lines
        // run from (20,20) to (80,40) and from (20,40) to (80,20).
        int space = (int) (radius * 0.68f);
        canvas.drawLine(space, space, viewWidth - space, viewHeight - space, paint);
        canvas.drawLine(space, viewHeight - space, viewWidth - space, space, paint);
    }

    // Draw check
    private void drawCheck(Canvas canvas) {
        // The short stroke runs from (0.63·radius, centerY) down to (0.88·radius, 0.62·height).
        float x1 = radius * 0.63f;
        float y1 = centerY;
        float x2 = radius * 0.88f;
        float y2 = viewHeight * 0.62f;
        canvas.drawLine(x1, y1, x2, y2, paint);
        // Draw the longer right stroke
        float s = strokeWidth * 0.4f;
        canvas.drawLine(x2 - s, y2 + s, viewWidth * 0.7f, radius * 0.7f, paint);
    }
}
