/*
 * Multiplies every pixel of the source by one color. It draws the source onto a same-sized
 * ARGB_8888 bitmap from the Glide pool through a MULTIPLY color filter. The color is the only
 * parameter, so it and the class id alone feed the disk cache key, equals and hashCode.
 */
package net.fenrezo.android.core.image.transform;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.util.Util;

import java.nio.ByteBuffer;
import java.security.MessageDigest;

/**
 * 每个像素与 color 相乘
 */
public class ColorFilterTransformation extends BitmapTransformation {
    private static final String TRANSFORMATION_ID
            = "net.fenrezo.android.core.image.transform.ColorFilterTransformation";
    private static final byte[] TRANSFORMATION_ID_BYTES = TRANSFORMATION_ID.getBytes(CHARSET);

    private final int color;

    public ColorFilterTransformation(@ColorInt int color) {
        this.color = color;
    }

    @Override
    protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        // The result keeps the source's own size; outWidth and outHeight play no part here.
        Bitmap result = pool.get(toTransform.getWidth(), toTransform.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // MULTIPLY scales each channel by the color's channel, e.g. a pixel channel of 200 under a
        // color channel of 128 becomes 200 x 128 / 255, about 100.
        paint.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.MULTIPLY));
        canvas.drawBitmap(toTransform, 0, 0, paint);
        return result;
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        messageDigest.update(TRANSFORMATION_ID_BYTES);
        // Four bytes of the color follow the id, so two different colors never share a cache
        // entry.
        messageDigest.update(ByteBuffer.allocate(4).putInt(color).array());
    }

    @Override
    public boolean equals(Object obj) {
        // The class check comes first, so a null or a different type returns false before the
        // cast.
        return obj instanceof ColorFilterTransformation && ((ColorFilterTransformation) obj).color == color;
    }

    @Override
    public int hashCode() {
        return Util.hashCode(TRANSFORMATION_ID.hashCode(), Util.hashCode(color));
    }
}
