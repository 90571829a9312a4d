/*
 * A Glide bitmap transformation that draws a watermark bitmap onto the loaded image, passing the
 * source, target size, position and pool to ImageTools.compose. The Context constructor reads the
 * resource and casts it to BitmapDrawable, so any other drawable type fails with
 * ClassCastException. The watermark and position together determine equality, the hash and the
 * disk cache key.
 */
package net.fenrezo.android.core.image.transform;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.util.Util;

import java.nio.ByteBuffer;
import java.security.MessageDigest;

import net.fenrezo.android.core.image.ImageTools;

/**
 * Draws a bitmap watermark over the loaded image; instances with an equal watermark bitmap and the
 * same position are interchangeable for caching.
 */
public class WatermarkTransformation  extends BitmapTransformation {
    private static final String TRANSFORMATION_ID
            = "net.fenrezo.android.core.image.transform.WatermarkTransformation";
    /**
     * Encoded once with Glide's Key.CHARSET and written first into every disk cache key.
     */
    private static final byte[] TRANSFORMATION_ID_BYTES = TRANSFORMATION_ID.getBytes(CHARSET);
    private int watermarkPosition;
    /**
     * The watermark bitmap is kept for the lifetime of this instance and reused on every transform
     * call.
     */
    private Bitmap watermark;

    public WatermarkTransformation(Context context, @DrawableRes int watermark, int watermarkPosition) {
        this(((BitmapDrawable)context.getResources().getDrawable(watermark)).getBitmap(),watermarkPosition);
    }

    /**
     * The position argument is stored as given, with no range check.
     */
    public WatermarkTransformation(Bitmap watermark, int position) {
        this.watermark = watermark;
        this.watermarkPosition = position;
    }
    @Override
    protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        // Unlike the combined watermark-and-filter transformation, no tint is applied afterwards,
        // so the composed bitmap is returned as it is.
        return ImageTools.compose(toTransform, this.watermark, outWidth, outHeight, watermarkPosition, pool);
    }


    /**
     * The ID bytes keep this key distinct from the combined watermark-and-filter transformation
     * even when watermark and position match.
     */
    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        messageDigest.update(TRANSFORMATION_ID_BYTES);
        // Each int is written as four big-endian bytes, with the watermark represented by its
        // hashCode rather than its pixel data.
        messageDigest.update(ByteBuffer.allocate(4).putInt(watermark.hashCode()).array());
        messageDigest.update(ByteBuffer.allocate(4).putInt(watermarkPosition).array());
    }

    @Override
    public boolean equals(Object obj) {
        // Requires the same class, an equal position and an equal watermark bitmap.
        return obj==this
                ||obj instanceof WatermarkTransformation
                &&((WatermarkTransformation)obj).watermarkPosition==this.watermarkPosition
                &&this.watermark.equals(((WatermarkTransformation) obj).watermark);

    }

    @Override
    public int hashCode() {
        // Built from the ID hash, the watermark and the position, the same fields that equals
        // compares.
        return Util.hashCode(TRANSFORMATION_ID.hashCode(),Util.hashCode(watermark,watermarkPosition));
    }
}
