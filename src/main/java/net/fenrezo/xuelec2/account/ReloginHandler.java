/*
 * Gives LoginExpiredHandler the login screen as its target and the local cleanup to run before
 * that screen opens.
 */
package net.fenrezo.xuelec2.account;

import net.fenrezo.android.common.base.LoginExpiredHandler;
import net.fenrezo.android.common.login.AccountManager;
import net.fenrezo.xuelec2.sys.LoginActivity;
import net.fenrezo.xuelec2.sys.model.UserInfoModel;

/**
 * 登录过期时的处理：清除本地会话（令牌已失效，不再通知服务器），重新打开登录页。
 * 由启动流程注册到 HttpEngine。
 */
public class ReloginHandler extends LoginExpiredHandler {

    @Override
    public Class<?> getTargetActivityClass() {
        return LoginActivity.class;
    }

    @Override
    public void onBeforeRelogin() {
        // A null argument means no server logout call is passed, unlike SessionManager.logout.
        AccountManager.getInstance().clearSession(null);
        UserInfoModel.destroy();
    }
}
