/*
 * Draws a drawable scaled to the view's width, keeping its aspect ratio, and lets the caller
 * scroll it vertically. onSizeChanged records the view size, and translateBy adds to a vertical
 * offset. onDraw scales the image, clamps the offset to the scrollable range and shifts the canvas
 * up by it.
 */
package net.fenrezo.android.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.support.annotation.DrawableRes;
import android.util.AttributeSet;
import android.view.View;

/**
 * 允许滑动的ImageView
 */
public class TranslateImageView extends View {
    private Drawable drawable;
    private float offset = DEFAULT_OFFSET;
    private int imageWidth;
    private int viewHeight;
    private static final int DEFAULT_OFFSET = 0;

    public TranslateImageView(Context context) {
        super(context);
    }

    public TranslateImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TranslateImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        imageWidth = w;
        viewHeight = h;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (hasDrawable()) {
            int previewHeight = getPreviewHeight();
            // Example: a 1080-wide view with a 540x1600 drawable gives a preview height of 3200;
            // with a view height of 1920 the offset is clamped to 0..1280.
            drawable.setBounds(0, 0, imageWidth, previewHeight);
            canvas.save();
            // translateBy may overshoot. The offset is clamped here to at most previewHeight -
            // viewHeight, and to at least 0, and kept clamped.
            offset = Math.min(offset, previewHeight - viewHeight);
            offset = Math.max(offset, 0);
            // The negative translation moves the image up, so a larger offset shows lower parts of
            // it.
            canvas.translate(0, -offset);
            drawable.draw(canvas);
            canvas.restore();
        }
    }

    /**
     * 重置偏移量
     */
    public void resetOffset(){
        // This does not invalidate, so the reset appears on the next draw.
        offset = DEFAULT_OFFSET;
    }

    public void translateBy(float by) {
        // Before the first onSizeChanged the width is 0, and scroll requests are ignored.
        if (!hasDrawable() || imageWidth <= 0) {
            return;
        }
        // When the scaled image fits in the view there is nothing to scroll, so the offset is held
        // at 0.
        if (getPreviewHeight() <= viewHeight) {
            offset = DEFAULT_OFFSET;
        } else {
            offset += by;
            invalidate();
        }
    }

    private int getPreviewHeight() {
        // View width divided by intrinsic width gives the scale, which is applied to the intrinsic
        // height; the int cast truncates.
        return imageWidth == 0 ? 0 : (int) (imageWidth * 1.0f / drawable.getIntrinsicWidth() * drawable.getIntrinsicHeight());
    }

    public void setDrawable(Drawable drawable) {
        this.drawable = drawable;
        invalidate();
    }

    public void setDrawable(@DrawableRes int resId) {
        setDrawable(getContext().getResources().getDrawable(resId));
    }

    private boolean hasDrawable() {
        return drawable != null;
    }
}
