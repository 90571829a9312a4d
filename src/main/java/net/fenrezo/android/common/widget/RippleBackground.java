/*
 * Draws rings that spread out from the layout's centre behind its children. startRippleAnimation
 * runs an endless linear animator whose value is kept in phase and triggers a redraw. onDraw turns
 * phase into each ring's radius and alpha. Rings show only while the animator exists; stopping or
 * detaching cancels it, and the redraw that follows clears them.
 */
package net.fenrezo.android.common.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.animation.LinearInterpolator;
import android.widget.RelativeLayout;

/**
 * Draws rings that spread out from its centre behind its children while the ripple animation
 * runs, e.g. around a playing audio icon. Each ring starts at the ripple radius and fades out at
 * twice that radius.
 */
public class RippleBackground extends RelativeLayout {
    private static final int RING_COUNT = 3;
    private static final long DURATION = 1800;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float rippleRadius;
    private float phase;
    private ValueAnimator animator;

    public RippleBackground(Context context) {
        this(context, null);
    }

    public RippleBackground(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A layout normally skips onDraw, and without this the rings would never be painted.
        setWillNotDraw(false);
        paint.setColor(0xFFFF8A00);
        // The default radius is 20 dp converted to pixels, e.g. 60 px at density 3.
        rippleRadius = 20 * getResources().getDisplayMetrics().density;
    }

    /**
     * @param radius in pixels
     */
    public void setRippleRadius(int radius) {
        this.rippleRadius = radius;
        invalidate();
    }

    public void startRippleAnimation() {
        // A second start while running is ignored, so only one animator ever writes phase.
        if (animator != null) {
            return;
        }
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(DURATION);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                phase = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    public void stopRippleAnimation() {
        if (animator != null) {
            animator.cancel();
            // Clearing the field makes onDraw skip the rings and lets a later start build a fresh
            // animator.
            animator = null;
        }
        invalidate();
    }

    @Override
    protected void onDetachedFromWindow() {
        stopRippleAnimation();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (animator == null) {
            return;
        }
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        for (int i = 0; i < RING_COUNT; i++) {
            // Rings sit a third of a cycle apart and wrap with % 1: at phase 0.5 they get t = 0.5,
            // 0.833 and 0.167.
            float t = (phase + i / (float) RING_COUNT) % 1f;
            // Alpha falls from 0x80 at t = 0 to 0 at t = 1 while the radius grows from
            // rippleRadius to twice it; at t = 0.5 a ring has alpha 64 and 1.5 times the base
            // radius.
            paint.setAlpha((int) (0x80 * (1f - t)));
            canvas.drawCircle(cx, cy, rippleRadius * (1f + t), paint);
        }
    }
}
