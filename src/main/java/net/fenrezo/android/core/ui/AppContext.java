/*
 * Static holder for the Application; getApplication returns null until init has been called.
 */
package net.fenrezo.android.core.ui;

import android.app.Application;

/**
 * 持有全局 Application，由应用启动时设置
 */
public class AppContext {

    private static Application application;

    public static void init(Application app) {
        application = app;
    }

    public static Application getApplication() {
        return application;
    }
}
