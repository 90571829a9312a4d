/*
 * Decodes, rotates, scales, compresses and saves Android bitmaps, and fits them into ImageViews.
 * The decode paths first read only the image bounds, pick a sample size, and then decode the
 * pixels. Several decode, scale and save helpers catch OutOfMemoryError, log it, request GC and
 * call themselves again with smaller dimensions or lower quality until a floor is reached.
 * compressImageFile goes through the nested CompressHolder, whose default compressor reads EXIF
 * rotation and bounds, picks target dimensions and a KB limit from aspect ratio and long side,
 * then decodes, rotates and hands off to saveBitmapLimited.
 */
package net.fenrezo.android.common.tools;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.support.annotation.NonNull;
import android.support.annotation.RawRes;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import net.fenrezo.android.common.file.FileTypes;
import net.fenrezo.android.common.file.FileUtils;
import net.fenrezo.android.core.util.DirUtils;
import net.fenrezo.android.core.util.XLErrorHandler;

/**
 * 图片工具类
 */

public class BitmapUtils {

    /**
     * Quality drop per out-of-memory retry in saveBitmap and compressToLimit; a retry happens only
     * while quality is above 50, so attempts run at 100, 85, 70, 55 and 40.
     */
    public static final int QUALITY_STEP = 15;
    private static final int MAX_SIZE = 4096;
    /**
     * Each out-of-memory retry multiplies the requested dimensions and startScale by this; a retry
     * happens only while startScale is above 0.5, so scales run 1.0, 0.8, 0.64, 0.512, 0.4096,
     * giving at most four retries.
     */
    private static final float SCALE_FACTOR = 0.8f;//图片缩小倍数

    /**
     * 解码res 返回bitmap
     *
     * @param context 上下文
     * @param resId   res id
     * @return res bitmap
     */
    public static Bitmap decodeRawResource(Context context, @RawRes int resId) {
        // Default options mean no sampling, so the resource is decoded at its full stored size.
        BitmapFactory.Options opt = new BitmapFactory.Options();
        InputStream is = context.getResources().openRawResource(resId);
        try {
            return BitmapFactory.decodeStream(is, null, opt);
        } finally {
            // The stream is closed whether decodeStream returns a bitmap, returns null for
            // non-image data, or throws.
            IoUtils.closeQuietly(is);
        }
    }

    /**
     * 解码图片文件 返回bitmap
     *
     * @param path      文件路径
     * @param maxWidth  最大宽度
     * @param maxHeight 最大高度
     * @return 图片文件对象的bitmap
     */
    public static Bitmap decodeOrientedFile(String path, int maxWidth, int maxHeight) {
        // Orientation is read from EXIF separately because decoded pixels carry none; an
        // unreadable file or a missing tag yields 0, which rotateBitmap passes through unchanged.
        int rotate = readExifRotation(path);
        Bitmap bitmap = decodeFileScaled(new File(path), maxWidth, maxHeight);

        return rotateBitmap(bitmap, rotate);
    }

    /**
     * 旋转bitmap
     *
     * @param bitmap  将要旋转的bitmap
     * @param degrees 旋转角度
     */
    public static Bitmap rotateBitmap(Bitmap bitmap, float degrees) {
        // A null bitmap, or a zero angle, returns the same reference rather than a new bitmap.
        if (bitmap == null || degrees == 0) {
            return bitmap;
        }

        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        // For 90 or 270 degrees the new bitmap has width and height swapped; the source bitmap is
        // left as is and is not recycled.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, false);
    }

