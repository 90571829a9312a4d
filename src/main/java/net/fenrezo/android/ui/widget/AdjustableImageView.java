/*
 * Shows one of three images in place of a single drawable, according to a load state: a loading
 * placeholder, an error placeholder, or a loaded image handed in by the caller. The caller sets
 * the loaded image first, then calls showLoading, showSuccess or showError. Each of these copies
 * the chosen image's bounds onto this drawable and invalidates it. draw then delegates to the
 * image that selectDrawable picks.
 */
package net.fenrezo.android.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import net.fenrezo.android.common.tools.ScreenUtils;
import net.fenrezo.android.ui.R;
import net.fenrezo.android.ui.magictext.MagicTextUtils;

public class AdjustableImageView extends BitmapDrawable {

    private enum LoadState {
        None, Loading, Success, Failed
    }

    private Drawable loadedDrawable;

    private Drawable loadingDrawable;

    private Drawable errorDrawable;

    private LoadState state = LoadState.None;

    public boolean isFailed() {
        return state == LoadState.Failed;
    }

    public AdjustableImageView(Context context) {
        loadingDrawable = context.getResources().getDrawable(R.mipmap.magic_text_image_loading);
        errorDrawable = context.getResources().getDrawable(R.mipmap.magic_text_image_error);

        // Both placeholders get the same fixed bounds, so switching between loading and error
        // keeps this drawable's size.
        loadingDrawable.setBounds(0, 0, MagicTextUtils.LARGE_SIZE, MagicTextUtils.MEDIUM_SIZE);
        errorDrawable.setBounds(0, 0, MagicTextUtils.LARGE_SIZE, MagicTextUtils.MEDIUM_SIZE);
    }

    @Override
    public void draw(Canvas canvas) {
        selectDrawable().draw(canvas);
    }

    private Drawable selectDrawable() {
        Drawable drawable = null;
        switch (state) {
            case Failed:
                drawable = errorDrawable;
                break;
            case Loading:
                drawable = loadingDrawable;
                break;
            case Success:
                drawable = loadedDrawable;
                break;
            default:
                break;
        }
        // The error image is the fallback both for the None state and for Success with no loaded
        // image, so draw never receives null.
        return drawable == null ? errorDrawable : drawable;
    }

    public void showError() {
        state = LoadState.Failed;
        setBounds(errorDrawable.getBounds());
        invalidateSelf();
    }

    public void showSuccess() {
        state = LoadState.Success;
        if (loadedDrawable != null) {
            setBounds(loadedDrawable.getBounds());
        }
        invalidateSelf();
    }

    public void showLoading() {
        state = LoadState.Loading;
        setBounds(loadingDrawable.getBounds());
        invalidateSelf();
    }

    public void setLoadedDrawable(Drawable loadedDrawable) {
        this.loadedDrawable = loadedDrawable;
    }


    public void setScaledDrawable(Drawable drawable, int width){
        // Each side is the intrinsic size times ScreenUtils.getDensity() plus 0.5, so the int
        // casts below round to nearest. Example: a 200x100 image with factor 2 gives 400.5x200.5;
        // with width 300 the ratio is 1.335 and the height becomes 150.2, giving bounds 300x150.
        float measuredWidth = drawable.getIntrinsicWidth() * ScreenUtils.getDensity() + 0.5f;
        float measuredHeight = drawable.getIntrinsicHeight() * ScreenUtils.getDensity() + 0.5f;
        // Only images wider than the limit are shrunk, keeping their aspect ratio.
        if (measuredWidth>width) {
            float ratio = measuredWidth / width;
            measuredWidth = width;
            measuredHeight = measuredHeight / ratio;
        }
        drawable.setBounds(new Rect(0, 0, (int)measuredWidth, (int) measuredHeight));
        setLoadedDrawable(drawable);
    }

    public void scaleLoaded(int width){
        // Scaling starts from the intrinsic size, not the current bounds, so repeated calls with
        // the same width give the same bounds.
        if (loadedDrawable!=null){
            setScaledDrawable(loadedDrawable,width);
        }
    }
}
