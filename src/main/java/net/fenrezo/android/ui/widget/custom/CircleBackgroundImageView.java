/*
 * Draws a filled circle, and optionally a ring around it, behind the image content of an
 * AppCompatImageView. Colors, stroke width and the frame flag are read from the CircleTextView
 * styleable at construction. onSizeChanged derives the center and the two radii, and onDraw paints
 * with one shared Paint before letting the parent draw the image on top. The setters only store
 * values, so a change shows on the next draw.
 */
package net.fenrezo.android.ui.widget.custom;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import net.fenrezo.android.ui.R;


/**
 * 带边框的圆形背景自定义控件
 */
public class CircleBackgroundImageView extends android.support.v7.widget.AppCompatImageView {

    private Paint paint;

    private int frameColor;
    private int circleColor;
    private int outerRadius;
    private int innerRadius;
    private float strokeWidth;
    private boolean hasFrame;
    private int centerX;
    private int centerY;

    public CircleBackgroundImageView(Context context) {
        this(context, null, 0);
    }

    public CircleBackgroundImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleBackgroundImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.CircleTextView);
        // Both colors default to opaque white, and the stroke width defaults to a dimension
        // resource.
        frameColor = typedArray.getColor(R.styleable.CircleTextView_frameColor, 0xffffffff);
        circleColor = typedArray.getColor(R.styleable.CircleTextView_circleColor, 0xffffffff);
        strokeWidth = typedArray.getDimensionPixelSize(R.styleable.CircleTextView_strokeWidth, getResources().getDimensionPixelSize(R.dimen.circle_textView_stroke_width));
        hasFrame = typedArray.getBoolean(R.styleable.CircleTextView_hasFrame, false);

        typedArray.recycle();

        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStrokeWidth(strokeWidth);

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

    public int getCircleColor() {
        return circleColor;
    }

    public void setCircleColor(int circleColor) {
        this.circleColor = circleColor;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        this.centerX = (int) (w * 0.5f);
        this.centerY = (int) (h * 0.5f);
        // Uses the smaller half-side so the circle fits inside the view. For a 100x80 view with a
        // 4px stroke the center is (50,40) and the radius 40, giving a filled circle of radius 36
        // and a ring of radius 38. The stroke is centered on its radius, so the ring spans 36 to
        // 40 and ends at the view edge.
        int radius = (centerX < centerY) ? centerX : centerY;
        this.outerRadius = (int) (radius - strokeWidth);
        this.innerRadius = (int) (radius - strokeWidth * 0.5f);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Style and color are set again on each draw because the ring step leaves the shared Paint
        // in STROKE mode.
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(circleColor);
        canvas.drawCircle(centerX, centerY, outerRadius, paint);
        if (hasFrame) {
            paint.setColor(frameColor);
            paint.setStyle(Paint.Style.STROKE);
            canvas.drawCircle(centerX, centerY, innerRadius, paint);
        }

        // Called last so that the image is drawn over the circle.
        super.onDraw(canvas);
    }
}