    /**
     * 获取压缩的图片格式
     *
     * @param path 文件路径
     * @return 图片格式 PNG 或 JPEG
     */
    public static Bitmap.CompressFormat getCompressFormat(String path) {
        // A null or empty path falls back to PNG.
        if (TextUtils.isEmpty(path)) {
            return Bitmap.CompressFormat.PNG;
        }

        String extension = FileTypes.getExtension(path);
        // Only a png extension selects PNG; every other extension, including none, selects JPEG.
        return FileUtils.isSameExtension(extension, "png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
    }


    /**
     * 保存bitmap
     *
     * @param path
     * @param bitmap
     */
    public static void saveAsJpeg(String path, Bitmap bitmap) {
        saveBitmap(path, bitmap, 100, Bitmap.CompressFormat.JPEG);
    }

    /**
     * 保存bitmap
     *
     * @param path
     * @param bitmap
     */
    public static void saveAsPng(String path, Bitmap bitmap) {
        saveBitmap(path, bitmap, 100, Bitmap.CompressFormat.PNG);
    }

    /**
     * 保存bitmap 到单一路径
     *
     * @param path           路径
     * @param bitmap
     * @param quality        质量
     * @param compressFormat
     */
    public static void saveBitmap(String path, Bitmap bitmap, int quality, Bitmap.CompressFormat compressFormat) {
        // A null bitmap is silently ignored, so nothing is written.
        if (bitmap == null) {
            return;
        }

        BufferedOutputStream bos = null;
        try {
            // Parent directories and the file are created before the stream is opened on the path.
            DirUtils.ensureParentDir(path);
            createFileIfAbsent(path);

            FileOutputStream fos = new FileOutputStream(path);
            bos = new BufferedOutputStream(fos);
            bitmap.compress(compressFormat, quality, bos);
            bos.flush();
        } catch (IOException e) {
            XLErrorHandler.errMsg(e);
        } catch (OutOfMemoryError e) {
            XLErrorHandler.errMsg(e);
            System.gc();

            // Out-of-memory retries lower quality by QUALITY_STEP and reopen the same path, which
            // truncates whatever the failed attempt wrote.
            if (quality > 50) {
                saveBitmap(path, bitmap, quality - QUALITY_STEP, compressFormat);
            }
        } finally {
            IoUtils.closeQuietly(bos);
        }
    }

    /**
     * 图片压缩限制大小 保存路径
     *
     * @param path
     * @param bitmap
     * @param compressFormat
     * @param limitKBs       限制大小
     * @return 保存文件
     */
    public static File saveBitmapLimited(String path, Bitmap bitmap, Bitmap.CompressFormat compressFormat, long limitKBs) {
        return compressToLimit(path, bitmap, compressFormat, limitKBs, 100);
    }

    /**
     * 压缩到指定大小 返回文件
     *
     * @param path
     * @param bitmap
     * @param compressFormat
     * @param limitKBs
     * @param quality
     * @return
     */
    private static File compressToLimit(String path, Bitmap bitmap, Bitmap.CompressFormat compressFormat, long limitKBs, int quality) {
        // Parent directories are created up front so the later FileOutputStream can open the path.
        File compressFile = new File(path);
        if (null != compressFile.getParentFile()) {
            compressFile.getParentFile().mkdirs();
        }

        // getByteCount is the in-memory pixel size, not the encoded size; a 100x100 ARGB_8888
        // bitmap is 40000 bytes, so with a 60 KB limit (61440 bytes) it is saved at quality 100
        // without any size loop.
        int bitmapSize = bitmap.getByteCount();
        // Converts KB to bytes; a zero or negative limit becomes the bitmap's own byte count,
        // which makes the next check pass and saves at full quality.
        limitKBs *= 1024;
        limitKBs = limitKBs > 0 ? limitKBs : bitmapSize;

        if (bitmapSize <= limitKBs) {
            saveBitmap(path, bitmap, 100, compressFormat);
            return compressFile;
        }

        boolean retry = false;
        boolean saved = false;
        ByteArrayOutputStream baos = null;
        BufferedOutputStream bos = null;
        try {
            baos = new ByteArrayOutputStream();
            // The first encode uses the requested quality; it goes to memory so its size can be
            // measured before anything is written.
            bitmap.compress(compressFormat, quality, baos);
            int currentQuality = quality;
            // Each pass re-encodes 6 quality points lower while the output is over the limit; from
            // 100 the sequence is 100, 94, …, 10, 4, so 4 is the floor and the last encoding is
            // written even if still too large.
            while (baos.size() > limitKBs && currentQuality > 6) {
                baos.reset();
                currentQuality -= 6;
                bitmap.compress(compressFormat, currentQuality, baos);
            }

            // The file is only opened after the loop, so an encoding failure leaves the path
            // untouched and saved false, which yields a null return.
            bos = new BufferedOutputStream(new FileOutputStream(path));
            baos.writeTo(bos);
            bos.flush();
            saved = true;
        } catch (IOException e) {
            XLErrorHandler.errMsg(e);
        } catch (OutOfMemoryError e) {
            XLErrorHandler.errMsg(e);
            // Retry is decided here but run after finally, so both streams are closed and GC
            // requested before the recursive attempt.
            if (quality > 50) {
                retry = true;
            }
        } finally {
            IoUtils.closeQuietly(bos);
            IoUtils.closeQuietly(baos);
            System.gc();
        }

        if (retry) {
            // limitKBs now holds bytes, so dividing by 1024 restores KB for the recursive call,
            // which multiplies it again.
            return compressToLimit(path, bitmap, compressFormat, limitKBs / 1024, quality - QUALITY_STEP);
        }
        return saved ? compressFile : null;
    }


    /**
     * 返回图片文件的bitmap
     *
     * @param file
     * @return
     */
    public static Bitmap decodeFile(File file) {
        // Zero width and height make decodeFileWithRetry use the image's own bounds, which gives a
        // sample size of 1.
        return decodeFileWithConfig(file, 0, 0, Bitmap.Config.ARGB_8888);
    }

    /**
     * @param file
     * @param maxWidth
     * @param maxHeight
     * @return
     */
    public static Bitmap decodeFileScaled(File file, int maxWidth, int maxHeight) {
        // A zero for one side derives it from the other using the source aspect ratio; both zero
        // decodes at full size.
        return decodeFileWithConfig(file, maxWidth, maxHeight, Bitmap.Config.ARGB_8888);
    }

    private static Bitmap decodeFileWithConfig(File file, int maxWidth, int maxHeight, Bitmap.Config config) {
        return decodeFileWithRetry(file, maxWidth, maxHeight, config, 1.0f);
    }

    /**
     * 读取图片文件，内存不足时按 SCALE_FACTOR 缩小尺寸后重试，直到 startScale 不大于 0.5.
     *
     * @param file
     * @param maxWidth
     * @param maxHeight
     * @param config
     * @param startScale 当前读取尺寸相对最初请求尺寸的比例
     * @return
     */
    private static Bitmap decodeFileWithRetry(File file, int maxWidth, int maxHeight, Bitmap.Config config, float startScale) {
        try {
            // A null or missing file skips decoding and falls through to return null.
            if (file != null && file.exists()) {
                BitmapFactory.Options options = new BitmapFactory.Options();
                // Bounds-only decode fills outWidth and outHeight without allocating pixels.
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(file.getPath(), options);
                if (maxWidth == 0 && maxHeight == 0) {
                    maxWidth = options.outWidth;
                    maxHeight = options.outHeight;
                } else {
                    if (maxWidth == 0) {
                        // Example: a 4000x3000 source with maxHeight 600 and maxWidth 0 gives
                        // maxWidth 4000*600/3000 = 800.
                        maxWidth = (options.outWidth * maxHeight) / options.outHeight;
                    } else if (maxHeight == 0) {
                        maxHeight = (options.outHeight * maxWidth) / options.outWidth;
                    }
                }
                // Example for 4000x3000 into 800x600: lowerBound is ceil(sqrt(12000000/480000)) =
                // 5, upperBound is min(4000/600, 3000/600) floored = 5, so 5 is chosen and rounded
                // to 8, decoding at 500x375.
                options.inSampleSize = computeSampleSizePow2(options, Math.min(maxWidth, maxHeight), maxWidth * maxHeight);
                options.inJustDecodeBounds = false;
                options.inPreferredConfig = config;
                return BitmapFactory.decodeFile(file.getPath(), options);
            }
        } catch (Exception e) {
            // Any exception is logged and turned into a null result.
            XLErrorHandler.errMsg(e);
        } catch (OutOfMemoryError e) {
            XLErrorHandler.errMsg(e);
            System.gc();
            // maxWidth and maxHeight were already filled in above, so a retry after a zero-size
            // request shrinks the real image bounds by SCALE_FACTOR.
            if (startScale > 0.5f) {
                return decodeFileWithRetry(file, (int) (maxWidth * SCALE_FACTOR), (int) (maxHeight * SCALE_FACTOR), config, startScale * SCALE_FACTOR);
            }
        }
        return null;
    }


    /**
     * 压缩图片文件 返回压缩文件
     *
     * @param oldPath 被压缩的图片路径
     * @param newPath 保存路径
     * @return 保存后的文件
     */
    public static File compressImageFile(String oldPath, String newPath) {
        // Null means the source was missing or the limited save did not complete.
        File compressedFile = CompressHolder.compress(oldPath, newPath);
        if (compressedFile == null) {
            return null;
        }
        // The compressor hands back the source file when it decides not to compress. The source is
        // then copied so the result is always at newPath. Null is returned when the source
        // does not exist or the compressed file cannot be written.
        if (FileUtils.isSameFile(compressedFile.getPath(), oldPath)) {
            FileUtils.copyFile(oldPath, newPath);
            return new File(newPath);
        } else {
            return compressedFile;
        }
    }

    /**
     * 压缩图片 后返回bitmap
     *
     * @param oldPath 原路径
     * @param width   宽
     * @param height  高
     * @return
     */
    private static Bitmap decodeSampledFile(String oldPath, int width, int height) {
        return decodeSampledFileWithRetry(oldPath, width, height, 1.0f);
    }

    /**
     * 读取图片文件<b>压缩到宽高固定的尺寸</b>
     * 当内存不够的情况下，会将图片尺寸按 SCALE_FACTOR 缩小后重试，直到 startScale 不大于 0.5
     *
     * @param oldPath
     * @param width
     * @param height
     * @param startScale 当前读取尺寸相对最初请求尺寸的比例
     * @return
     */
    private static Bitmap decodeSampledFileWithRetry(String oldPath, int width, int height, float startScale) {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // Bounds-only pass; outWidth and outHeight keep the full source size for the ratio step
        // below.
        BitmapFactory.decodeFile(oldPath, options);
        final int sHeight = options.outHeight;
        final int sWidth = options.outWidth;
        int inSampleSize = 1;
        // Doubles the sample while both halved sides, divided by it, still exceed the target; a
        // source that fits in both sides keeps 1.
        if (sHeight > height || sWidth > width) {
            final int halfHeight = sHeight / 2;
            final int halfWidth = sWidth / 2;
            while ((halfHeight / inSampleSize) > height
                    && (halfWidth / inSampleSize) > width) {
                inSampleSize *= 2;
            }
        }
        options.inSampleSize = inSampleSize;
        options.inJustDecodeBounds = false;
        // These ceil ratios replace the power-of-two value whenever either exceeds 1; for
        // 4000x3000 into 1000x750 the loop reaches 2, but both ratios are 4, so 4 is used and
        // decoding gives 1000x750.
        final int heightRatio = (int) Math.ceil(options.outHeight
                / (float) height);
        final int widthRatio = (int) Math.ceil(options.outWidth
                / (float) width);
        // If either ratio is greater than 1, one of the sides of the
        // image is greater than the target size
        if (heightRatio > 1 || widthRatio > 1) {
            if (heightRatio > widthRatio) {
                // Height ratio is larger, scale according to it
                options.inSampleSize = heightRatio;
            } else {
                // Width ratio is larger, scale according to it
                options.inSampleSize = widthRatio;
            }
        }
        options.inJustDecodeBounds = false;
        try {
            return BitmapFactory.decodeFile(oldPath, options);
        } catch (OutOfMemoryError e) {
            XLErrorHandler.errMsg(e);
            System.gc();
            if (startScale > 0.5f) {
                return decodeSampledFileWithRetry(oldPath, (int) (width * SCALE_FACTOR), (int) (height * SCALE_FACTOR), startScale * SCALE_FACTOR);
            }
        }
        return null;
    }

    /**
     * 缩放图片文件
     *
     * @param oldFile   原图片路径
     * @param newWidth  新图片宽
     * @param newHeight 新图片高
     * @param quality   质量
     */
    public static File rewriteFileAsJpeg(File oldFile, int newWidth, int newHeight, int quality) {
        // The returned File is always the input object, whether or not decoding and saving
        // succeeded.
        Bitmap bitmap = decodeFileScaled(oldFile, newWidth, newHeight);
        if (bitmap != null) {
            // The old file is deleted only when decoding succeeded, and saveBitmap then recreates
            // it at the same absolute path.
            oldFile.delete();
            saveBitmap(oldFile.getAbsolutePath(), bitmap, quality, Bitmap.CompressFormat.JPEG);
            // The decoded bitmap is not returned, so it is recycled once written.
            bitmap.recycle();
        }
        return oldFile;
    }

    /**
     * 算法比例缩放
     *
     * @param oldWidth 原宽
     * @param newWidth 新宽
     * @param oldNum   输入的值
     * @return oldNum * newWidth / oldWidth
     */
    public static int computeScaledLength(int oldWidth, int newWidth, int oldNum) {
        // Divides in float first, so fractions survive until the final truncation: (3, 10, 2)
        // gives 2/3*10 = 6.67, returned as 6.
        return (int) ((1.0f * oldNum / oldWidth) * newWidth);
    }

    /**
     * @param oldWidth 原始宽度
     * @param newWidth 新的宽度
     * @param oldHeight 原始高度
     * @return newHeight = oldHeight * newWidth / oldWidth
     */
    public static int computeScaledSide(int oldWidth, int newWidth, int oldHeight) {
        // The product and division are integer arithmetic and truncate before the float multiply:
        // (3, 10, 2) gives 20/3 = 6.
        return (int) (newWidth * oldHeight / oldWidth * 1.0f);
    }

    /**
     * 读取图片文件的旋转角度
     *
     * @param path the path of target file
     * @return file rotation
     */
    private static int readExifRotation(String path) {
        if (!TextUtils.isEmpty(path)) {
            try {
                ExifInterface exif = new ExifInterface(path);
                // A missing tag reads as ORIENTATION_NORMAL; only the three pure rotations map to
                // angles, and mirrored orientations fall through to 0.
                final int ori = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
                switch (ori) {
                    case ExifInterface.ORIENTATION_ROTATE_90:
                        return 90;
                    case ExifInterface.ORIENTATION_ROTATE_180:
                        return 180;
                    case ExifInterface.ORIENTATION_ROTATE_270:
                        return 270;
                    default:
                        break;
                }
            } catch (Exception e) {
                // A file ExifInterface cannot read is logged and treated as unrotated.
                XLErrorHandler.errMsg(e);
            }
        }
        return 0;
    }

    /**
     * 读取文件图片的size
     *
     * @param path 文件路径
     * @return 图片宽高 {outWidth,outHeight}
     */
    private static int[] readImageSize(String path) {
        // Index 0 holds the width and index 1 the height, both as stored in the file before any
        // EXIF rotation.
        int[] size = new int[2];
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        options.inSampleSize = 1;
        BitmapFactory.decodeFile(path, options);
        size[0] = options.outWidth;
        size[1] = options.outHeight;
        return size;
    }

    /**
     * Rounds the sample size up to a power of 2, or above 8 to a multiple of 8.
     */
    private static int computeSampleSizePow2(BitmapFactory.Options options, int minSideLength, int maxNumOfPixels) {
        // Examples: 3 becomes 4, 5 becomes 8, 12 becomes (12+7)/8*8 = 16, and 17 becomes 24.
        int initialSize = calculateSampleSize(options, minSideLength, maxNumOfPixels);
        int roundedSize;
        if (initialSize <= 8) {
            roundedSize = 1;
            while (roundedSize < initialSize) {
                roundedSize <<= 1;
            }
        } else {
            roundedSize = (initialSize + 7) / 8 * 8;
        }

        return roundedSize;
    }

    /**
     * lowerBound is the smallest factor that keeps the decoded pixel count within maxNumOfPixels;
     * upperBound is the largest that keeps both sides at least minSideLength; -1 turns either
     * limit off.
     */
    private static int calculateSampleSize(BitmapFactory.Options option, int minSideLength, int maxNumOfPixels) {
        double w = option.outWidth;
        double h = option.outHeight;

        int lowerBound = (maxNumOfPixels == -1) ? 1 : (int) Math.ceil(Math.sqrt(w * h / maxNumOfPixels));
        int upperBound = (minSideLength == -1) ? 128 : (int) Math.min(Math.floor(w / minSideLength), Math.floor(h / minSideLength));

        // When the two bounds conflict, the pixel limit wins, so memory use takes priority over
        // side length.
        if (upperBound < lowerBound) {
            return lowerBound;
        } else if (maxNumOfPixels != -1 || minSideLength != -1) {
            // With both limits set, the side-length bound is returned, since at this point it is
            // at least the pixel bound.
            return minSideLength == -1 ? lowerBound : upperBound;
        } else {
            return 1;
        }
    }

    private static void createFileIfAbsent(String path) {
        File file = new File(path);
        if (!file.exists()) {
            try {
                // A creation failure is only logged; the caller goes on and opens the path anyway.
                file.createNewFile();
            } catch (IOException e) {
                XLErrorHandler.errMsg(e);
            }
        }
    }
     /*

    画图片到前景
     */

    /**
     * 把 bitmap 居中画到 drawable 上。BitmapDrawable 时以其 bitmap 为底，
     * 否则以 drawable 的颜色（没有颜色时为 #e5e5e5）为底。
     *
     * @param drawable drawable
     * @param bgBitmap 要画上去的 bitmap
     * @return 返回画上去的 bitmap
     */
    public static Bitmap drawDrawableOnBitmap(Drawable drawable, Bitmap bgBitmap) {
        if (drawable instanceof BitmapDrawable) {
            return overlayBitmap(((BitmapDrawable) drawable).getBitmap(), bgBitmap);
        } else {
            // A color of 0, which is fully transparent, is treated like a drawable without a color
            // and gets the #e5e5e5 fallback.
            int color = 0;
            if (drawable instanceof ColorDrawable) {
                color = ((ColorDrawable) drawable).getColor();
            }
            if (color == 0) {
                color = Color.parseColor("#e5e5e5");
            }
            // The bitmap takes the drawable's bounds; empty bounds make Bitmap.createBitmap throw
            // because width and height must be positive.
            return createColorBitmap(color, drawable.getBounds().width(), drawable.getBounds().height(), bgBitmap);
        }
    }

    /**
     * Fills a new ARGB_8888 bitmap with the color, then centers the overlay on it; no input bitmap
     * is modified.
     */
    public static Bitmap createColorBitmap(int colorInt, int width, int height, Bitmap overLayBitmap) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(colorInt);

        drawBitmapCentered(canvas, width, height, overLayBitmap);

        return bitmap;
    }

