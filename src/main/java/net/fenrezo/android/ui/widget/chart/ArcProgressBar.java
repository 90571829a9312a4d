/*
 * Draws a 270-degree gauge: first a full background arc in the total color, then a progress arc
 * over it whose sweep follows an animated value. setProgress and setMax both multiply their input
 * by MAX_PROGRESS. The integer animation therefore moves in steps a hundred times finer than the
 * caller's units, while the progress ratio stays the same. onMeasure sizes the arc's bounding
 * square, and draw centers that square in the view.
 */
package net.fenrezo.android.ui.widget.chart;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import net.fenrezo.android.common.tools.ScreenUtils;

/**
 * 扇形进度条
 */
public class ArcProgressBar extends View {
    public static final int MAX_PROGRESS = 100;

    private RectF arcRect;
    private Paint progressPaint;
    private Paint totalPaint;
    private ValueAnimator progressAnimator;

    private int viewWidth;
    private int viewHeight;
    private int strokeWidth;

    private int currentProgress = 0; // 当前进度值，为实际进度的100倍
    /**
     * Kept in the same hundred-times scale as currentProgress; setMax(10) stores 1000.
     */
    private int maxProgress = MAX_PROGRESS;

    public ArcProgressBar(Context context) {
        this(context, null);
    }

    public ArcProgressBar(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ArcProgressBar(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initPaints();
    }

    private void initPaints() {
        strokeWidth = ScreenUtils.dpToPx(24.0F);

        progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        progressPaint.setColor(0xFFC1FEDB);
        progressPaint.setStrokeWidth(strokeWidth);
        progressPaint.setStrokeCap(Paint.Cap.ROUND);
        progressPaint.setStyle(Paint.Style.STROKE);

        totalPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        totalPaint.setColor(0xFFFECB73);
        totalPaint.setStrokeCap(Paint.Cap.ROUND);
        totalPaint.setStrokeWidth(strokeWidth);
        totalPaint.setStyle(Paint.Style.STROKE);

        arcRect = new RectF();
    }

    public void setTotalColor(int color) {
        totalPaint.setColor(color);
    }

    public void setProgress(int progress) {
        // Cancelling stops the old listener from writing currentProgress. The new animation then
        // starts from wherever the old one stopped, so rapid calls glide instead of jumping.
        if (progressAnimator != null) {
            progressAnimator.cancel();
        }
        progressAnimator = ValueAnimator.ofInt(currentProgress, progress * MAX_PROGRESS).setDuration(500);

        progressAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                currentProgress = (int) animation.getAnimatedValue();
                invalidate();
            }
        });
        progressAnimator.start();
    }


    public void setMax(int max) {
        maxProgress = max * MAX_PROGRESS;
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        canvas.save();
        // Centers the arc square in the view. Example: a 300x200 view with a 48px stroke gives a
        // 152px square, shifted by 74 and 24. The 24 is half the stroke, so the round-capped
        // stroke, which straddles the square's edge, stays inside the view.
        canvas.translate((viewWidth - arcRect.width()) / 2, (viewHeight - arcRect.height()) / 2);
        // Canvas angles run clockwise from 3 o'clock, so 135 starts at the lower left and 270
        // degrees later ends at the lower right, leaving the gap at the bottom.
        canvas.drawArc(arcRect, 135, 270, false, totalPaint);
        // The sweep is the progress fraction of 270 degrees. With setMax(10) and setProgress(4)
        // the animation ends at 400 of 1000, giving 108 degrees.
        canvas.drawArc(arcRect, 135, currentProgress * 270.0F / maxProgress, false, progressPaint);
        canvas.restore();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        viewHeight = getMeasuredHeight();
        viewWidth = getMeasuredWidth();

        // Half the stroke lies outside the square on each side, so taking one full stroke width
        // off the shorter side keeps both halves inside the view.
        int offset = strokeWidth;
        int width = (viewHeight > viewWidth) ? viewWidth : viewHeight;
        arcRect.set(0, 0, width - offset, width - offset);
    }
}
