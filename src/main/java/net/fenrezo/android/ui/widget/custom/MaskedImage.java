package net.fenrezo.android.ui.widget.custom;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Xfermode;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

/**
 * Subclasses supply the mask shape. Content appears only where the mask has alpha.
 */
public abstract class MaskedImage extends AppCompatImageView {
    /**
     * DST_IN keeps the content already drawn in the layer only where the mask pixels are opaque.
     */
    private static final Xfermode XFERMODE = new PorterDuffXfermode(PorterDuff.Mode
            .DST_IN);

    // We'll draw the content as one layer, and the mask (bitmap) as the second layer.
    private Paint paint;
    private Bitmap maskBitmap;

    public MaskedImage(Context context) {
        super(context);
    }

    public MaskedImage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MaskedImage(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Drawable drawable = getDrawable();
        if (drawable == null) {
            return;
        }

        try {
            // Created lazily and reused on every draw. Filtering is off so mask edges are not
            // smoothed.
            if (paint == null) {
                paint = new Paint();
                paint.setFilterBitmap(false);
                paint.setXfermode(XFERMODE);
            }

            // Reset the layer to Porter-Duff "clear" (0, 0, 0, 0):
            int save = canvas.saveLayer(0, 0, getWidth(), getHeight(), null, Canvas
                    .MATRIX_SAVE_FLAG | Canvas.CLIP_SAVE_FLAG | Canvas.HAS_ALPHA_LAYER_SAVE_FLAG |
                    Canvas.FULL_COLOR_LAYER_SAVE_FLAG | Canvas.CLIP_TO_LAYER_SAVE_FLAG);

            int w = getWidth();
            int h = getHeight();
            int paddingLeft = getPaddingLeft();
            int paddingTop = getPaddingTop();
            drawable.setBounds(paddingLeft, paddingTop, w - getPaddingRight(), h - getPaddingBottom());

            // Draw the content inside the padded bounds.
            drawable.draw(canvas);

            // Draw the mask over it using Porter-Duff "dst-in" so that only the intersecting
            // parts of the content and mask are shown.
            if (maskBitmap == null || maskBitmap.isRecycled()) {
                // The mask is created once and reused. A new one is made only when it is missing
                // or recycled, not when the view size changes.
                maskBitmap = createMask();
            }

            // Drawn at the padding offset so the mask lines up with the padded content bounds.
            canvas.drawBitmap(maskBitmap, paddingLeft, paddingTop, paint);

            // Composite the masked layer back onto the canvas.
            canvas.restoreToCount(save);
        } catch (Exception e) {
            // Ensure we don't crash in onDraw(), whatever happens; skip rendering the image instead.
        }
    }

    /**
     * @return the mask Bitmap, drawn over the content with DST_IN.
     */
    public abstract Bitmap createMask();
}
