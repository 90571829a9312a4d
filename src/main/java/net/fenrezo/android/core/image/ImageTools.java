/*
 * Bitmap helpers: circular crops with an optional border ring, watermark composition at one of
 * nine anchor positions, and colour tinting or desaturation. The circle and compose paths share
 * createTarget, which reuses a bitmap from a Glide BitmapPool when given one, and toCircle uses
 * createShader to centre-crop the source inside the circle. gravityOffset places a child inside a
 * container and is public for reuse.
 */
package net.fenrezo.android.core.image;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.Shader;
import android.support.annotation.ColorInt;
import android.support.annotation.IntDef;
import android.support.annotation.Nullable;
import android.widget.ImageView;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import net.fenrezo.android.core.ui.AppUtils;

public class ImageTools {

    @IntDef({TOP_LEFT, TOP_CENTER, TOP_RIGHT, CENTER_LEFT, CENTER, CENTER_RIGHT, BOTTOM_LEFT, BOTTOM_CENTER, BOTTOM_RIGHT})
    @Retention(RetentionPolicy.SOURCE)
    public @interface Gravity {
    }

    /**
     * The nine positions number a 3x3 grid row by row, so each value is row * 3 + column;
     * BOTTOM_CENTER is 2 * 3 + 1 = 7.
     */
    public static final int TOP_LEFT = 0; //左上
    public static final int TOP_CENTER = 1; //上中
    public static final int TOP_RIGHT = 2; //右上
    public static final int CENTER_LEFT = 3; //左中
    public static final int CENTER = 4; //中心
    public static final int CENTER_RIGHT = 5; //右中
    public static final int BOTTOM_LEFT = 6; //左下
    public static final int BOTTOM_CENTER = 7; //下中
    public static final int BOTTOM_RIGHT = 8; //右下

    /**
     * Square crop of side size with a one-dp white border ring.
     */
    public static Bitmap toCircle(Bitmap source, int size) {
        return toCircle(source, size, size, AppUtils.dpToPx(1.0F), Color.WHITE, null);
    }

    /**
     * Width and height of 0 keep the source's own size; stroke is the border width in pixels.
     */
    public static Bitmap toCircle(Bitmap source, int stroke, int strokeColor) {
        return toCircle(source, 0, 0, stroke, strokeColor, null);
    }

    /**
     * A null source gives null; a width or height of 0 falls back to the source dimension.
     */
    public static Bitmap toCircle(Bitmap source, int width, int height, int gutter, int gutterColor, @Nullable BitmapPool pool) {
        Bitmap result = null;
        if (source != null) {
            width = width == 0 ? source.getWidth() : width;
            height = height == 0 ? source.getHeight() : height;
            Bitmap target = createTarget(source, width, height, pool);
            if (target != null) {
                Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                Canvas canvas = new Canvas(target);
                // The radius follows the smaller side, so a 100x60 target gives a 30px circle
                // centred at (50,30), in the middle of the target.
                float radius = Math.min(target.getWidth(), target.getHeight()) / 2f;
                float cx = target.getWidth() / 2f;
                float cy = target.getHeight() / 2f;
                //画描边
                if (gutter > 0) {
                    paint.setColor(gutterColor);
                    canvas.drawCircle(cx, cy, radius, paint);
                }
                //画图片
                paint.setShader(createShader(source, width, height));
                canvas.drawCircle(cx, cy, radius - gutter, paint);
                result = target;
            }
        }
        return result;
    }

    public static Bitmap compose(Bitmap source, Bitmap mark, int width, int height) {
        return compose(source, mark, width, height, CENTER, null);
    }

    /**
     * A null source gives null, while mark is used without a null check and must be non-null.
     */
    public static Bitmap compose(Bitmap source, Bitmap mark, int width, int height, @Gravity int gravity, @Nullable BitmapPool pool) {
        Bitmap result = null;
        Bitmap target = createTarget(source, width, height, pool);
        if (target != null) {
            Canvas canvas = new Canvas(target);
            //画原图
            Rect rectSrc = new Rect(0, 0, source.getWidth(), source.getHeight());
            Rect rectDest = new Rect(0, 0, target.getWidth(), target.getHeight());
            // The whole source is stretched onto the target, so a differing aspect ratio is not
            // kept.
            canvas.drawBitmap(source, rectSrc, rectDest, null);
            //画水印
            Point offset = gravityOffset(target.getWidth(), target.getHeight(), mark.getWidth(), mark.getHeight(), gravity);
            canvas.drawBitmap(mark, offset.x, offset.y, null);
            result = target;
        }
        return result;
    }

