/*
 * Scales the image with one uniform factor so that it covers the whole view, then crops it either
 * centered horizontally or anchored to its bottom edge, on top of the rounded-corner drawing of
 * the parent class. Every image setter and every frame change recomputes the shared matrix through
 * applyCenterBottom. The scale type is pinned to MATRIX so that the computed matrix is the one
 * used for drawing.
 */
package net.fenrezo.android.ui.widget.custom;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 带圆角的居中显示，且居底
 */
public class CenterBottomRoundImageView extends RoundCornerImageView {

    /**
     * Reused for every recalculation and reset before each new scale is set.
     */
    private Matrix matrix;

    public CenterBottomRoundImageView(Context context) {
        super(context);
        initMatrix();
    }

    public CenterBottomRoundImageView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initMatrix();
    }

    public CenterBottomRoundImageView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initMatrix();
    }


    private void initMatrix() {
        matrix = new Matrix();
        // Calls the parent setter directly because this class's own setScaleType ignores every
        // value.
        super.setScaleType(ScaleType.MATRIX);
    }

    /**
     * Takes the larger of the width ratio (yScale) and the height ratio (xScale) so no empty band
     * remains. For a 100x200 drawable in a 300x300 view the ratios are 3 and 1.5, so the scale is
     * 3; the scaled image is 600 tall and shifts up by 300 to show its bottom. For a 200x100
     * drawable the scale is also 3; the image is 600 wide and shifts left by 150 to center it.
     */
    private static void applyCenterBottom(ImageView imageView, @NonNull Matrix matrix) {
        if (imageView != null && imageView.getDrawable() != null) {
            int dwidth = imageView.getDrawable().getIntrinsicWidth();
            int dheight = imageView.getDrawable().getIntrinsicHeight();

            int vwidth = imageView.getWidth();
            int vheight = imageView.getHeight();
            // Before layout the view size is zero, so the method returns without touching the
            // matrix; setFrame runs it again once the size is known.
            if (vwidth != 0 && vheight != 0 && dheight != 0 && dwidth != 0) {
                final float yScale = ((float) vwidth) / dwidth;
                final float xScale = ((float) vheight) / dheight;
                matrix.reset();
                float scale = yScale > xScale ? yScale : xScale;
                matrix.setScale(scale, scale, 0, 0);

                // 按高度缩放时水平居中，否则底部对齐
                if (scale == xScale) {
                    // When both ratios are equal this branch runs and the shift is zero.
                    float tx = -(((dwidth * scale) - vwidth) / 2);
                    matrix.postTranslate(tx, 0);
                } else {
                    float ty = -((dheight * scale) - vheight);
                    matrix.postTranslate(0, ty);
                }
                imageView.setImageMatrix(matrix);
            }
        }
    }


    /**
     * Left empty so that outside code cannot replace MATRIX with another scale type.
     */
    @Override
    public void setScaleType(ScaleType scaleType) {

    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        applyCenterBottom(this, matrix);
    }

    @Override
    public void setImageDrawable(@Nullable Drawable drawable) {
        super.setImageDrawable(drawable);
        applyCenterBottom(this, matrix);
    }

    @Override
    public void setImageURI(@Nullable Uri uri) {
        super.setImageURI(uri);
        applyCenterBottom(this, matrix);
    }

    @Override
    public void setImageResource(@DrawableRes int resId) {
        super.setImageResource(resId);
        applyCenterBottom(this, matrix);
    }

    @Override
    protected boolean setFrame(int l, int t, int r, int b) {
        // Size changes arrive here, so the crop is recomputed after the parent has stored the new
        // bounds.
        boolean set = super.setFrame(l, t, r, b);
        applyCenterBottom(this, matrix);
        return set;
    }


}
