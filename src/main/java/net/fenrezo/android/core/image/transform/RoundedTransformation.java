/*
 * Rounds the corners of a Glide bitmap. It draws the source through a BitmapShader into a
 * same-sized pool bitmap, filling only a rounded rectangle inset by margin on every side, so the
 * corners and margin stay transparent. With CornerType.TOP, a plain rectangle is painted over the
 * bottom band to square off the two lower corners. radius, margin and the ordinal of cornerType
 * feed the disk cache key, equals and hashCode.
 */
package net.fenrezo.android.core.image.transform;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.support.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.util.Util;

import java.nio.ByteBuffer;
import java.security.MessageDigest;

/**
 * 圆角：margin 为四周留白，cornerType 决定哪些角变圆
 */
public class RoundedTransformation extends BitmapTransformation {
    private static final String TRANSFORMATION_ID
            = "net.fenrezo.android.core.image.transform.RoundedTransformation";
    private static final byte[] TRANSFORMATION_ID_BYTES = TRANSFORMATION_ID.getBytes(CHARSET);

    public enum CornerType {
        ALL, TOP
    }

    private final int radius;
    private final int margin;
    private final CornerType cornerType;

    public RoundedTransformation(int radius, int margin, CornerType cornerType) {
        this.radius = radius;
        this.margin = margin;
        this.cornerType = cornerType;
    }

    @Override
    protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        int width = toTransform.getWidth();
        int height = toTransform.getHeight();
        Bitmap result = pool.get(width, height, Bitmap.Config.ARGB_8888);
        // Everything outside the rounded rectangle must stay transparent, so the result has to
        // carry alpha.
        result.setHasAlpha(true);
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // The shader paints source pixels at their own coordinates, so the shape cuts the image in
        // place instead of scaling it into the rectangle.
        paint.setShader(new BitmapShader(toTransform, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        float right = width - margin;
        float bottom = height - margin;
        canvas.drawRoundRect(new RectF(margin, margin, right, bottom), radius, radius, paint);
        // Example: height 100, margin 10 and radius 20 give bottom 90, so the extra rectangle
        // covers y 70 to 90 and hides both lower arcs. Math.max keeps its top from rising above
        // margin when radius exceeds the inner height.
        if (cornerType == CornerType.TOP) {
            // 下半部分画成直角
            canvas.drawRect(new RectF(margin, Math.max(margin, bottom - radius), right, bottom), paint);
        }
        return result;
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        messageDigest.update(TRANSFORMATION_ID_BYTES);
        // Twelve bytes hold radius, margin and the corner type's ordinal, so reordering the
        // CornerType constants changes existing cache keys.
        messageDigest.update(ByteBuffer.allocate(12).putInt(radius).putInt(margin).putInt(cornerType.ordinal()).array());
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof RoundedTransformation
                && ((RoundedTransformation) obj).radius == radius
                && ((RoundedTransformation) obj).margin == margin
                && ((RoundedTransformation) obj).cornerType == cornerType;
    }

    @Override
    public int hashCode() {
        return Util.hashCode(TRANSFORMATION_ID.hashCode(), Util.hashCode(radius, Util.hashCode(margin, cornerType.ordinal())));
    }
}