    /**
     * Copies bg into a new bitmap of the same size, so bg itself is left unchanged.
     */
    public static Bitmap overlayBitmap(Bitmap bg, Bitmap overLayBitmap) {
        int width = bg.getWidth();
        int height = bg.getHeight();

        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawBitmap(bg, 0, 0, null);

        drawBitmapCentered(canvas, width, height, overLayBitmap);

        return bitmap;
    }

    private static void drawBitmapCentered(Canvas canvas, int width, int height, Bitmap overLayBitmap) {
        int b_width = overLayBitmap.getWidth();
        int b_height = overLayBitmap.getHeight();
        // Integer offsets: a 31-pixel overlay on a 100-pixel canvas starts at 34; an overlay wider
        // than the canvas gets a negative offset and is cropped equally on both sides.
        canvas.drawBitmap(overLayBitmap, (width - b_width) / 2, (height - b_height) / 2, null);
    }

    /**
     * 缩放图片到不超过 MAX_SIZE
     *
     * @param bitmap 将要缩放的图片
     * @return 缩放后的图片
     */
    public static Bitmap limitBitmapSize(Bitmap bitmap) {
        // Bounds both sides by MAX_SIZE while keeping the aspect ratio; a bitmap already within
        // bounds comes back unchanged.
        return scaleBitmapToBounds(bitmap, MAX_SIZE, MAX_SIZE);
    }


