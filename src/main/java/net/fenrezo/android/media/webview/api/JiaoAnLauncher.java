/*
 * Fetches a lesson plan's page URL from the server and opens JiaoAnWebViewActivity with it, from
 * either a fragment or an activity. Each entry shows a loading indicator and calls
 * LessonPlanApi.getDetailUrl tied to the given LifecycleOwner. On success it dismisses the
 * indicator and starts the activity with the response's wrapper URL, the plan id, the type as text
 * and REQUEST_CODE. On failure it dismisses the indicator and shows the error message in a
 * snackbar.
 */
package net.fenrezo.android.media.webview.api;

import android.arch.lifecycle.LifecycleOwner;
import android.support.v4.app.Fragment;

import net.fenrezo.android.common.base.XLBaseActivity;
import net.fenrezo.android.common.base.XLBaseFragment;
import net.fenrezo.android.common.tools.ToastUtils;
import net.fenrezo.android.core.http.callback.HttpCallBack;
import net.fenrezo.android.media.webview.JiaoAnWebViewActivity;
import net.fenrezo.android.media.webview.model.RE_DetailUrl;

public class JiaoAnLauncher {

    /**
     * The caller receives the page screen's result under this code in its onActivityResult.
     */
    public static final int REQUEST_CODE = 0xa5c;

    /**
     * Mode values passed to getDetailUrl, which sends them to the server as bjType.
     */
    public static final int MODE_VIEW = 1;
    public static final int MODE_EDIT = 2;
    public static final int MODE_REVIEW = 3;

    public static final int STATE_LOADING = 1;
    public static final int STATE_DONE = 2;

    public static void loadFromFragment(int mode, LifecycleOwner lifecycleProvider, final Fragment fragment,
                                        final int type, final String lessonPlanId) {
        // The fragment must be an XLBaseFragment so that showLoading is available; any other
        // fragment makes this cast throw.
        final XLBaseFragment baseFragment = (XLBaseFragment) fragment;
        baseFragment.showLoading("加载中...");
        LessonPlanApi.API.getDetailUrl(mode, lessonPlanId, type)
                .execute(lifecycleProvider, new HttpCallBack() {

                    @Override
                    public void onReqSuccess(Object result) {
                        // Casts the untyped callback result to the response type that getDetailUrl
                        // declares.
                        onDetailLoaded((RE_DetailUrl) result);
                    }

                    public void onDetailLoaded(RE_DetailUrl result) {
                        baseFragment.dismissLoading();
                        // The type is passed as text (2 becomes "2"), and the page screen forwards
                        // it to the comment route.
                        JiaoAnWebViewActivity.start(fragment, result.wrapper,
                                lessonPlanId, String.valueOf(type), REQUEST_CODE);
                    }

                    @Override
                    public void onReqFailed(String errorMessage, String errorCode) {
                        baseFragment.dismissLoading();
                        ToastUtils.createSnackbar(errorMessage);
                    }
                });
    }


    public static void loadFromActivity(int mode, LifecycleOwner lifecycleProvider, final XLBaseActivity activity,
                                        final int type, final String lessonPlanId) {
        activity.showLoading("加载中...");
        LessonPlanApi.API.getDetailUrl(mode, lessonPlanId, type)
                .execute(lifecycleProvider, new HttpCallBack() {

                    @Override
                    public void onReqSuccess(Object result) {
                        onDetailLoaded((RE_DetailUrl) result);
                    }

                    public void onDetailLoaded(RE_DetailUrl result) {
                        activity.dismissLoading();
                        JiaoAnWebViewActivity.start(activity, result.wrapper,
                                lessonPlanId, String.valueOf(type), REQUEST_CODE);
                    }

                    @Override
                    public void onReqFailed(String errorMessage, String errorCode) {
                        activity.dismissLoading();
                        ToastUtils.createSnackbar(errorMessage);
                    }
                });
    }

}
