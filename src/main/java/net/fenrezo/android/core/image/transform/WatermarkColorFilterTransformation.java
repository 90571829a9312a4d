/*
 * A Glide bitmap transformation that first draws a watermark bitmap onto the loaded image and then
 * tints the combined result. The Context constructor reads a drawable resource and casts it to
 * BitmapDrawable, so a resource that does not decode to a BitmapDrawable throws
 * ClassCastException. equals, hashCode and updateDiskCacheKey all use the watermark, its position
 * and the filter color. Glide can therefore match equal configurations in its memory and disk
 * caches.
 */
package net.fenrezo.android.core.image.transform;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.annotation.ColorInt;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.util.Util;

import java.nio.ByteBuffer;
import java.security.MessageDigest;

import net.fenrezo.android.core.image.ImageTools;

public class WatermarkColorFilterTransformation  extends BitmapTransformation {
    private static final String TRANSFORMATION_ID
            = "net.fenrezo.android.core.image.transform.WatermarkColorFilterTransformation";
    /**
     * Encoded once with Glide's Key.CHARSET and written first into every disk cache key.
     */
    private static final byte[] TRANSFORMATION_ID_BYTES = TRANSFORMATION_ID.getBytes(CHARSET);

    private int watermarkPosition;
    /**
     * Package-private, unlike the other fields; it is read by equals and the cache key.
     */
    @ColorInt
    int filterColor;
    /**
     * The watermark bitmap is held for as long as this transformation is alive, including while
     * TransformCache refers to it.
     */
    private Bitmap watermark;

    public WatermarkColorFilterTransformation(Context context, @DrawableRes int watermark, int watermarkPosition,@ColorInt int filterColor) {
        this(((BitmapDrawable)context.getResources().getDrawable(watermark)).getBitmap(),watermarkPosition,filterColor);
    }


    public WatermarkColorFilterTransformation(Bitmap watermark, int watermarkPosition, @ColorInt int filterColor) {
        this.watermark = watermark;
        this.watermarkPosition = watermarkPosition;
        this.filterColor=filterColor;
    }

    @Override
    protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        // Composes first and tints second, so the tint also covers the watermark pixels. The pool
        // is passed only to compose.
        return ImageTools.tint(ImageTools.compose(toTransform,this.watermark,outWidth,outHeight,watermarkPosition,pool),filterColor);
    }

    /**
     * Every field compared in equals goes into the disk cache key, each int written as four
     * big-endian bytes, so different watermarks, positions or colors are cached separately.
     */
    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        messageDigest.update(TRANSFORMATION_ID_BYTES);
        // The bitmap contributes its hashCode rather than its pixels, so two watermarks with equal
        // hash codes produce the same bytes here.
        messageDigest.update(ByteBuffer.allocate(4).putInt(watermark.hashCode()).array());
        messageDigest.update(ByteBuffer.allocate(4).putInt(watermarkPosition).array());
        messageDigest.update(ByteBuffer.allocate(4).putInt(filterColor).array());
    }

    @Override
    public boolean equals(Object obj) {
        // True only for another instance of this class whose position, color and watermark bitmap
        // all match; any other transformation type, including WatermarkTransformation, is never
        // equal.
        return obj==this
                ||obj instanceof WatermarkColorFilterTransformation
                &&((WatermarkColorFilterTransformation)obj).watermarkPosition==this.watermarkPosition
                &&((WatermarkColorFilterTransformation) obj).filterColor==this.filterColor
                &&this.watermark.equals(((WatermarkColorFilterTransformation) obj).watermark);

    }

    @Override
    public int hashCode() {
        // Folds the ID hash, the watermark, the position and the color together through nested
        // Util.hashCode calls. Every field compared in equals therefore contributes to the hash.
        return Util.hashCode(TRANSFORMATION_ID.hashCode(),Util.hashCode(watermark,Util.hashCode(watermarkPosition,filterColor)));
    }
}