    public static Bitmap scaleBitmapByFactor(Bitmap bitmap, float factor) {

        // A factor of 2 halves both bounds; a factor below 1 enlarges them, and since only
        // downscaling happens, the bitmap is then returned as is.
        return scaleBitmapToBounds(bitmap, (int) (bitmap.getWidth() / factor), (int) (bitmap.getHeight() / factor));
    }

    public static Bitmap scaleBitmapToBounds(Bitmap bitmap, int size, int height) {
        return scaleBitmapWithRetry(bitmap, size, height, 1.0f);
    }


    /**
     * 按比例缩放图片到不超过给定宽高，如果内存不够，将尺寸缩小后重试，直到 startScale 不大于 0.5
     *
     * @param bitmap
     * @param maxWidth
     * @param maxHeight
     * @param startScale 当前尺寸相对最初请求尺寸的比例
     * @return
     */
    private static Bitmap scaleBitmapWithRetry(Bitmap bitmap, int maxWidth, int maxHeight, float startScale) {

        int srcWidth = bitmap.getWidth();
        int srcHeight = bitmap.getHeight();
        // Only downscales; a bitmap within both bounds is returned as the same instance.
        if (srcWidth > maxWidth || srcHeight > maxHeight) {
            float ratio = 1.0f * srcWidth / srcHeight;
            // Picks the side that needs the larger reduction ratio. A 5000x2000
            // bitmap bounded to 4096x4096 becomes 4096x1638.
            if ((long) srcWidth * maxHeight > (long) srcHeight * maxWidth) {
                srcHeight = (int) (maxWidth / ratio);
                srcWidth = maxWidth;
            } else {
                srcWidth = (int) (maxHeight * ratio);
                srcHeight = maxHeight;
            }

            // A recycled bitmap is returned without scaling.
            if (!bitmap.isRecycled()) {
                try {
                    // The source bitmap is not recycled, so the caller owns both the source and
                    // the scaled copy.
                    bitmap = Bitmap.createScaledBitmap(bitmap, srcWidth, srcHeight, false);
                } catch (OutOfMemoryError e) {
                    XLErrorHandler.errMsg(e);
                    System.gc();
                    if (startScale > 0.5f) {
                        // The assignment above did not happen, so the unscaled source is retried
                        // with 80% of the computed target size.
                        return scaleBitmapWithRetry(bitmap, (int) (srcWidth * SCALE_FACTOR), (int) (srcHeight * SCALE_FACTOR), startScale * SCALE_FACTOR);
                    }
                }
            }
        }

        return bitmap;
    }


