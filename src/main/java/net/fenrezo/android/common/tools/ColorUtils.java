package net.fenrezo.android.common.tools;

import android.support.annotation.ColorInt;

public class ColorUtils {

    /**
     * The colour with its alpha set to fraction (0..1) of fully opaque.
     */
    public static int withAlpha(float fraction, @ColorInt int color) {
        int alpha = Math.round(Math.max(0f, Math.min(1f, fraction)) * 255);
        return android.support.v4.graphics.ColorUtils.setAlphaComponent(color, alpha);
    }
}
