/*
 * Static helpers for CustomToast: a device check that selects the native toast, margin setting,
 * two GradientDrawable builders, and a comparison of a view tag with an Integer.
 */
package android.fenrezo.ui.basic.toast;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.support.annotation.ColorInt;
import android.support.annotation.IdRes;
import android.view.View;
import android.view.ViewGroup;

public class ViewUtils {
    private static final String miuiVersionNameProp = "ro.miui.ui.version.name";
    private static final String miuiVersionCodeProp = "ro.miui.ui.version.code";
    private static final String miuiStorageProp = "ro.miui.internal.storage";

    /**
     * True on any device at API level 25, whatever its maker, and on any device whose manufacturer
     * equals Xiaomi ignoring case.
     */
    public static boolean isMiuiRom() {
        return isNougatMr1() || isXiaomiManufacturer();
    }

    public static boolean isNougatMr1() {
        return Build.VERSION.SDK_INT == 25;
    }

    public static boolean isXiaomiManufacturer() {
        return equalsIgnoreCaseSafe(Build.MANUFACTURER, "Xiaomi");
    }

    /**
     * False when either argument is null, so an absent manufacturer never matches.
     */
    private static boolean equalsIgnoreCaseSafe(String first, String second) {
        return first != null && second != null && first.equalsIgnoreCase(second);
    }

    /**
     * Does nothing when the view's layout params are null or are not MarginLayoutParams.
     */
    public static void setMargins(View v, int l, int t, int r, int b) {
        ViewGroup.LayoutParams layoutParams = v.getLayoutParams();
        if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
            ((ViewGroup.MarginLayoutParams) layoutParams).setMargins(l, t, r, b);
        }
    }

    /**
     * Oval with a transparent fill and a stroke. Its bounds are fixed at size by size from the
     * origin, ready for setCompoundDrawables.
     */
    public static GradientDrawable createCircleStrokeDrawable(@ColorInt int color, int size, int strokeSize) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.OVAL);
        drawable.setColor(Color.TRANSPARENT);
        drawable.setStroke(strokeSize, color);
        drawable.setBounds(0, 0, size, size);
        return drawable;
    }

    public static GradientDrawable createRoundRectDrawable(@ColorInt int color, int radius) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(color);
        // Radii come in x,y pairs in the order top-left, top-right, bottom-right, bottom-left, so
        // only the right corners are rounded.
        drawable.setCornerRadii(new float[]{0, 0, radius, radius, radius, radius, 0, 0});
        return drawable;
    }

    /**
     * False when no tag is set. Otherwise it uses Integer.equals, so only an Integer tag with the
     * same value matches.
     */
    public static boolean isTagEqual(View view, @IdRes int tagId, Integer value) {
        Object tag = view.getTag(tagId);
        return tag != null && value.equals(tag);
    }
}