    /**
     * Returns the uniform scale that fits the bitmap inside the layout size, or -1 when there are
     * no layout params or any size is not positive. MATCH_PARENT and WRAP_CONTENT are negative, so
     * they also give -1, and the bitmap is then set without changing the scale type.
     */
    public static float fitBitmapToView(@NonNull Bitmap bitmap, @NonNull ImageView imageView) {

        float ratio = -1;
        ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
        if (layoutParams == null) {
            imageView.setImageBitmap(bitmap);
        } else {
            float targetHeight = layoutParams.height;
            float targetWidth = layoutParams.width;
            float srcHeight = bitmap.getHeight();
            float srcWidth = bitmap.getWidth();
            if (targetHeight <= 0 || targetWidth <= 0 || srcHeight <= 0 || srcWidth <= 0) {
                imageView.setImageBitmap(bitmap);
            } else {
                float ratioHeight = targetHeight / srcHeight;
                float ratioWidth = targetWidth / srcWidth;
                // Taking the smaller ratio keeps the whole bitmap visible: a 600x300 bitmap in a
                // 300x200 view gives 0.5 and shows at 300x150.
                ratio = ratioHeight > ratioWidth ? ratioWidth : ratioHeight;

                Matrix matrix = new Matrix();
                // setImageMatrix only takes effect under ScaleType.MATRIX; the matrix only scales,
                // so the image sits at the top-left corner.
                imageView.setScaleType(ImageView.ScaleType.MATRIX);
                matrix.postScale(ratio, ratio);
                imageView.setImageMatrix(matrix);
                imageView.setImageBitmap(bitmap);
            }
        }
        return ratio;
    }


