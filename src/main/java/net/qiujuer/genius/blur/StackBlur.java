/*
 * Blurs ARGB_8888 or RGB_565 bitmaps with a stack blur, either through the blurBitmap and
 * blurPixels methods inherited from StackNative or in pure Java. Every public method first checks
 * the radius. prepareBitmap then returns either the input itself, for in-place work, or a mutable
 * copy. The blur runs last, and the same bitmap object is returned.
 */
package net.qiujuer.genius.blur;

import android.graphics.Bitmap;

final public class StackBlur extends StackNative
{

    /**
     * Rejects null and other configs before any pixel work. The copy is made mutable (second
     * argument true), which the later setPixels call needs.
     */
    private static Bitmap prepareBitmap(Bitmap original, boolean canReuse)
    {
        if (original == null)
            throw new NullPointerException("Blur bitmap original isn't null");

        Bitmap.Config config = original.getConfig();

        if (config != Bitmap.Config.ARGB_8888 && config != Bitmap.Config.RGB_565)
            throw new RuntimeException("Blur bitmap only supported Bitmap.Config.ARGB_8888 and Bitmap.Config.RGB_565.");

        // Copy if not able to reuse original data
        return canReuse ? original : original.copy(config, true);
    }

    /**
     * Stack blur done on the bitmap itself.
     *
     * @param original If 'isReuse' you will modify the bitmap in-place
     * @param radius   Radius below 1 gives null, 1 leaves the pixels as they are
     * @param isReuse  CanReuse original data
     * @return Bitmap for the result
     */
    public static Bitmap blurNatively(Bitmap original, int radius, boolean isReuse)
    {
        // A radius below 1 returns null instead of throwing.
        if (radius < 1)
            return null;

        // If not in-place, copy the old data;
        Bitmap newBitmap = prepareBitmap(original, isReuse);

        // With radius 1 the prepared bitmap comes back unblurred; it is still a new copy when
        // isReuse is false.
        if (radius != 1)
            blurBitmap(newBitmap,radius);

        return newBitmap;
    }

    /**
     * Stack blur done on the pixel array of the bitmap.
     *
     * @see #blurNatively(Bitmap, int, boolean)
     */
    public static Bitmap blurNativelyPixels(Bitmap original, int radius, boolean isReuse)
    {
        if (radius < 1)
            return null;

        // If not in-place, copy the old data;
        Bitmap newBitmap = prepareBitmap(original, isReuse);

        if (radius != 1)
        {
            int w = newBitmap.getWidth();
            int h = newBitmap.getHeight();
            // One int per pixel, e.g. 5000 for 100x50. This array is blurred natively and then
            // written back.
            int[] pix = new int[w * h];

            newBitmap.getPixels(pix, 0, w, 0, 0, w, h);

            blurPixels(pix,w,h,radius);

            newBitmap.setPixels(pix, 0, w, 0, 0, w, h);
        }

        return newBitmap;
    }

