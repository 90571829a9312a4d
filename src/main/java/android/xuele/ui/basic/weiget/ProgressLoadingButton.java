/*
 * Draws a rounded button whose face depends on one flag. Idle, it shows the normal text; loading,
 * it shows the loading text over a translucent bar that grows from the left edge. startLoading
 * creates a looping linear animator whose updates write progress and redraw, and stopLoading
 * cancels that animator, drops it and zeroes progress. Window detach and attach pause and resume
 * the animator, and onDraw reads loading, progress and the two texts on every frame.
 */
package android.xuele.ui.basic.weiget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.fenrezo.ui.basic.ResourceIds;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

/**
 * A rounded button that shows its normal text, or while loading its loading text over a progress
 * sweep that runs from left to right and starts again until {@link #stopLoading()}.
 */
public class ProgressLoadingButton extends View {

    private final Paint backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint foregroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Reused by onDraw for both the full background and the progress bar, so a frame allocates no
     * rectangle.
     */
    private final RectF rect = new RectF();

    private int animDuration;
    private int defaultBackgroundColor;
    private float cornerRadius;
    private String normalText;
    private String loadingText;

    private boolean loading;
    /**
     * Fraction of the sweep, 0 to 1, written by the animator and multiplied by the width in
     * onDraw.
     */
    private float progress;
    /**
     * Non-null only between startLoading and stopLoading; detach cancels it but keeps it, so
     * attach can start it again.
     */
    private ValueAnimator animator;

    public ProgressLoadingButton(Context context) {
        this(context, null);
    }

    public ProgressLoadingButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ProgressLoadingButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Attributes missing from the XML fall back to the defaults given below, such as a 1500 ms
        // sweep.
        TypedArray a = context.obtainStyledAttributes(attrs, ResourceIds.ProgressLoadingButtonStyleable.ProgressLoadingButton);
        animDuration = a.getInt(ResourceIds.ProgressLoadingButtonStyleable.ProgressLoadingButton_plb_anim_duration, 1500);
        defaultBackgroundColor = a.getColor(ResourceIds.ProgressLoadingButtonStyleable.ProgressLoadingButton_plb_backgroundColor, 0xFFFF8A00);
        foregroundPaint.setColor(a.getColor(ResourceIds.ProgressLoadingButtonStyleable.ProgressLoadingButton_plb_foregroundColor, 0x33FFFFFF));
        loadingText = a.getString(ResourceIds.ProgressLoadingButtonStyleable.ProgressLoadingButton_plb_loadingText);
        normalText = a.getString(ResourceIds.ProgressLoadingButtonStyleable.ProgressLoadingButton_plb_normalText);
        textPaint.setColor(a.getColor(ResourceIds.ProgressLoadingButtonStyleable.ProgressLoadingButton_plb_normalTextColor, 0xFFFFFFFF));
        cornerRadius = a.getDimension(ResourceIds.ProgressLoadingButtonStyleable.ProgressLoadingButton_plb_roundRect_corner,
                getResources().getDimension(ResourceIds.Dimens.plb_default_round_corner));
        textPaint.setTextSize(a.getDimension(ResourceIds.ProgressLoadingButtonStyleable.ProgressLoadingButton_plb_text_size,
                getResources().getDimension(ResourceIds.Dimens.plb_default_text_size)));
        // Every value is read before recycling, since the typed array may not be used after this.
        a.recycle();
        // Centre alignment makes the x given to drawText the middle of the text, which is why
        // onDraw passes half the width.
        textPaint.setTextAlign(Paint.Align.CENTER);
        // The copy is taken only here, so a later setNormalText does not change the loading text.
        if (loadingText == null) {
            loadingText = normalText;
        }
    }

    public void setNormalText(String normalText) {
        this.normalText = normalText;
        invalidate();
    }

    public void setDefaultBackgroundColor(int color) {
        this.defaultBackgroundColor = color;
        invalidate();
    }

    public boolean isLoading() {
        return loading;
    }

    public void startLoading() {
        // Without this return, a second call while loading would replace the running animator and
        // start another.
        if (loading) {
            return;
        }
        loading = true;
        // Disabled while loading, so clicks are ignored until stopLoading enables the view again.
        setEnabled(false);
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(animDuration);
        animator.setInterpolator(new LinearInterpolator());
        // Each pass runs from 0 to 1 and restarts at 0, so the bar fills, empties at once and
        // fills again.
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                progress = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
        invalidate();
    }

    public void stopLoading() {
        loading = false;
        progress = 0;
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
        setEnabled(true);
        invalidate();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // isStarted is false after the detach cancel, so a button that is still loading resumes
        // its sweep from the start.
        if (loading && animator != null && !animator.isStarted()) {
            animator.start();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (animator != null) {
            animator.cancel();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        rect.set(0, 0, getWidth(), getHeight());
        backgroundPaint.setColor(defaultBackgroundColor);
        canvas.drawRoundRect(rect, cornerRadius, cornerRadius, backgroundPaint);
        if (loading) {
            // Bar width scales with progress: on a 300 px wide button at progress 0.5 it ends at
            // 150 px, with the same corner radius as the background.
            rect.set(0, 0, getWidth() * progress, getHeight());
            canvas.drawRoundRect(rect, cornerRadius, cornerRadius, foregroundPaint);
        }
        String text = loading ? loadingText : normalText;
        if (!TextUtils.isEmpty(text)) {
            Paint.FontMetrics metrics = textPaint.getFontMetrics();
            // Centres the glyphs vertically; ascent is negative, so with height 100, ascent -30
            // and descent 8 the baseline is 50 - (-22)/2 = 61.
            float baseline = getHeight() / 2f - (metrics.ascent + metrics.descent) / 2f;
            canvas.drawText(text, getWidth() / 2f, baseline, textPaint);
        }
    }
}