    /**
     * Same fit as fitBitmapToView but against the given width and height; layout params must still
     * be non-null, though their values are ignored.
     */
    public static float fitBitmapToViewSize(@NonNull Bitmap bitmap, int width, int height, @NonNull ImageView imageView) {

        float ratio = -1;
        ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
        if (layoutParams == null) {
            imageView.setImageBitmap(bitmap);
        } else {
            float srcHeight = bitmap.getHeight();
            float srcWidth = bitmap.getWidth();
            if (height <= 0 || width <= 0 || srcHeight <= 0 || srcWidth <= 0) {
                imageView.setImageBitmap(bitmap);
            } else {
                float ratioHeight = height / srcHeight;
                float ratioWidth = width / srcWidth;
                ratio = ratioHeight > ratioWidth ? ratioWidth : ratioHeight;

                Matrix matrix = new Matrix();
                imageView.setScaleType(ImageView.ScaleType.MATRIX);
                matrix.postScale(ratio, ratio);
                imageView.setImageMatrix(matrix);
                imageView.setImageBitmap(bitmap);
            }
        }
        return ratio;
    }


    /**
     * Holds one static compressor, created when the class is first used, and compress delegates
     * every call to it.
     */
    static class CompressHolder {
        static final Compressor compressor = new DefaultCompressor();

