/*
 * Holds the screen size and density values that the dp, px and sp conversions and the design-scale
 * factors read. It also rewrites an activity's and the application's display density so that a
 * fixed design width or height fills the screen. The static fields are set only by adaptDisplay
 * through updateScreenMetrics, so adaptToWidth or adaptToHeight must run before the getters and
 * conversions return non-zero sizes. The full-screen helpers work separately, by setting system UI
 * flags on the activity window.
 */
package net.fenrezo.android.common.tools;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;

import net.fenrezo.android.core.ui.AppContext;
import net.fenrezo.android.core.ui.AppUtils;

public class ScreenUtils {
    /**
     * Zero until adaptDisplay runs, then copied from the application's display metrics.
     */
    private static float scaledDensity;
    private static float density;
    private static int screenWidth;
    private static int screenHeight;

    public static int getScreenWidth() {
        return screenWidth;
    }

    public static int getScreenHeight() {
        return screenHeight;
    }

    public static float getScaledDensity() {
        return scaledDensity;
    }

    public static float getDensity() {
        return density;
    }


    public static int dpToPx(float dp) {
        // Adds 0.5 before truncating in order to round: density 2.88 and 10 dp give 28.8 + 0.5, so
        // 29 px.
        return (int) (getDensity() * dp + 0.5f);
    }

    public static int dpToPx(double dp) {
        return (int) (getDensity() * dp + 0.5f);
    }

    public static int pxToDp(float px) {
        return (int) (px / getDensity() + 0.5f);
    }

    public static int pxToSp(float px) {
        return (int) (px / getScaledDensity() + 0.5f);
    }

    public static int spToPx(float sp) {
        return (int) (sp * getScaledDensity() + 0.5f);
    }

    /**
     * 隐藏状态栏和导航栏
     */
    public static void setFullScreen(Activity activity) {
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        lp.systemUiVisibility = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        activity.getWindow().setAttributes(lp);
    }

    /**
     * 隐藏状态栏，Lollipop及以上同时隐藏导航栏
     */
    public static void setFullScreenCompat(Activity activity) {
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        // Before Lollipop only the status bar flag is set.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            lp.systemUiVisibility = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        } else {
            lp.systemUiVisibility = View.SYSTEM_UI_FLAG_FULLSCREEN;
        }
        activity.getWindow().setAttributes(lp);
    }


    /**
     * same as {@link #getScaleFactor(float, float)} use 360 and 640 two numbers.
     */
    public static float getDesignScale() {
        return getScaleFactor(360, 640);
    }

    public static float getScaleFactor(float designWidthDp, float designHeightDp) {
        // Returns the smaller of the width and height ratios, so a design of that dp size fits
        // both ways: 1080x1920 px at density 3 against 360x640 dp gives 1080/1080 and 1920/1920,
        // so 1.
        return Math.min(getScreenWidth() / (designWidthDp * getDensity()), getScreenHeight() / (designHeightDp * getDensity()));
    }

    public static void adaptToWidth(Activity activity) {
        adaptDisplay(activity, getDesignWidth(), true);
    }

    /**
     * 大屏设备使用更宽的设计宽度
     */
    private static float getDesignWidth() {
        // Design width in dp for adaptToWidth, chosen by AppUtils.isLargeScreen.
        return AppUtils.isLargeScreen() ? 540 : 375;
    }

    public static void adaptToHeight(Activity activity, float designHeight) {
        adaptDisplay(activity, designHeight, false);
    }

    /**
     * [@ScreenUtils#adaptToHeight],[@ScreenUtils#adaptToWidth]
     */
    private static void adaptDisplay(Activity activity, float widthOrHeight, boolean isAdjestWidth) {
        // Change the display metrics of the activity.
        DisplayMetrics newDisplayMetrics = Resources.getSystem().getDisplayMetrics();
        // System resources keep the device's own metrics and are used only for the font-scale
        // ratio; only the application and activity metrics are changed.
        DisplayMetrics screenDisplayMetrics = AppContext.getApplication().getResources().getDisplayMetrics();
        DisplayMetrics displayMetrics = activity.getResources().getDisplayMetrics();
        float targetDensity;
        if (isAdjestWidth) {
            // The new density maps the design size onto the full pixel size: 1080 px wide over 375
            // gives 2.88.
            targetDensity = displayMetrics.widthPixels / widthOrHeight;
        } else {
            targetDensity = displayMetrics.heightPixels / widthOrHeight;
        }
        displayMetrics.density = targetDensity;
        // Keeps the user's font scale: the system's scaledDensity over density, for example 1.15,
        // times 2.88 gives about 3.31. densityDpi follows as 160 times the density, which is 460
        // here after truncation.
        displayMetrics.scaledDensity = displayMetrics.density * (newDisplayMetrics.scaledDensity / newDisplayMetrics.density);
        displayMetrics.densityDpi = (int) (160.0F * displayMetrics.density);

        // Copied to the application's metrics as well, so resources resolved through the
        // application context use the same density; the static fields then read these values.
        screenDisplayMetrics.density = displayMetrics.density;
        screenDisplayMetrics.scaledDensity = displayMetrics.scaledDensity;
        screenDisplayMetrics.densityDpi = displayMetrics.densityDpi;
        updateScreenMetrics(screenDisplayMetrics);
    }

    private static void updateScreenMetrics(DisplayMetrics displayMetrics) {
        scaledDensity = displayMetrics.scaledDensity;
        screenWidth = displayMetrics.widthPixels;
        screenHeight = displayMetrics.heightPixels;
        density = displayMetrics.density;
    }
}
