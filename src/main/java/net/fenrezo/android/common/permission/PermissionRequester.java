/*
 * Static helpers that request a set of runtime permissions through PermissionManager and subscribe
 * to its Boolean result. The optional callback gets that result. When permission is denied and a
 * view is given, a long Snackbar shows a message with a button that opens settings. Each preset
 * method pairs a message string resource with a fixed list of permissions and goes through
 * requestWithSnackbar.
 */
package net.fenrezo.android.common.permission;

import android.support.annotation.StringRes;
import android.support.design.widget.Snackbar;
import android.view.View;

import net.fenrezo.android.common.R;
import net.fenrezo.android.common.tools.NotificationUtil;

import rx.functions.Action1;

/**
 * 权限请求辅助类
 */
public class PermissionRequester {

    public interface PermissionCallback {
        void onResult(boolean granted);
    }

    /**
     * The view is passed as null, so a denial only reaches the callback and no Snackbar is shown.
     */
    public static void request(@StringRes int deniedMsgRes, PermissionCallback callback, String... permissions) {
        requestWithSnackbar(null, deniedMsgRes, callback, permissions);
    }

    public static void requestWithSnackbar(final View view, @StringRes final int deniedMsgRes,
                                           final PermissionCallback callback, String... permissions) {

        PermissionManager
                .getInstance()
                .requestPermissions(permissions)
                .subscribe(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean granted) {
                        if (callback != null) {
                            callback.onResult(granted);
                        }
                        if (!granted && view != null) {
                            showSnackbar(view, deniedMsgRes);
                        }
                    }
                });
    }

    /**
     * Also asks for WRITE_EXTERNAL_STORAGE, so a denial of storage alone counts as a denial here.
     */
    public static void requestInternet(View view, PermissionCallback callback) {
        requestWithSnackbar(view, R.string.permission_internet, callback,
                "android.permission.INTERNET",
                "android.permission.WRITE_EXTERNAL_STORAGE");
    }

    public static void requestStorage(View view, PermissionCallback callback) {
        requestWithSnackbar(view, R.string.permission_storage, callback,
                "android.permission.READ_EXTERNAL_STORAGE",
                "android.permission.WRITE_EXTERNAL_STORAGE");
    }

    public static void requestAudio(View view, PermissionCallback callback) {
        requestWithSnackbar(view, R.string.permission_audio, callback,
                "android.permission.RECORD_AUDIO",
                "android.permission.READ_EXTERNAL_STORAGE",
                "android.permission.WRITE_EXTERNAL_STORAGE");
    }

    /**
     * Also asks for the two storage permissions, so granted is true only if all three are allowed.
     */
    public static void requestCamera(View view, PermissionCallback callback) {
        requestWithSnackbar(view, R.string.permission_camera, callback,
                "android.permission.CAMERA",
                "android.permission.READ_EXTERNAL_STORAGE",
                "android.permission.WRITE_EXTERNAL_STORAGE");
    }

    public static void requestCameraAndAudio(View view, PermissionCallback callback) {
        requestWithSnackbar(view, R.string.permission_cameraRecordAudio, callback,
                "android.permission.CAMERA",
                "android.permission.RECORD_AUDIO",
                "android.permission.READ_EXTERNAL_STORAGE",
                "android.permission.WRITE_EXTERNAL_STORAGE");
    }

    public static void requestLocation(View view, PermissionCallback callback) {
        requestWithSnackbar(view, R.string.permission_location, callback,
                "android.permission.ACCESS_COARSE_LOCATION",
                "android.permission.ACCESS_FINE_LOCATION",
                "android.permission.ACCESS_LOCATION_EXTRA_COMMANDS");
    }

    /**
     * Also includes the three location permissions along with the two Wi-Fi ones, and shows the
     * Wi-Fi message when any of them is denied.
     */
    public static void requestWifi(View view, PermissionCallback callback) {
        requestWithSnackbar(view, R.string.permission_wifi, callback,
                "android.permission.ACCESS_WIFI_STATE",
                "android.permission.CHANGE_WIFI_STATE",
                "android.permission.ACCESS_COARSE_LOCATION",
                "android.permission.ACCESS_FINE_LOCATION",
                "android.permission.ACCESS_LOCATION_EXTRA_COMMANDS");
    }

    /**
     * Public so callers can show the same message after their own checks. A null view does
     * nothing.
     */
    public static void showSnackbar(View view, @StringRes int deniedMsgRes) {
        if (view == null) {
            return;
        }
        final String btnStr = view.getContext().getString(R.string.permission_button);
        Snackbar sb = Snackbar.make(view, view.getContext().getString(deniedMsgRes), Snackbar.LENGTH_LONG);
        sb.setAction(btnStr, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Uses the context of the clicked view, not the one captured when the Snackbar was
                // built.
                NotificationUtil.openSettings(view.getContext());
            }
        });
        sb.show();
    }
}
