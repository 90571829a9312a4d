/*
 * Checks and tidies the login state that AccountManager keeps when the app starts.
 */
package net.fenrezo.android.common.tools;

import android.content.Context;

import net.fenrezo.android.common.login.AccountManager;
import net.fenrezo.android.common.login.LoginApi;

/**
 * 启动时的登录状态整理。
 */
public class LogoutUtils {

    /**
     * 在启动页、路由分发页打开时调用，此时还没有页面读过登录信息。
     * 只结束不完整的会话（有登录记录却没有对应的用户），完整的登录保持不变；
     * notifyServer 为 true 时同时通知服务器退出。
     */
    public static void logout(Context context, boolean notifyServer) {
        AccountManager manager = AccountManager.getInstance();
        if (manager.getLoginInfo() != null && manager.getCurrentUser() == null) {
            // The server call LoginApi.api.logout(null) is made only when notifyServer is true;
            // clearSession receives its result, or null otherwise.
            manager.clearSession(notifyServer ? LoginApi.api.logout(null) : null);
        }
    }

    public static boolean isLoggedIn() {
        return AccountManager.getInstance().isLoggedIn();
    }
}
