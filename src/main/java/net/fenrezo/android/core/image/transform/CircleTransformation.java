/*
 * Crops a Glide bitmap into a circle with a border by passing a square side and a non-negative
 * border width to ImageTools.toCircle. The disk cache key, equals and hashCode all combine the
 * class id with size and borderColor. Two instances with equal values therefore share cached
 * results.
 */
package net.fenrezo.android.core.image.transform;

import android.graphics.Bitmap;
import android.support.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.util.Util;

import java.nio.ByteBuffer;
import java.security.MessageDigest;

import net.fenrezo.android.core.image.ImageTools;

/**
 * 裁成圆形，外圈为 size 像素宽、borderColor 颜色的边
 */
public class CircleTransformation extends BitmapTransformation {
    private static final String TRANSFORMATION_ID
            = "net.fenrezo.android.core.image.transform.CircleTransformation";
    private static final byte[] TRANSFORMATION_ID_BYTES = TRANSFORMATION_ID.getBytes(CHARSET);

    private final int size;
    private final int borderColor;

    public CircleTransformation(int size, int borderColor) {
        this.size = size;
        this.borderColor = borderColor;
    }

    @Override
    protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        // The square side is the smaller target dimension, e.g. a 200x120 target gives a 120x120
        // circle.
        int side = Math.min(outWidth, outHeight);
        // Math.max turns a negative size into 0, so the border width passed on is never below
        // zero.
        return ImageTools.toCircle(toTransform, side, side, Math.max(size, 0), borderColor, pool);
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        messageDigest.update(TRANSFORMATION_ID_BYTES);
        // Eight bytes hold size and then borderColor as big-endian ints, the same two values
        // equals compares.
        messageDigest.update(ByteBuffer.allocate(8).putInt(size).putInt(borderColor).array());
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof CircleTransformation
                && ((CircleTransformation) obj).size == size
                && ((CircleTransformation) obj).borderColor == borderColor;
    }

    @Override
    public int hashCode() {
        // The class id's hash is folded in so another transformation with the same two ints gets a
        // different hash.
        return Util.hashCode(TRANSFORMATION_ID.hashCode(), Util.hashCode(size, borderColor));
    }
}
