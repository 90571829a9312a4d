package net.fenrezo.android.common.tools;

public class CommonUtil {

    /**
     * A failure with no error code never reached the server (see ToastUtils.showErrorToast).
     */
    public static boolean isNetworkError(String errorCode) {
        return CollectionUtils2.isSilentErrorCode(errorCode);
    }

    public static boolean isTrue(int flag) {
        return CollectionUtils2.isTrue(flag);
    }
}
