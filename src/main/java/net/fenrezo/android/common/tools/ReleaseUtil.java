package net.fenrezo.android.common.tools;

import android.app.Activity;
import android.view.View;

public class ReleaseUtil {

    /**
     * Before an activity goes away: closes the keyboard and drops focus, so the input method
     * holds no view of the activity.
     */
    public static void release(Activity activity) {
        if (activity == null) {
            return;
        }
        KeyboardUtils.hideSoftInput(activity);
        View focus = activity.getCurrentFocus();
        if (focus != null) {
            focus.clearFocus();
        }
    }
}