    /**
     * Stack blur written in Java: a horizontal pass, then a vertical pass.
     *
     * @see #blurNatively(Bitmap, int, boolean)
     */
    public static Bitmap blurInJava(Bitmap original, int radius, boolean isReuse)
    {
        if (radius < 1)
            return null;

        // If not in-place, copy the old data;
        Bitmap newBitmap = prepareBitmap(original, isReuse);

        if (radius == 1)
            return newBitmap;

        int w = newBitmap.getWidth();
        int h = newBitmap.getHeight();
        int[] pix = new int[w * h];

        newBitmap.getPixels(pix, 0, w, 0, 0, w, h);

        int wm = w - 1;
        int hm = h - 1;
        int wh = w * h;
        // Window width: radius 3 gives 7 pixels, the center plus 3 on each side.
        int div = radius + radius + 1;

        short r[] = new short[wh];
        short g[] = new short[wh];
        short b[] = new short[wh];
        int vmin[] = new int[Math.max(w, h)];

        // The weights run 1..radius+1..1 and sum to (radius+1)^2, e.g. 1+2+3+4+3+2+1 = 16 for
        // radius 3.
        int divsum = (div + 1) >> 1;
        divsum *= divsum;
        // Lookup table from a weighted sum to its average, which avoids a division per pixel. For
        // radius 3 it holds 4096 entries, and the largest sum, 255*16 = 4080, fits.
        short dv[] = new short[256 * divsum];
        for (int i = 0; i < 256 * divsum; i++)
        {
            dv[i] = (short) (i / divsum);
        }

        // Ring buffer of the RGB values of the div pixels currently in the window.
        int[][] sir = new int[div][3];
        int r1 = radius + 1;

        // Horizontal pass, one row at a time: yi indexes the current pixel and yw the start of the
        // row.
        for (int y = 0, yi = 0, yw = 0; y < h; y++)
        {
            int rinsum = 0, ginsum = 0, binsum = 0;
            int routsum = 0, goutsum = 0, boutsum = 0;
            int rsum = 0, gsum = 0, bsum = 0;

            // Fills the window centered on x = 0. Offsets left of the row clamp to its first
            // pixel, and offsets past the end clamp to its last. Right-hand pixels go into the
            // in-sums, the center and left-hand pixels into the out-sums.
            for (int i = -radius; i <= radius; i++)
            {
                int p = pix[yi + Math.min(wm, Math.max(i, 0))];
                int[] xir = sir[i + radius];
                // Only RGB is taken from the pixel; alpha is not blurred.
                xir[0] = (p & 0xff0000) >> 16;
                xir[1] = (p & 0x00ff00) >> 8;
                xir[2] = (p & 0x0000ff);

                int rbsNum = r1 - Math.abs(i);
                rsum += xir[0] * rbsNum;
                gsum += xir[1] * rbsNum;
                bsum += xir[2] * rbsNum;
                if (i > 0)
                {
                    rinsum += xir[0];
                    ginsum += xir[1];
                    binsum += xir[2];
                }
                else
                {
                    routsum += xir[0];
                    goutsum += xir[1];
                    boutsum += xir[2];
                }
            }

            int stackpointer = radius;

            for (int x = 0; x < w; x++)
            {
                // The averaged values are stored in the short arrays for the vertical pass, not
                // yet in pix.
                r[yi] = dv[rsum];
                g[yi] = dv[gsum];
                b[yi] = dv[bsum];

                // Moving one step right lowers the weight of each center-or-left pixel by one.
                rsum -= routsum;
                gsum -= goutsum;
                bsum -= boutsum;

                // Index of the oldest, leftmost entry. For radius 3 and stackpointer 3 it gives
                // (3-3+7)%7 = 0; that slot is then reused for the incoming pixel.
                int stackstart = stackpointer - radius + div;
                int[] xir = sir[stackstart % div];

                routsum -= xir[0];
                goutsum -= xir[1];
                boutsum -= xir[2];

                if (y == 0)
                {
                    // Depends only on x, so it is computed on the first row and reused. It clamps
                    // the incoming pixel to the last column.
                    vmin[x] = Math.min(x + radius + 1, wm);
                }
                int p = pix[yw + vmin[x]];


                xir[0] = (p & 0xff0000) >> 16;
                xir[1] = (p & 0x00ff00) >> 8;
                xir[2] = (p & 0x0000ff);

                rinsum += xir[0];
                ginsum += xir[1];
                binsum += xir[2];

                // Raising every right-side pixel by one weight finishes the shift begun by
                // subtracting the out-sums.
                rsum += rinsum;
                gsum += ginsum;
                bsum += binsum;

                // The new center pixel leaves the in-sums and joins the out-sums.
                stackpointer = (stackpointer + 1) % div;
                xir = sir[(stackpointer) % div];

                routsum += xir[0];
                goutsum += xir[1];
                boutsum += xir[2];

                rinsum -= xir[0];
                ginsum -= xir[1];
                binsum -= xir[2];

                yi++;
            }
            yw += w;
        }
        // Vertical pass, one column at a time, reading the horizontal results from r, g and b and
        // writing into pix.
        for (int x = 0; x < w; x++)
        {
            int rinsum = 0, ginsum = 0, binsum = 0;
            int routsum = 0, goutsum = 0, boutsum = 0;
            int rsum = 0, gsum = 0, bsum = 0;
            // yp is the row offset, starting radius rows above the image. Math.max clamps those
            // rows to row 0.
            for (int i = -radius, yp = -radius * w; i <= radius; i++)
            {
                int yi = Math.max(0, yp) + x;

                int[] xir = sir[i + radius];

                xir[0] = r[yi];
                xir[1] = g[yi];
                xir[2] = b[yi];

                int rbsNum = r1 - Math.abs(i);

                rsum += r[yi] * rbsNum;
                gsum += g[yi] * rbsNum;
                bsum += b[yi] * rbsNum;

                if (i > 0)
                {
                    rinsum += xir[0];
                    ginsum += xir[1];
                    binsum += xir[2];
                }
                else
                {
                    routsum += xir[0];
                    goutsum += xir[1];
                    boutsum += xir[2];
                }

                // Stops advancing at the last row, so images shorter than the radius repeat their
                // bottom row. With h = 2 and radius 3, offsets 1 to 3 all read row 1.
                if (i < hm)
                {
                    yp += w;
                }
            }
            int yi = x;
            int stackpointer = radius;

            for (int y = 0; y < h; y++)
            {
                // Keeps the pixel's own alpha and replaces its RGB with the averages.
                pix[yi] = (0xff000000 & pix[yi]) | (dv[rsum] << 16) | (dv[gsum] << 8) | dv[bsum];

                rsum -= routsum;
                gsum -= goutsum;
                bsum -= boutsum;

                int stackstart = stackpointer - radius + div;
                int[] xir = sir[stackstart % div];

                routsum -= xir[0];
                goutsum -= xir[1];
                boutsum -= xir[2];

                if (x == 0)
                {
                    // Stores the row offset, already multiplied by w, of the incoming row, clamped
                    // to the last row; it is computed on the first column only.
                    vmin[y] = Math.min(y + r1, hm) * w;
                }

                int p = x + vmin[y];

                xir[0] = r[p];
                xir[1] = g[p];
                xir[2] = b[p];

                rinsum += xir[0];
                ginsum += xir[1];
                binsum += xir[2];

                rsum += rinsum;
                gsum += ginsum;
                bsum += binsum;

                stackpointer = (stackpointer + 1) % div;
                xir = sir[stackpointer];

                routsum += xir[0];
                goutsum += xir[1];
                boutsum += xir[2];

                rinsum -= xir[0];
                ginsum -= xir[1];
                binsum -= xir[2];

                yi += w;
            }
        }

        // Copies the blurred pixels back into the prepared bitmap, the input itself when isReuse
        // is true.
        newBitmap.setPixels(pix, 0, w, 0, 0, w, h);

        return newBitmap;
    }
}
