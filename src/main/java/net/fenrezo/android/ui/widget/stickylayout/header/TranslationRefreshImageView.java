/*
 * ImageView that scales its drawable to cover the view, keeps it centred horizontally and aligns
 * it to the bottom. As the view grows taller, more of the image's top is revealed. The matrix is
 * rebuilt after every measure. scaledHeight records the drawable's height at the view's width,
 * which the refresh header uses to cap the pull.
 */
package net.fenrezo.android.ui.widget.stickylayout.header;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 下拉位移图片，图片保持底部在底部，顶部随着下拉逐渐露出的图片控件
 *
 */
public class TranslationRefreshImageView extends AppCompatImageView {

    private int scaledHeight;
    private Matrix imageMatrix;

    public TranslationRefreshImageView(Context context) {
        super(context);
        init();
    }

    public TranslationRefreshImageView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TranslationRefreshImageView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setScaleType(ImageView.ScaleType.MATRIX);
        imageMatrix = new Matrix();
    }

    /**
     * Translates first, then scales around the bottom-centre point. Example: a 1080x400 view and a
     * 540x400 drawable give scale 2 and scaledHeight 800. Translating by (270, 0) and scaling
     * about (540, 400) maps the drawable to (0,-400)-(1080,400), bottom-aligned and full width.
     * Without a drawable the matrix stays identity and scaledHeight keeps its old value.
     */
    private void updateImageMatrix() {
        imageMatrix.reset();

        Drawable drawable = getDrawable();
        if (drawable != null) {
            float drawableHeight = drawable.getIntrinsicHeight();
            float drawableWidth = drawable.getIntrinsicWidth();
            float measuredHeight = getMeasuredHeight();
            float measuredWidth = getMeasuredWidth();

            // 水平缩放倍数
            float wRatio = measuredWidth / drawableWidth;
            // 垂直缩放倍数
            float hRatio = measuredHeight / drawableHeight;
            scaledHeight = (int) (drawableHeight * wRatio);

            // 取较大的值缩放，保证图片撑满imageView
            float scale = wRatio > hRatio ? wRatio : hRatio;
            // 水平坐标，保持水平居中
            float dx = measuredWidth - drawableWidth;
            // 垂直坐标，底部对齐
            float dy = measuredHeight - drawableHeight;

            imageMatrix.postTranslate(dx / 2, dy);
            imageMatrix.postScale(scale, scale, measuredWidth / 2, measuredHeight);
        }

        setImageMatrix(imageMatrix);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    /**
     * 按比例缩放高度后，图片的理论高度
     */
    public int getMaxImageHeight() {
        return scaledHeight;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        updateImageMatrix();
    }
}
