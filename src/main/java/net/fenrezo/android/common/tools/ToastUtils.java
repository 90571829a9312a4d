/*
 * Shows short messages in two ways. The showToast and showBottomToast methods need a Context and
 * display an Android Toast at once, either at the platform position with a scaled vertical offset
 * or as a full-width bar at the bottom. The snackbar, show and error methods build a CustomToast
 * from the application held by AppContext and return null while no application is set. Their
 * default variants fall back to a supplied text or string resource when the message is empty.
 */
package net.fenrezo.android.common.tools;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.StringRes;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

import android.fenrezo.ui.basic.toast.CustomToast;
import net.fenrezo.android.common.R;
import net.fenrezo.android.core.ui.AppContext;

public class ToastUtils {

    private static final int BACKGROUND_COLOR = Color.parseColor("#ee333333");
    /**
     * Both sizes are converted once, when the class is initialized, using whatever density
     * ScreenUtils reports at that moment.
     */
    private static final int PADDING = ScreenUtils.dpToPx(8);
    private static final int LINE_SPACING = ScreenUtils.dpToPx(4);

    public static void showToast(Context context, CharSequence toast) {
        // Empty text is skipped here, while the resource id overloads show whatever the resource
        // holds.
        if (!TextUtils.isEmpty(toast)) {
            showToast(context, toast, Toast.LENGTH_SHORT);
        }
    }

    public static void showToast(Context context, @StringRes int resId) {
        showToast(context, resId, Toast.LENGTH_SHORT);
    }

    public static void showToast(Context context, @StringRes int resId, int duration) {
        if (context != null) {
            Toast toast = Toast.makeText(context, resId, duration);
            float scale = ScreenUtils.getDesignScale();
            // Scales the platform default offset by the design scale; if the scale were 1.5, an
            // offset of 64 would become 96, and the cast truncates any fraction.
            int yOffset = (int) (toast.getYOffset() * scale);
            toast.setGravity(toast.getGravity(), 0, yOffset);
            toast.show();
        }
    }

    public static void showToast(Context context, CharSequence toast, int duration) {
        if (context != null) {
            Toast toastObject = Toast.makeText(context, toast, duration);
            float scale = ScreenUtils.getDesignScale();
            int yOffset = (int) (toastObject.getYOffset() * scale);
            toastObject.setGravity(toastObject.getGravity(), 0, yOffset);
            toastObject.show();
        }
    }

    public static Toast showBottomToast(Context context, CharSequence toast, int duration) {
        // Returns the Toast so the caller can cancel it; a null context or empty text shows
        // nothing and returns null.
        if (context == null || TextUtils.isEmpty(toast)) {
            return null;
        }
        Toast toastObject = new Toast(context);
        // Bottom gravity with horizontal fill stretches the TextView across the full screen width
        // at the bottom edge.
        toastObject.setGravity(Gravity.BOTTOM | Gravity.FILL_HORIZONTAL, 0, 0);
        TextView textView = new TextView(context);
        textView.setBackgroundColor(BACKGROUND_COLOR);
        textView.setTextColor(Color.WHITE);
        textView.setPadding(PADDING, PADDING, PADDING, PADDING);
        textView.setLineSpacing(LINE_SPACING, 1);
        textView.setText(toast);
        toastObject.setDuration(duration);
        toastObject.setView(textView);
        toastObject.show();
        return toastObject;
    }

    public static Toast showBottomToast(Context context, CharSequence toast) {
        return showBottomToast(context, toast, Toast.LENGTH_SHORT);
    }

    public static Toast showBottomToast(Context context, @StringRes int resId) {
        if (context == null) {
            return null;
        }
        return showBottomToast(context, context.getString(resId));
    }

    /**
     * Uses the application context, so no activity is needed. The result is null until the
     * application is set.
     */
    public static CustomToast createActionSnackbar(String toast) {
        if (AppContext.getApplication() == null) {
            return null;
        }
        return CustomToast.with(AppContext.getApplication())
                .setText(toast).build();
    }

    public static CustomToast createActionSnackbar(@StringRes int resId) {
        if (AppContext.getApplication() == null) {
            return null;
        }
        return createActionSnackbar(AppContext.getApplication().getString(resId));
    }

    public static CustomToast createSnackbar(String toast) {
        if (AppContext.getApplication() == null) {
            return null;
        }
        return CustomToast.with(AppContext.getApplication())
                .setText(toast).build();
    }

    public static CustomToast createSnackbarOrDefault(String toast, String defaultToast) {
        if (AppContext.getApplication() == null) {
            return null;
        }
        // TextUtils.isEmpty checks only null and length zero, so a message made only of spaces is
        // still used instead of the default.
        String showToast = !TextUtils.isEmpty(toast) ? toast : defaultToast;
        return CustomToast.with(AppContext.getApplication())
                .setText(showToast).build();
    }

    public static CustomToast createSnackbarOrDefault(String toast, @StringRes int defaultRes) {
        if (AppContext.getApplication() == null) {
            return null;
        }
        String showToast = TextUtils.isEmpty(toast) ? AppContext.getApplication().getString(defaultRes) : toast;
        return CustomToast.with(AppContext.getApplication())
                .setText(showToast).build();
    }

    public static CustomToast createSnackbar(@StringRes int resId) {
        if (AppContext.getApplication() == null) {
            return null;
        }
        return createSnackbar(AppContext.getApplication().getString(resId));
    }

    public static CustomToast show(String toast) {
        return createSnackbar(toast);
    }

    public static CustomToast showError(String toast) {
        // A null or empty message falls back to the generic error string resource.
        return createSnackbarOrDefault(toast, R.string.notify_toast_error);
    }

    public static CustomToast showOrDefault(String toast, String defaultToast) {
        return createSnackbarOrDefault(toast, defaultToast);
    }

    public static void showErrorToast(String toast, String error) {
        // An empty error selects the network error resource and ignores toast; otherwise toast is
        // used, with the generic error resource when it is empty. The built CustomToast is not
        // returned to the caller.
        if (CollectionUtils2.isEmpty(error)) {
            createSnackbar(R.string.notify_network_error);
        } else {
            createSnackbarOrDefault(toast, R.string.notify_toast_error);
        }
    }
}
