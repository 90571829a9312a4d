/*
 * Draws a row of repeated images as a progress bar. One bitmap is tiled across the row, and a
 * second is drawn over it, clipped to the filled fraction. onMeasure sets the view size, scales
 * the bitmaps down when an exact height is smaller than the image, and calls computeLayout for the
 * item count and centring offsets that onDraw uses. Progress changes go through setPercent, either
 * directly or from the timed animator started by animateToPercent.
 */
package net.fenrezo.android.ui.widget.custom;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import net.fenrezo.android.common.tools.BitmapUtils;
import net.fenrezo.android.ui.R;
import net.fenrezo.android.ui.tools.TimedFloatAnimator;

/**
 * <p/>
 * 图片重复形成进度条
 */
public class RepeatImageProgressBar extends View {

    public RepeatImageProgressBar(Context context) {
        this(context, null);
    }

    public RepeatImageProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RepeatImageProgressBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context, attrs);
    }

    private Bitmap foregroundBitmap;
    private Bitmap backgroundBitmap;
    private int viewWidth;
    private int viewHeight;

    private int itemMargin;
    private int itemWidth;
    private int itemHeight;

    private int maxItemCount;
    private int itemCount;
    private int fixItemCount;

    private int offsetX;
    private int offsetY;

    private float percent;
    private float lastPercent;

    private RectF clipRect;

    private TimedFloatAnimator progressAnimator;

    private void initView(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RepeatImageProgressBar);

        // Both drawables are cast to BitmapDrawable below, so these attributes must be bitmap
        // drawables.
        Drawable backgroundDrawable = a.getDrawable(R.styleable.RepeatImageProgressBar_ripb_backgroundImage);
        Drawable foregroundDrawable = a.getDrawable(R.styleable.RepeatImageProgressBar_ripb_foregroundImage);

        itemMargin = (int) a.getDimension(R.styleable.RepeatImageProgressBar_ripb_itemLeftMargin, 0);
        // Without the attribute, at most 10 images fit. A non-zero fixItemCount fixes the count
        // and stops computeLayout from changing it.
        maxItemCount = a.getInt(R.styleable.RepeatImageProgressBar_ripb_maxItemCount, 10);
        fixItemCount = a.getInt(R.styleable.RepeatImageProgressBar_ripb_fixItemCount, 0);
        itemCount = fixItemCount;

        percent = a.getFloat(R.styleable.RepeatImageProgressBar_ripb_percent, 0f);

        a.recycle();

        foregroundBitmap = ((BitmapDrawable) backgroundDrawable).getBitmap();
        backgroundBitmap = ((BitmapDrawable) foregroundDrawable).getBitmap();

        // The clip rect and animator are created only when foregroundBitmap exists, and the item
        // size starts at that bitmap's size. The view sizes read here are normally 0 before
        // layout; onMeasure sets the real values.
        if (foregroundBitmap != null) {

            itemWidth = foregroundBitmap.getWidth();
            itemHeight = foregroundBitmap.getHeight();

            clipRect = new RectF();

            viewWidth = getWidth();
            viewHeight = getHeight();

            progressAnimator = new TimedFloatAnimator() {
                @Override
                protected void onValueChanged(float value) {
                    setPercent(value);
                }
            };
        }
    }

    /**
     * 根据当前尺寸计算图片个数和居中偏移
     */
    private void computeLayout() {
        // Recomputed on each pass unless fixItemCount is set. For example, width 300, item 40
        // and margin 10 give 310 / 50 = 6 items, capped at maxItemCount.
        if (fixItemCount == 0) {
            itemCount = (viewWidth + itemMargin) / (itemWidth + itemMargin);
            itemCount = Math.min(itemCount, maxItemCount);
        }

        // Centres the row. With width 300, six 40px items and margin 10, the row is 290 wide and
        // offsetX is 5.
        offsetX = (viewWidth - itemWidth * itemCount - itemMargin * (itemCount - 1)) / 2;

        // An image taller than the view is drawn from the top rather than shifted up.
        offsetY = (viewHeight - itemHeight) / 2;
        if (offsetY < 0) {
            offsetY = 0;
        }
    }

    private void rescaleBitmaps(int baseWidth, int newWidth, int newHeight) {
        foregroundBitmap = BitmapUtils.scaleBitmapToBounds(foregroundBitmap, baseWidth, newHeight);
        backgroundBitmap = BitmapUtils.scaleBitmapToBounds(backgroundBitmap, baseWidth, newHeight);

        itemWidth = newWidth;
        itemHeight = newHeight;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // A width of 1 or less means no measure pass has set the size yet, so nothing is drawn.
        if (viewWidth <= 1) {
            return;
        }

        int curOffset;

        // draw背景
        canvas.translate(offsetX, offsetY);
        // After the translate to the row's offsets, each image is drawn itemWidth + itemMargin
        // further right. The loop stops early if the bitmap is missing or recycled.
        curOffset = 0;
        for (int i = 0; i < itemCount && foregroundBitmap != null && !foregroundBitmap.isRecycled(); i++) {
            canvas.drawBitmap(foregroundBitmap, curOffset, 0, null);
            curOffset += (itemWidth + itemMargin);
        }

        if (percent <= 0) {
            return;
        }

        // draw剪裁出的东西
        final int realAreaWidth = viewWidth - offsetX * 2;
        // The fill is clipped to the given fraction of the row width. A 290px row at 0.5 clips at
        // 145, so images at 0, 50 and 100 are drawn, and the loop returns once the next offset,
        // 150, passes the clip.
        final int stopOffSet = (int) (realAreaWidth * percent);
        clipRect.set(0, 0, stopOffSet, itemHeight);
        canvas.clipRect(clipRect);

        curOffset = 0;
        for (int i = 0; i < itemCount && backgroundBitmap != null && !backgroundBitmap.isRecycled(); i++) {
            canvas.drawBitmap(backgroundBitmap, curOffset, 0, null);
            curOffset += (itemWidth + itemMargin);
            if (curOffset >= stopOffSet) {
                return;
            }
        }

    }

    /**
     * Clamps the value to 0..1 and redraws through postInvalidate, which may be called off the UI
     * thread.
     */
    public void setPercent(float percent) {
        this.percent = percent;
        if (this.percent < 0) {
            this.percent = 0f;
        }
        if (this.percent > 1) {
            this.percent = 1f;
        }

        postInvalidate();
    }

    /**
     * Animates from the current percent to the target through setPercent. It needs the animator,
     * which exists only when a bitmap was loaded.
     */
    public void animateToPercent(float targetPercent) {
        lastPercent = percent;

        progressAnimator.setCurrent(lastPercent);
        progressAnimator.setTarget(targetPercent);
        progressAnimator.startPeriodic(50, 25);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // When foregroundBitmap is missing, the size from super stands and the layout values stay
        // unset.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        if (foregroundBitmap != null) {
            boolean rescale = false;
            int heightSize;
            int heightMode = MeasureSpec.getMode(heightMeasureSpec);
            // 仅在 EXACTLY 模式下使用指定高度，否则使用图片高度
            if (heightMode == MeasureSpec.EXACTLY && heightMeasureSpec != 0) {
                heightSize = MeasureSpec.getSize(heightMeasureSpec);
                if (itemHeight > heightSize) {
                    rescale = true;
                }
            } else {
                heightSize = itemHeight;
            }

            int rescaledItemWidth = itemWidth;

            // After a rescale, itemHeight equals the exact height, so later measure passes with
            // the same height do not rescale again.
            if (rescale) {
                // 高度不够，rescale
                rescaledItemWidth = BitmapUtils.computeScaledLength(itemHeight, heightSize, itemWidth);
                rescaleBitmaps(itemWidth, rescaledItemWidth, heightSize);
            }

            int widthSize;
            int widthMode = MeasureSpec.getMode(widthMeasureSpec);
            // 仅在 EXACTLY 模式下使用指定宽度，否则按图片个数计算
            if (widthMode == MeasureSpec.EXACTLY && widthMeasureSpec != 0) {
                widthSize = MeasureSpec.getSize(widthMeasureSpec);
            } else {
                // For example, 40px items, margin 10 and the default maxItemCount of 10 give a
                // width of 490px.
                if (fixItemCount > 0) {
                    widthSize = rescaledItemWidth * fixItemCount + itemMargin * (fixItemCount - 1);
                } else {
                    widthSize = rescaledItemWidth * maxItemCount + itemMargin * (maxItemCount - 1);
                }
            }

            // computeLayout and onDraw read these fields, so they are stored before the layout is
            // computed.
            viewWidth = widthSize;
            viewHeight = heightSize;

            computeLayout();

            setMeasuredDimension(widthSize, heightSize);
        }

    }

    public void stopAnimation() {
        // Does nothing when no animator was created.
        if (progressAnimator != null) {
            progressAnimator.stop();
        }
    }
}
