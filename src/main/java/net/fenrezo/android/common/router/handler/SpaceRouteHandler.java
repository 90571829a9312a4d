/*
 * Handles space/ and circle/ routes only while LimitModuleSync reports module 400010 as limited.
 * It shows a snackbar instead of opening them.
 */
package net.fenrezo.android.common.router.handler;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;

import net.fenrezo.android.common.login.LimitModuleSync;
import net.fenrezo.android.common.tools.ToastUtils;
import net.fenrezo.android.core.concurrent.XLExecutor;

/**
 * 空间模块路由处理器
 */
public class SpaceRouteHandler extends PrefixRouteHandler {

    public SpaceRouteHandler() {
        super("space/", "circle/");
    }

    @Override
    protected boolean shouldHandle(Context context, @NonNull String url, @NonNull Intent intent, @NonNull Class routeClass) {
        // When the module is not limited, route returns false at once and no prefix is checked.
        return LimitModuleSync.getInstance().isModuleLimited("400010");
    }

    @Override
    protected void onMatched(Context context) {
        // The snackbar is created inside a Runnable given to XLExecutor.runOnUiThread, not
        // directly in onMatched.
        XLExecutor.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ToastUtils.createSnackbar("暂不开放空间功能");
            }
        });
    }
}
