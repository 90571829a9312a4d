/*
 * Drives the VIP purchase flow. showIntroBuyDialog builds a ViewIntroBuyLayout, lets the listener
 * adjust it, shows it in an AlertDialog and wires confirm and close. checkVipStatus turns away
 * accounts that are neither student nor parent, then disables the given view while getVipStatus
 * runs and routes the reply to a VipStatusCallback. onVipStatus delivers the same status and
 * free-count pair that showIntroBuyDialog takes.
 */
package net.fenrezo.android.common.vip;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;

import java.util.HashMap;
import java.util.Map;

import net.fenrezo.android.common.ApiService;
import net.fenrezo.android.common.login.AccountManager;
import net.fenrezo.android.common.model.RE_SolutionVipStatus;
import net.fenrezo.android.common.router.RouteUtils;
import net.fenrezo.android.common.statistics.StatisticsHelper;
import net.fenrezo.android.common.tools.ToastUtils;
import net.fenrezo.android.core.ui.AppContext;
import net.fenrezo.android.core.http.callback.HttpCallBack;

public class VipDialogHelper {

    /**
     * Returns a dialog that is already showing, so the caller can dismiss it later. listener may
     * be null, in which case confirm only opens the VIP center and dismisses.
     */
    public static AlertDialog showIntroBuyDialog(final Activity activity, int status, int freeCount, final IntroBuyListener listener) {
        final ViewIntroBuyLayout layout = new ViewIntroBuyLayout(activity);
        layout.bindStatus(status, freeCount);
        // Runs after bindStatus but before the dialog exists, so the listener can still change the
        // bound texts and views.
        if (listener != null) {
            listener.onLayoutReady(layout);
        }
        StatisticsHelper.onEvent("");
        final AlertDialog dialog = new AlertDialog.Builder(activity)
                .setView(layout)
                .create();
        dialog.show();
        // On confirm, the listener is notified first, then the VIP center opens from the captured
        // activity, and finally the dialog closes.
        layout.getTvConfirm().setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onConfirm();
                }
                openVipCenter(activity);
                dialog.dismiss();
            }
        });
        // The close icon only dismisses the dialog and calls no listener method.
        layout.getIvClose().setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        return dialog;
    }

    /**
     * Starts the user/vipCenter route from the given activity, passing a one-entry map under
     * notifyId.
     */
    public static void openVipCenter(Activity activity) {
        Map<String, String> map = new HashMap<>(1);
        map.put("notifyId", "");
        RouteUtils.create("user/vipCenter", map)
                .with(activity)
                .start();
    }

    public interface IntroBuyListener {
        void onLayoutReady(View layout);

        void onConfirm();
    }

    /**
     * callback is required. view is optional and is only disabled while the request is in flight,
     * then enabled again on success or failure.
     */
    public static void checkVipStatus(final View view, @NonNull final VipStatusCallback callback) {
        // Such accounts get onNotVip at once, with no request sent and no change to view.
        if (!AccountManager.getInstance().isCurrentStudent()
                && !AccountManager.getInstance().isCurrentParent()) {
            callback.onNotVip();
            return;
        }
        if (view != null) {
            view.setEnabled(false);
        }
        // The status is fetched for AccountManager's display user id.
        ApiService.service.getVipStatus(AccountManager.getInstance().getDisplayUserId())
                .enqueue(new HttpCallBack<RE_SolutionVipStatus>() {
                    @Override
                    public void onReqSuccess(RE_SolutionVipStatus re) {
                        handleStatus(re);
                    }

                    // Re-enables view before any callback runs, so it becomes usable again
                    // whatever the reply holds.
                    public void handleStatus(RE_SolutionVipStatus re) {
                        if (view != null) {
                            view.setEnabled(true);
                        }
                        // A reply without wrapper goes down the failure path, which re-enables
                        // view and shows a toast but does not call callback.
                        if (re.wrapper == null) {
                            onReqFailed("", "");
                            return;
                        }
                        // isOut 1 leads to onNotVip. Every other value, such as 0 or 2, is passed
                        // to onVipStatus with limitNum as the free count.
                        if (re.wrapper.isOut == 1) {
                            callback.onNotVip();
                        } else {
                            callback.onVipStatus(re.wrapper.isOut, re.wrapper.limitNum);
                        }

                    }

                    @Override
                    public void onReqFailed(String errorMsg, String requestDesc) {
                        if (view != null) {
                            view.setEnabled(true);
                        }
                        // TextUtils.isEmpty is true for null as well as for zero length, so a null
                        // errorMsg is replaced with a non-null string before it reaches
                        // ToastUtils.
                        if (TextUtils.isEmpty(errorMsg)) {
                            errorMsg = "";
                        }
                        ToastUtils.showErrorToast(errorMsg, requestDesc);
                    }
                });
    }

    public interface VipStatusCallback {
        void onNotVip();

        void onVipStatus(int status, int freeCount);
    }
}
