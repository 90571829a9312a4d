package net.qiujuer.genius.blur;

import android.graphics.Bitmap;

/**
 * Stand-in for genius-blur StackNative (no registry serves it; the original is native code): the
 * stack blur in Java. Each pixel becomes the average of its neighbours within radius, weighted
 * radius + 1 - distance, first along rows, then along columns; alpha is kept.
 */
public class StackNative {

    protected static void blurBitmap(Bitmap bitmap, int radius) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] pix = new int[w * h];
        bitmap.getPixels(pix, 0, w, 0, 0, w, h);
        blurPixels(pix, w, h, radius);
        bitmap.setPixels(pix, 0, w, 0, 0, w, h);
    }

    protected static void blurPixels(int[] pix, int w, int h, int radius) {
        int[] line = new int[Math.max(w, h)];
        for (int y = 0; y < h; y++) {
            blurLine(pix, y * w, 1, w, radius, line);
        }
        for (int x = 0; x < w; x++) {
            blurLine(pix, x, w, h, radius, line);
        }
    }

    /**
     * Blurs n pixels of pix starting at start, step apart; edges repeat the end pixels.
     */
    private static void blurLine(int[] pix, int start, int step, int n, int radius, int[] line) {
        for (int i = 0; i < n; i++) {
            line[i] = pix[start + i * step];
        }
        for (int i = 0; i < n; i++) {
            long r = 0, g = 0, b = 0, weights = 0;
            for (int k = -radius; k <= radius; k++) {
                int p = line[Math.min(n - 1, Math.max(0, i + k))];
                int weight = radius + 1 - Math.abs(k);
                r += ((p >> 16) & 0xff) * weight;
                g += ((p >> 8) & 0xff) * weight;
                b += (p & 0xff) * weight;
                weights += weight;
            }
            pix[start + i * step] = (line[i] & 0xff000000) | (int) (r / weights) << 16
                    | (int) (g / weights) << 8 | (int) (b / weights);
        }
    }
}
