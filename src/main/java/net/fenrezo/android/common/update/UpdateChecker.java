/*
 * Asks the server whether a newer app version exists and acts on the answer. A successful response
 * marks the check as done and stores whether a new version is available in AppPreferences. When an
 * upgrade is offered, it opens XLAppUpdateActivity with the version, the explanation and the
 * download URL. The silent flag decides whether a loading indicator and result snackbars appear.
 */
package net.fenrezo.android.common.update;

import net.fenrezo.android.common.ApiService;
import net.fenrezo.android.common.base.XLBaseActivity;
import net.fenrezo.android.common.config2.AppPreferences;
import net.fenrezo.android.common.tools.CollectionUtils2;
import net.fenrezo.android.common.tools.ToastUtils;
import net.fenrezo.android.core.http.callback.HttpCallBack;

public class UpdateChecker {
    private static final String TYPE_APP_UPDATE = "2";

    /**
     * Process-wide flag. It becomes true only once a response arrives, and a failed request leaves
     * it unchanged.
     */
    private static boolean updateChecked = false;

    public static void checkUpdate(final XLBaseActivity activity, final String version, final boolean silent) {
        if (!silent) {
            activity.showLoading("检查更新中...");
        }

        //执行更新操作
        ApiService.service.checkVersion(TYPE_APP_UPDATE, version, activity.getPackageName()).execute(activity, new HttpCallBack<RE_Update>() {
            @Override
            public void onReqSuccess(RE_Update result) {
                onUpdateResult(result);
            }

            public void onUpdateResult(RE_Update result) {
                if (!silent) {
                    activity.dismissLoading();//隐藏提示
                }
                // Marked before the result is inspected, so a response without upgrade info still
                // counts as checked.
                setUpdateChecked(true);
                M_UpDetailDTO updateBean = result.upDatail;
                // A missing detail object and a false upgrade flag both mean the installed version
                // is current.
                if (updateBean == null ||
                        CollectionUtils2.isFalse(updateBean.upgrade)) {
                    //没有升级信息，表示已经是最新版本
                    AppPreferences.setHasNewVersion(false);
                    if (!silent) {
                        //如果不是静默检查，则显示提示
                        ToastUtils.createSnackbar("已经是最新版");
                    }
                    return;
                }

                AppPreferences.setHasNewVersion(true);
                // A forced update gets an extra notice appended to the explanation. The update
                // screen then exits the whole app however it is closed.
                boolean forceUpdate = CollectionUtils2.isTrue(updateBean.force);
                String content = forceUpdate ?
                        (updateBean.upexplain + "\n\n亲爱的用户，由于您的版本太低，将不能继续使用，请您升级至最新版本后继续使用")
                        : updateBean.upexplain;
                //显示新版本内容
                XLAppUpdateActivity.start(activity,
                        "发现新版" + updateBean.ver,
                        content,
                        updateBean.upgradeurl,
                        updateBean.ver,
                        forceUpdate);
            }

            @Override
            public void onReqFailed(String errorMessage, String errorCode) {
                if (!silent) {
                    activity.dismissLoading();//隐藏提示
                    ToastUtils.createSnackbar("检查更新失败，请重试");
                }
                // A failed check clears the stored flag, so isUpdateEnabled reports false until a
                // later check succeeds.
                AppPreferences.setHasNewVersion(false);
            }
        });
    }

    public static boolean isUpdateChecked() {
        return updateChecked;
    }

    public static void setUpdateChecked(boolean updateChecked) {
        UpdateChecker.updateChecked = updateChecked;
    }

    public static boolean isUpdateEnabled() {
        return AppPreferences.hasNewVersion();
    }
}
