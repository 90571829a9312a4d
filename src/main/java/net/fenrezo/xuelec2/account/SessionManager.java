/*
 * Static helpers that route an activity to the login or main screen, start update checks and log
 * out. Activities put themselves into CLEARED_ON_LOGOUT through logoutClearing, and startLogin,
 * reached through logout, finishes every one of them and empties the set. Marking must therefore
 * happen before logout for a page to be closed with it.
 */
package net.fenrezo.xuelec2.account;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

import net.fenrezo.android.common.base.XLBaseActivity;
import net.fenrezo.android.common.login.AccountManager;
import net.fenrezo.android.common.login.LimitModuleSync;
import net.fenrezo.android.common.login.model.M_User;
import net.fenrezo.android.common.update.UpdateChecker;
import net.fenrezo.xuelec2.common.ApiService;
import net.fenrezo.xuelec2.sys.LoginActivity;
import net.fenrezo.xuelec2.sys.MainActivity;
import net.fenrezo.xuelec2.sys.model.UserInfoModel;

/**
 * 登录会话的页面流转：登录后进入首页、检查更新、退出登录。
 */
public class SessionManager {

    /**
     * Weak keys let a marked activity be garbage collected even if it is never unmarked. The set
     * has no locking of its own.
     */
    private static final Set<Activity> CLEARED_ON_LOGOUT =
            Collections.newSetFromMap(new WeakHashMap<Activity, Boolean>());

    /**
     * 已登录的用户进入首页并关闭当前页面；没有用户时回到登录页。
     */
    public static void routeByStatus(Activity activity, M_User user) {
        if (user == null) {
            LoginActivity.start(activity);
        } else {
            MainActivity.start(activity);
        }
        // The calling activity is finished in both branches, so it does not stay behind the next
        // screen.
        activity.finish();
    }

    /**
     * 以当前安装包的版本号检查更新；silent 为 true 时不显示加载和提示。
     */
    public static void checkUpdate(Activity activity, boolean silent) {
        // Stays empty if the package lookup fails, and the empty version is still passed to the
        // checker.
        String versionName = "";
        try {
            versionName = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // The cast throws ClassCastException unless the activity is an XLBaseActivity.
        UpdateChecker.checkUpdate((XLBaseActivity) activity, versionName, silent);
    }

    /**
     * 通知服务器退出（security/logout），清除本地会话，回到登录页。
     */
    public static void logout(Activity activity) {
        LimitModuleSync.getInstance().stop();
        // The logout call is created here and handed to clearSession together with the local
        // cleanup.
        AccountManager.getInstance().clearSession(ApiService.api.logout());
        UserInfoModel.destroy();
        startLogin(activity);
    }

    /**
     * 标记页面在退出登录时一并关闭；clear 为 false 时取消标记。
     */
    public static void logoutClearing(Activity activity, boolean clear) {
        if (clear) {
            CLEARED_ON_LOGOUT.add(activity);
        } else {
            CLEARED_ON_LOGOUT.remove(activity);
        }
    }

    private static void startLogin(Activity activity) {
        Intent intent = new Intent(activity, LoginActivity.class);
        // NEW_TASK together with CLEAR_TASK drops the existing task, so the login screen starts
        // alone.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(intent);
        activity.finish();
        // Marked pages are finished after the caller, and the set is emptied so a later logout
        // starts with no marks.
        for (Activity marked : CLEARED_ON_LOGOUT) {
            marked.finish();
        }
        CLEARED_ON_LOGOUT.clear();
    }
}
