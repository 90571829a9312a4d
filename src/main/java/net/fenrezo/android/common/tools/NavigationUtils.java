package net.fenrezo.android.common.tools;

import android.app.Activity;
import android.os.Build;
import android.view.View;

public class NavigationUtils {

    /**
     * Records whether the window draws a visible navigation bar background at its bottom; read
     * back through ViewUtils.isNavigationBarBackgroundRecorded.
     */
    public static void recordNavigationBarBackground(Activity activity) {
        boolean recorded = false;
        if (activity != null && Build.VERSION.SDK_INT >= 21) {
            View decorView = activity.getWindow().getDecorView();
            View bar = decorView.findViewById(android.R.id.navigationBarBackground);
            recorded = bar != null && bar.getVisibility() == View.VISIBLE
                    && bar.getHeight() > 0 && bar.getBottom() >= decorView.getHeight();
        }
        ViewUtils.navigationBarBackgroundRecorded = recorded;
    }
}