        static File compress(String oldPath, String newPath) {
            return compressor.compress(oldPath, newPath);
        }

        interface Compressor {
            File compress(String oldPath, String newPath);
        }

        static class DefaultCompressor implements Compressor {

            /**
             * 压缩图片文件
             *
             * @param oldPath 原路径
             * @param newPath 新路径
             * @return 返回压缩后的图片文件
             */
            @Override
            public File compress(String oldPath, String newPath) {

                File srcFile = new File(oldPath);
                // A missing source returns null, which compressImageFile passes on to its caller.
                if (!srcFile.exists()) {
                    return null;
                }

                File saveFile;
                int rotation = readExifRotation(oldPath);
                // Bounds come from the file before rotation; rotation is applied only after the
                // sampled decode.
                int[] wh = readImageSize(oldPath);
                int width = wh[0];
                int height = wh[1];


                // Odd sizes are rounded up to even, so 1081x1921 is handled as 1082x1922.
                if ((width % 2) == 1) {
                    width += 1;
                }
                if ((height % 2) == 1) {
                    height += 1;
                }

                // This is the fallback result when decoding or rotation produces nothing;
                // compressImageFile then copies the source to the new path.
                saveFile = srcFile;
                //短边
                int thumbImageW = width > height ? height : width,
                        //长边
                        thumbImageH = width > height ? width : height;
                //比例
                double scale = (thumbImageW / (double) thumbImageH);
                // Limit in KB, passed to saveBitmapLimited and truncated to a whole number there.
                double limitFileKB = 0.0;
                //图片压缩逻辑
                if (scale <= 1 && scale > 0.5625) {
                    // In this range, width and height keep the full even-rounded source size. For
                    // a 1600x1200 file of 500 KB the limit is 1920000/1664²*300 ≈ 208 KB, and a
                    // file under 300 KB is returned as is.
                    if (thumbImageH <= 1800) {
                        if ((srcFile.length() / 1024) < 300) {
                            return srcFile;
                        } else {
                            //小图片可接受范围内的压缩比率
                            limitFileKB = (thumbImageW * thumbImageH) / Math.pow(1664, 2) * 300;

                            //最小限制大小
                            if (limitFileKB < 60) {
                                limitFileKB = 60;
                            }
                        }
                    } else if (thumbImageH >= 1800 && thumbImageH < 4990) {
                        // Here width receives half the short side and height half the long side:
                        // 3000x4000 gives 1500x2000 and a limit of 3000000/2495²*300 ≈ 145 KB.
                        width = thumbImageW / 2;
                        height = thumbImageH / 2;
                        //中图片可接受范围内的压缩比率
                        limitFileKB = (width * height) / Math.pow(2495, 2) * 300;

                        if (limitFileKB < 60) {
                            limitFileKB = 60;
                        }

                    } else if (thumbImageH >= 4990 && thumbImageH < 10240) {
                        // A quarter of each side: 6000x8000 gives 1500x2000 and a limit of
                        // 3000000/2560²*300 ≈ 137 KB.
                        width = thumbImageW / 4;
                        height = thumbImageH / 4;
                        //大图片可接受范围内的压缩比率
                        limitFileKB = (width * height) / Math.pow(2560, 2) * 300;

                        if (limitFileKB < 100) {
                            limitFileKB = 100;
                        }


                    } else {
                        //超大图片可接受范围内的压缩比率
                        int scale1 = ((thumbImageH / 1280) == 0 ? 1 : thumbImageH / 1280);
                        // The divisor is the long side over 1280, in integer division: 12000x16000
                        // gives 12, so 1000x1333, and a computed limit of about 61 KB is raised to
                        // 100.
                        width = thumbImageW / scale1;
                        height = thumbImageH / scale1;
                        limitFileKB = (width * height) / Math.pow(2560, 2) * 300;

                        if (limitFileKB < 100) {
                            limitFileKB = 100;
                        }
                    }
                    //小于等于0.5625（9/16） 并且大于 0.5 （1/2）
                } else if (scale <= 0.5625 && scale > 0.5) {
                    // Example 1080x1920: the ratio is exactly 0.5625, the long side is not under
                    // 1280, the divisor is 1, and the limit is 2073600/3686400*400 = 225 KB.
                    if (thumbImageH < 1280 && ((srcFile.length() / 1024) < 200)) {
                        return srcFile;
                    }
                    //超图片可接受范围内的压缩比率
                    int scale_1 = ((thumbImageH / 1280) == 0 ? 1 : thumbImageH / 1280);
                    width = thumbImageW / scale_1;
                    height = thumbImageH / scale_1;
                    limitFileKB = (width * height) / 3686400.0 * 400;

                    if (limitFileKB < 100) {
                        limitFileKB = 100;
                    }
                } else {
                    // This works out to ceil(short side / 1280). For 1000x3000 the divisor is 1,
                    // so the size stays full and the limit is 3000000/(1280*3840)*500 ≈ 305 KB.
                    int scale_2 = (int) Math.ceil(thumbImageH / (1280.0 / scale));
                    width = thumbImageW / scale_2;
                    height = thumbImageH / scale_2;
                    //超高图片可接受范围内的压缩比率
                    limitFileKB = (width * height) / (1280.0 * (1280 / scale)) * 500;

                    if (limitFileKB < 100) {
                        limitFileKB = 100;
                    }
                }

                // Decode at the chosen target; null after all out-of-memory retries falls back to
                // the source file.
                Bitmap saveBitmap = decodeSampledFile(oldPath, width, height);
                if (saveBitmap == null) {
                    return saveFile;
                }

                Bitmap orientedBitmap = rotateBitmap(saveBitmap, rotation);
                if (orientedBitmap == null) {
                    return saveFile;
                }

                // The limit is truncated to whole KB; saveBitmapLimited lowers JPEG quality until
                // the output fits or the quality floor is reached.
                return saveBitmapLimited(newPath, orientedBitmap, Bitmap.CompressFormat.JPEG, (long) limitFileKB);
            }
        }
    }
}