    /**
     * MULTIPLY darkens each pixel by the colour, so white becomes the colour and black stays
     * black.
     */
    public static Bitmap tint(Bitmap source, @ColorInt int color) {
        Bitmap target = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(target);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.MULTIPLY));
        canvas.drawBitmap(source, 0, 0, paint);
        // The source is recycled here, so callers must not use it after tint returns.
        source.recycle();
        return target;
    }

    public static Bitmap tintGray(Bitmap source) {
        return tint(source, Color.GRAY);
    }

    /**
     * Saturation 0 keeps only luminance; unlike tint, the source is left unrecycled for the caller
     * to manage.
     */
    public static Bitmap toGrayscale(Bitmap source) {
        Bitmap result = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint();
        ColorMatrix colorMatrix = new ColorMatrix();
        colorMatrix.setSaturation(0);
        ColorMatrixColorFilter filter = new ColorMatrixColorFilter(colorMatrix);
        paint.setColorFilter(filter);
        canvas.drawBitmap(source, 0, 0, paint);
        return result;

    }

    /**
     * Filters only the view's drawing, leaving its bitmap untouched; clearing removes any colour
     * filter on the view.
     */
    public static void setGray(ImageView imageView, boolean isGray) {
        if (isGray) {
            imageView.setColorFilter(Color.GRAY, PorterDuff.Mode.MULTIPLY);
        } else {
            imageView.clearColorFilter();
        }
    }

    /**
     * Positions sit in the free space dx by dy, with edge anchors inset by 10% of it: a 100-wide
     * child in a 200-wide container gives x = 10 for left, 50 for centre and 90 for right. A child
     * larger than the container gives negative offsets, and a value outside the nine constants
     * leaves (0, 0).
     */
    public static Point gravityOffset(int containerWidth, int containerHeight, int childWidth, int childHeight, @Gravity int gravity) {
        Point point = new Point();

        int dx = containerWidth - childWidth;
        int dy = containerHeight - childHeight;
        int offsetX = (int) (dx * 0.1f);
        int offsetY = (int) (dy * 0.1f);

        switch (gravity) {
            case TOP_LEFT:
                point.set(offsetX, offsetY);
                break;
            case TOP_CENTER:
                point.set((int) (dx * 0.5f), offsetY);
                break;
            case TOP_RIGHT:
                point.set(dx - offsetX, offsetY);
                break;
            case CENTER_LEFT:
                point.set(offsetX, (int) (dy * 0.5f));
                break;
            case CENTER:
                point.set((int) (dx * 0.5f), (int) (dy * 0.5f));
                break;
            case CENTER_RIGHT:
                point.set(dx - offsetX, (int) (dy * 0.5f));
                break;
            case BOTTOM_LEFT:
                point.set(offsetX, dy - offsetY);
                break;
            case BOTTOM_CENTER:
                point.set((int) (dx * 0.5f), dy - offsetY);
                break;
            case BOTTOM_RIGHT:
                point.set(dx - offsetX, dy - offsetY);
                break;
        }
        return point;
    }

    /**
     * Builds a centre-crop mapping: the source is scaled to cover width by height and the overflow
     * is split evenly between both sides. A 200x100 source into 100x100 scales by 1.0 and shifts
     * left by 50, showing its middle square.
     */
    private static BitmapShader createShader(Bitmap source, int width, int height) {
        float scale;
        float dx = 0, dy = 0;
        int aw = source.getWidth();
        int ah = source.getHeight();
        aw = width == 0 ? aw : width;
        ah = height == 0 ? ah : height;

        // Comparing cross products compares aspect ratios without division; when the source is
        // wider than the target, height decides the scale and the width is centred.
        if (source.getWidth() * ah > aw * source.getHeight()) {
            scale = ah / (float) source.getHeight();
            dx = (aw - source.getWidth() * scale) * 0.5f;
        } else {
            scale = aw / (float) source.getWidth();
            dy = (ah - source.getHeight() * scale) * 0.5f;
        }

        Matrix shaderMatrix = new Matrix();
        shaderMatrix.setScale(scale, scale);
        // Adding 0.5 before the int cast rounds positive shifts to the nearest pixel.
        shaderMatrix.postTranslate((int) (dx + 0.5f), (int) (dy + 0.5f));

        BitmapShader shader = new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        shader.setLocalMatrix(shaderMatrix);
        return shader;
    }

    /**
     * Zero or negative sizes fall back to the source's; a pooled bitmap is preferred, and a fresh
     * ARGB_8888 bitmap is made when there is no pool or it returns null.
     */
    private static Bitmap createTarget(Bitmap source, int width, int height, @Nullable BitmapPool pool) {
        Bitmap result = null;
        if (source != null) {
            width = width <= 0 ? source.getWidth() : width;
            height = height <= 0 ? source.getHeight() : height;

            if (pool != null) {
                result = pool.get(width, height, Bitmap.Config.ARGB_8888);
            }
            if (result == null) {
                result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            }
        }
        return result;
    }
}
