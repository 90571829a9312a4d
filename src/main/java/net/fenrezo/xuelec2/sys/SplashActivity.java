/*
 * Entry screen that decides where the user goes next. onCreate calls LogoutUtils.logout with false
 * and starts a background cache clear. It then routes through SessionManager when both login info
 * and a current user exist, and otherwise to LoginActivity.
 */
package net.fenrezo.xuelec2.sys;

import android.os.Bundle;

import net.fenrezo.android.common.base.XLBaseActivity;
import net.fenrezo.android.common.login.AccountManager;
import net.fenrezo.android.common.tools.LogoutUtils;
import net.fenrezo.android.common.tools.StatusBarUtil;
import net.fenrezo.android.core.concurrent.XLExecutor;
import net.fenrezo.android.core.file.FileHelper;
import net.fenrezo.android.evaluation.SpeechEvaluator;
import net.fenrezo.xuelec2.account.SessionManager;

public class SplashActivity extends XLBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        LogoutUtils.logout(this, false);
        // Runs on XLExecutor.DEFAULT off the main thread, keyed by the speech engine version. It
        // can still be running after routing has started.
        XLExecutor.DEFAULT.execute(new Runnable() {
            @Override
            public void run() {
                FileHelper.clearCache(SpeechEvaluator.getEngineVersion(SplashActivity.this));
            }
        });
        super.onCreate(savedInstanceState);
        StatusBarUtil.setTranslucentDefault(this);
        // Routing happens directly after super.onCreate; no layout is set on this screen.
        onPreparing();
    }

    @Override
    protected void initView() {
    }

    @Override
    protected void initData() {

    }

    protected void onPreparing() {
        // Both values must be non-null; if either is missing, the user goes to login.
        if (AccountManager.getInstance().getLoginInfo() != null && AccountManager.getInstance().getCurrentUser() != null) {
            goToMain();
        } else {
            goToLogin();
        }
    }

    private void goToLogin() {
        LoginActivity.start(this);
        finish();
    }

    private void goToMain() {
        // Unlike goToLogin, this path does not call finish itself.
        SessionManager.routeByStatus(this, AccountManager.getInstance().getCurrentUser());
    }
}
