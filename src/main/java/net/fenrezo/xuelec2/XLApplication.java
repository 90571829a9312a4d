/*
 * Runs once per process start and sets up shared singletons in a fixed order: app context,
 * preferences, HTTP engine, database, activity tracking, then receivers.
 */
package net.fenrezo.xuelec2;

import android.app.Application;

import net.fenrezo.android.common.base.HttpCommonParams;
import net.fenrezo.android.common.config2.AppPreferences;
import net.fenrezo.android.common.config2.AppSharedPreferences;
import net.fenrezo.android.common.receiver.ReceiverRegistrar;
import net.fenrezo.android.core.http.HttpEngine;
import net.fenrezo.android.core.ui.AppContext;
import net.fenrezo.greendao.GreenDaoManager;
import net.fenrezo.xuelec2.account.ReloginHandler;
import net.fenrezo.xuelec2.idlepopup.ActivityLifecycleTracker;

/**
 * 应用启动：保存全局 Context，配置网络请求（地址、公共参数、登录失效处理），打开数据库，
 * 准备偏好设置，注册空闲弹窗的页面计数，并在运行时注册清单里的广播接收器（8.0 起清单注册收不到）。
 */
public class XLApplication extends Application {

    private static final String DB_NAME = "xuele-db";

    @Override
    public void onCreate() {
        super.onCreate();
        AppContext.init(this);
        // 偏好设置要在读取服务器地址之前准备好
        AppSharedPreferences.init(this);

        HttpEngine engine = HttpEngine.getInstance();
        // The engine's current base URL is handed to the preference lookup, and whatever that
        // returns becomes the new base URL.
        engine.setBaseUrl(AppPreferences.getOpenApiUrl(engine.getBaseUrl()));
        engine.setParamsProvider(new HttpCommonParams());
        // ReloginHandler becomes the engine's result listener, the hook through which an expired
        // login leads back to the login screen.
        engine.setResultListener(new ReloginHandler());

        // Opened in Application.onCreate, which runs before any activity is created.
        GreenDaoManager.getInstance().open(DB_NAME, this);

        registerActivityLifecycleCallbacks(new ActivityLifecycleTracker());
        ReceiverRegistrar.registerAll(this);
    }
}
