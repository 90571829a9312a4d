/*
 * Shows a text tip in a popup beside a floating action button, at most once per app version for
 * each signed-in user. shouldShowTip compares a version stored under a per-user preference key
 * with the current app version. showTipAt writes the current version once the popup is up, so the
 * tip stays hidden until the version changes. showTip waits for the next pre-draw when the button
 * has no screen position yet. The popup is tracked only through a static weak reference, and each
 * new popup dismisses the one before it.
 */
package net.fenrezo.android.ui.tools;

import android.content.Context;
import android.graphics.Rect;
import android.support.design.widget.FloatingActionButton;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import java.lang.ref.WeakReference;

import net.fenrezo.android.common.config2.AppPreferences;
import net.fenrezo.android.common.login.AccountManager;
import net.fenrezo.android.common.tools.CustomPopup;
import net.fenrezo.android.common.tools.ScreenUtils;
import net.fenrezo.android.ui.R;
import net.fenrezo.android.ui.widget.custom.BadgeFab;

public class FabPopTipManager {

    /**
     * Weak, so this static field does not keep a popup alive; get() may return null once the popup
     * is collected.
     */
    private static WeakReference<CustomPopup> popupRef;

    private static void clearPopupRef() {
        if (popupRef != null) {
            popupRef.clear();
            popupRef = null;
        }
    }

    public static void dismissPopup() {
        if (popupRef != null) {
            try {
                CustomPopup popView = popupRef.get();
                if (popView != null) {
                    popView.dismiss();
                }
                clearPopupRef();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private static void holdPopup(CustomPopup popView) {
        if (popView != null) {
            dismissPopup();
            popupRef = new WeakReference<>(popView);
        }
    }

    /**
     * The key is the fixed prefix plus the current user id, so each account keeps its own record;
     * the empty default means the tip was never shown.
     */
    private static String getStoredTipValue() {
        return AppPreferences.getStringPref(
                "fab_poptip_in_messagepage" +
                        AccountManager.getInstance().getUserId(), "");
    }

    private static void storeTipValue(String version) {
        AppPreferences.setStringPref(
                "fab_poptip_in_messagepage" +
                        AccountManager.getInstance().getUserId(), version);
    }

    public static boolean shouldShowTip() {
        String storedVersion = getStoredTipValue();
        // Case-insensitive: a stored "1.2.0" against a current "1.2.0" hides the tip, and a stored
        // "1.1.0" shows it.
        return TextUtils.isEmpty(storedVersion) || !storedVersion.equalsIgnoreCase(AppPreferences.getAppVersion());
    }

    public static void showTip(final Context context, final FloatingActionButton fab, final String tip) {
        if (fab == null) {
            return;
        }
        final int location[] = new int[2];
        fab.getLocationOnScreen(location);
        // A zero x or y is taken to mean the button is not laid out yet, so positioning waits for
        // the first pre-draw pass.
        if (location[0] == 0 || location[1] == 0) {
            // 此location是0表示未初始化
            if (fab.getViewTreeObserver() == null) {
                return;
            }
            fab.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    try {
                        fab.getLocationOnScreen(location);
                        if (location[0] != 0 && location[1] != 0) {
                            showTipAt(context, fab, tip, location[1]);
                        }
                    } finally {
                        // Removed in finally so the listener runs once, even if showing throws; if
                        // the position is still zero at that point, no tip appears and nothing
                        // retries.
                        fab.getViewTreeObserver().removeOnPreDrawListener(this);
                    }
                    // Returning false cancels this drawing pass.
                    return false;
                }
            });
        } else {
            showTipAt(context, fab, tip, location[1]);
        }
    }

    private static void showTipAt(Context context, FloatingActionButton fab, String tip, int fabTop) {
        TextView tv = (TextView) LayoutInflater.from(context).inflate(R.layout.pop_message_fab_tips, null);
        tv.setText(tip);
        // Measured with UNSPECIFIED in both directions to get the tip's natural height for the
        // offset.
        tv.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        int height = tv.getMeasuredHeight();
        int xOff = ScreenUtils.dpToPx(8.0F);
        // Example: fabTop 1600, a tip height of 100 and 8dp equal to 24px give yOff 1476.
        int yOff = fabTop - height - ScreenUtils.dpToPx(8.0F);
        // 判断badge Fab
        if (fab instanceof BadgeFab) {
            yOff = badgeOffset(((BadgeFab) fab), yOff);
        }
        CustomPopup.PopupBuilder builder = new CustomPopup.PopupBuilder(context, fab);
        builder.setCustomView(tv);
        builder.setXOffset(xOff);
        builder.setYOffset(yOff);
        builder.setGravity(Gravity.RIGHT | Gravity.TOP);
        CustomPopup popupWindow = builder.build();
        popupWindow.showAtGravity();
        holdPopup(popupWindow);
        storeTipValue(AppPreferences.getAppVersion());
    }

    private static int badgeOffset(BadgeFab fab, int originYOffset) {
        Rect bounds = new Rect();
        int newYOff = originYOffset;
        if (fab.getBadgeBounds(bounds)) {
            // 由于poptip起始位置是fab的top,因此badge的offset只有top起作用
            newYOff += bounds.top;
        }
        return newYOff;
    }


}
