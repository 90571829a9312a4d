/*
 * Draws a full background fill with a filled circle on top whose radius grows from 0 to the
 * diagonal of the bounds over 500 ms. Each bounds change cancels any running animator, then builds
 * and starts a new one. Each animation frame stores the radius and calls invalidateSelf so that
 * draw repaints with it. start, stop and isRunning only act on that animator, so they do nothing
 * before the first bounds change. The circle's centre is fixed at construction and is (0, 0) with
 * the two-argument constructor.
 */
package net.fenrezo.android.common.widget;

import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;

public class CircleRippleDrawable extends Drawable implements Animatable {

    private ValueAnimator rippleAnimator;
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int backgroundColor;
    private int circleColor;

    private int rippleRadius;
    private int centerX;
    private int centerY;

    private int boundsWidth;
    private int boundsHeight;

    /**
     * 水波纹在坐标原点开始
     *
     * @param backgroundColor 背景色
     * @param circleColor     水波纹颜色
     */
    public CircleRippleDrawable(@ColorInt int backgroundColor, @ColorInt int circleColor) {
        this.backgroundColor = backgroundColor;
        this.circleColor = circleColor;
    }

    /**
     * 指定水波纹在某点开始
     *
     * @param backgroundColor 背景色
     * @param circleColor     水波纹颜色
     * @param centerX         水波纹x坐标
     * @param centerY         水波纹y坐标
     */
    public CircleRippleDrawable(@ColorInt int backgroundColor, @ColorInt int circleColor, int centerX, int centerY) {
        this.backgroundColor = backgroundColor;
        this.circleColor = circleColor;
        this.centerX = centerX;
        this.centerY = centerY;
    }

    @Override
    public void draw(@NonNull Canvas canvas) {
        canvas.drawColor(backgroundColor);
        paint.setColor(circleColor);
        canvas.drawCircle(centerX, centerY, rippleRadius, paint);
    }

    @Override
    public void setAlpha(int alpha) {

    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {

    }

    @Override
    public int getOpacity() {
        return 0;
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        boundsWidth = Math.abs(bounds.width());
        boundsHeight = Math.abs(bounds.height());

        // The diagonal is the largest distance between two points of the bounds, so the final
        // circle covers them whenever the centre lies inside; 300 x 400 bounds give sqrt(90000 +
        // 160000) = 500.
        int toRippleRadius = (int)Math.sqrt(boundsWidth * boundsWidth + boundsHeight * boundsHeight);
        if (rippleAnimator != null) {
            // Cancelling first stops the old animator from writing rippleRadius alongside the new
            // one.
            rippleAnimator.cancel();
        }
        rippleAnimator = ValueAnimator.ofInt(0, toRippleRadius);
        rippleAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int r = (int) animation.getAnimatedValue();
                rippleRadius = r;
                invalidateSelf();
            }
        });
        rippleAnimator.setDuration(500);

        start();
    }

    @Override
    public void start() {
        if (rippleAnimator != null) {
            rippleAnimator.start();
        }
    }

    @Override
    public void stop() {
        if (rippleAnimator != null) {
            // end, unlike cancel, jumps to the final value, so the circle is left at full radius.
            rippleAnimator.end();
        }
    }

    @Override
    public boolean isRunning() {
        return rippleAnimator != null && rippleAnimator.isRunning();
    }
}
