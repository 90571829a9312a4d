package net.fenrezo.android.common.tools;

import android.app.Activity;
import android.arch.lifecycle.LifecycleOwner;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Build;

/**
 * Static checks on activities and the contexts that wrap them.
 */
public class ActivityUtils {

    /**
     * A null, finishing or (from API 17) destroyed activity is not alive.
     */
    public static boolean isActivityAlive(Activity activity) {
        if (activity == null || activity.isFinishing()) {
            return false;
        }
        return Build.VERSION.SDK_INT < 17 || !activity.isDestroyed();
    }

    /**
     * A context that wraps no activity (the application, a service) counts as alive; one that
     * wraps an activity is alive while that activity is.
     */
    public static boolean isContextAlive(Context context) {
        if (context == null) {
            return false;
        }
        Activity activity = getActivity(context);
        return activity == null || isActivityAlive(activity);
    }

    /**
     * Unwraps ContextWrappers until an Activity is found; null when there is none.
     */
    public static Activity getActivity(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    /**
     * The activity itself when it has a lifecycle (support FragmentActivity), else null.
     */
    public static LifecycleOwner getLifecycleOwner(Activity activity) {
        return activity instanceof LifecycleOwner ? (LifecycleOwner) activity : null;
    }

    public static void hideKeyboard(Activity activity) {
        KeyboardUtils.hideSoftInput(activity);
    }
}
