/*
 * Draws a row of rounded vertical bars in which the bar at curPos is full height and the rest are
 * shorter and vertically centred, giving a wave look as the tall bar moves. Sizes, count, colour
 * and direction come from XML attributes with dp defaults, and onMeasure sizes the view to fit the
 * bars exactly. An int ValueAnimator can drive it through onAnimationUpdate, which feeds each
 * value to setCurPos. When reverse is false, positions are mirrored so the tall bar runs from the
 * last bar toward the first.
 */
package net.fenrezo.xuelec2.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import net.fenrezo.android.common.tools.ScreenUtils;
import net.fenrezo.xuelec2.R;

/**
 * 波纹View
 */

public class MultiRoundRectWaveView extends View implements ValueAnimator.AnimatorUpdateListener {

    /**
     * View 高度
     */
    private int maxHeight;
    /**
     * 竖线条宽度
     */
    private int barWidth;
    /**
     * 最小形态高度
     */
    private int minHeight;
    /**
     * 竖线条间隔
     */
    private int spacing;
    /**
     * 起始和结束
     */
    private boolean reverse;
    /**
     * 竖线条个数
     */
    private int barCount;
    /**
     * 起始
     */
    private int curPos = 0;
    /**
     * 最大位置
     */
    private int maxPosition;
    /**
     * 边角　弧形
     */
    private int radius;
    private RectF rect;
    private Paint paint;
    private int verticalOffset;

    public MultiRoundRectWaveView(Context context) {
        super(context);
        initAttrs(context, null);
    }

    public MultiRoundRectWaveView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initAttrs(context, attrs);
    }

    public MultiRoundRectWaveView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttrs(context, attrs);
    }

    private void initAttrs(Context context, @Nullable AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.MultiRoundRectWaveView);
        barCount = typedArray.getInt(2, 6);
        barWidth = typedArray.getDimensionPixelSize(6, ScreenUtils.dpToPx(2.0F));
        minHeight = typedArray.getDimensionPixelSize(4, ScreenUtils.dpToPx(7.0F));
        maxHeight = typedArray.getDimensionPixelSize(0, ScreenUtils.dpToPx(12.0F));
        spacing = typedArray.getDimensionPixelSize(3, ScreenUtils.dpToPx(4.0F));
        radius = typedArray.getDimensionPixelSize(5, ScreenUtils.dpToPx(1.0F));
        int barColor = typedArray.getColor(1, Color.WHITE);
        reverse = typedArray.getBoolean(7, true);
        // Offset that centres a short bar within the full height; e.g. maxHeight 24 px and
        // minHeight 14 px give 5, so short bars span 5 to 19.
        verticalOffset = (maxHeight - minHeight) / 2;
        typedArray.recycle();

        maxPosition = barCount - 1;
        rect = new RectF();
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(barColor);

        if (!reverse) {
            // With reverse off, the tall bar starts at the last position, matching how setCurPos
            // mirrors 0.
            curPos = maxPosition;
        }
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        if (getWidth() > 0) {
            int left = 0;
            for (int pos = 0; pos < barCount; pos++) {
                boolean drawAsNormal = pos == curPos;
                // Only the bar at curPos spans 0 to maxHeight; every other bar is minHeight tall,
                // shifted down by verticalOffset.
                int top = drawAsNormal ? 0 : verticalOffset;
                int bottom = drawAsNormal ? maxHeight : top + minHeight;
                int right = left + barWidth;
                rect.set(left, top, right, bottom);
                canvas.drawRoundRect(rect, radius, radius, paint);
                left += barWidth + spacing;
            }
        }
    }

    public void setCurPos(int curPos) {
        this.curPos = curPos;
        // Values above the last index are clamped before mirroring; e.g. with 6 bars and reverse
        // false, 2 becomes 3 and 9 becomes 0.
        if (this.curPos > maxPosition) {
            this.curPos = maxPosition;
        }
        if (!reverse) {
            this.curPos = maxPosition - this.curPos;
        }
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Width is the bars plus the gaps between them; the default 6 bars of 2 dp with 4 dp gaps
        // give 6*2 + 5*4 = 32 dp.
        int measureWidth = barWidth * barCount + spacing * maxPosition;
        int measureHeight = maxHeight;
        setMeasuredDimension(measureWidth, measureHeight);
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        int value = (int) animation.getAnimatedValue();
        setCurPos(value);
    }
}
