/*
 * Captures a view hierarchy into a new bitmap by drawing it onto a canvas backed by that bitmap.
 * The activity overloads resolve to the window's decor view and default to ARGB_8888.
 */
package net.fenrezo.android.common.tools;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

public class ScreenshotUtils {

    public static Bitmap captureActivity(Activity activity) {
        return captureActivity(activity, Bitmap.Config.ARGB_8888);
    }

    /**
     * The activity's window as drawn now; null before it is laid out.
     */
    public static Bitmap captureActivity(Activity activity, Bitmap.Config config) {
        if (activity == null) {
            return null;
        }
        return captureView(activity.getWindow().getDecorView(), config);
    }

    public static Bitmap captureView(View view, Bitmap.Config config) {
        // A zero width or height means the view is not laid out yet, and Bitmap.createBitmap
        // rejects zero sizes, so null comes back instead.
        if (view == null || view.getWidth() <= 0 || view.getHeight() <= 0) {
            return null;
        }
        try {
            Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), config);
            view.draw(new Canvas(bitmap));
            return bitmap;
        } catch (OutOfMemoryError e) {
            return null;
        }
    }
}
