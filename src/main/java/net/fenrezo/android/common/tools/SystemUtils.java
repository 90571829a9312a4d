/*
 * Reads device, process and package facts for the running app: build fields, screen size class,
 * process name and foreground state, debug flag, version code and name, app label and a
 * per-install id. It also makes a reflective call to switch accessibility off. Version name, app
 * label and install id are looked up once and kept in static fields. The first two read the
 * application from AppContext, and the install id is also stored through CacheUtils under a fixed
 * key so later calls can read it back. The other methods query the system each time through the
 * Context they are given.
 */
package net.fenrezo.android.common.tools;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.text.TextUtils;
import android.view.accessibility.AccessibilityManager;

import net.fenrezo.android.core.cache2.CacheUtils;
import net.fenrezo.android.core.ui.AppContext;
import net.fenrezo.android.core.ui.Logger2;
import net.fenrezo.android.core.file.StorageLocation;

import java.lang.reflect.Method;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

/**
 * 系统信息获取
 */

/**
 * <p>
 * 系统相关信息获取工具集
 * 包含系统属性、过程、进程、版本
 */
public class SystemUtils {
    /**
     * The log tag set through UrlConfig.setLogTag.
     */
    public static String logTag;

    /**
     * Value of the current Android system version.
     */
    public static int getSdkInt() {
        return Build.VERSION.SDK_INT;
    }

    /**
     * @return the product manufacturer.
     */
    public static String getManufacturer() {
        return Build.MANUFACTURER;
    }

    /**
     * @return the product model.
     */
    public static String getModel() {
        return Build.MODEL;
    }

    /**
     * @return {@code true} if the device belongs to the 'Large screen' category or above,
     * {@code false} otherwise.
     */
    public static boolean isLargeScreen(Context context) {
        // Masks the size bits of screenLayout, so both LARGE and XLARGE, which sorts above it,
        // count.
        int sizeCategory = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        return sizeCategory >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /**
     * 判断应用是否安装
     *
     * @return boolean
     */
    public static boolean isPackageInstalled(Context context, String packageName) {
        // Relies on the launch intent, so an installed package with no launchable activity reports
        // false.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        return intent != null;
    }

    public static String getCurrentProcessName(Context context) {
        int pid = android.os.Process.myPid();
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Returns the name of the entry whose pid matches this process, null when the list has no
        // match, and "" when the system returns no list.
        if (activityManager.getRunningAppProcesses() != null) {
            for (ActivityManager.RunningAppProcessInfo appProcess : activityManager.getRunningAppProcesses()) {
                if (appProcess.pid == pid) {
                    return appProcess.processName;
                }
            }
            return null;
        }
        return "";
    }

    /**
     * 当前是否是主进程
     */
    public static boolean isMainProcess(Context context) {
        String processName = getCurrentProcessName(context);
        if (TextUtils.isEmpty(processName)) {
            return false;
        }
        // The main process is the one named after the package; null or empty names from the lookup
        // count as not main.
        return processName.equals(context.getPackageName());
    }

    /**
     * 是否是开发版本或者内测版本。
     */
    public static boolean isDebuggable(Context context) {
        boolean debuggable = false;
        try {
            ApplicationInfo appInfo = context.getApplicationInfo();
            // Reads the debuggable bit from the manifest flags; a failure is printed and leaves
            // false.
            debuggable = (appInfo.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return debuggable;
    }

    /**
     * 判断APP是否在前台
     * true is curApp in foreground
     * false is curApp in background
     */
    public static boolean isAppForeground(Context context) {
        List<ActivityManager.RunningAppProcessInfo> localList = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getRunningAppProcesses();
        String curPackageName = context.getPackageName();
        if (localList == null) {
            return false;
        }
        Iterator<ActivityManager.RunningAppProcessInfo> localIterator = localList.iterator();
        while (localIterator.hasNext()) {
            ActivityManager.RunningAppProcessInfo localRunningAppProcessInfo = localIterator.next();
            // Only the process named like the package is checked, and only IMPORTANCE_FOREGROUND
            // counts; visible or service importance return false, as does a missing entry or a
            // missing list.
            if (localRunningAppProcessInfo.processName.equals(curPackageName)) {
                return localRunningAppProcessInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
            }
        }
        return false;
    }

    // ********************************************************** 系统版本 ***********************************************************


    public static int getVersionCode(Context context) {
        PackageManager packageManager = context.getPackageManager();
        PackageInfo packageInfo;
        // 0 is returned when the package lookup fails.
        int versionCode = 0;
        try {
            packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            versionCode = packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    /**
     * Cache for getVersionName; because it is public, code elsewhere can preset it and so skip the
     * lookup.
     */
    public static String versionName;

    public static String getVersionName() {
        // null means not yet looked up. "" is stored before the lookup, so when AppContext has no
        // application or the lookup throws, "" stays cached and later calls do not retry.
        if (versionName != null) {
            return versionName;
        }
        versionName = "";
        if (AppContext.getApplication() != null) {
            PackageManager packageManager = AppContext.getApplication().getPackageManager();
            PackageInfo packageInfo;
            try {
                packageInfo = packageManager.getPackageInfo(AppContext.getApplication().getPackageName(), 0);
                versionName = packageInfo.versionName;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
        return versionName;
    }


    public static String appLabel;

    public static String getAppLabel() {
        if (appLabel != null) {
            return appLabel;
        }
        appLabel = "";
        if (AppContext.getApplication() != null) {
            try {
                PackageInfo packageInfo = AppContext.getApplication().getPackageManager().getPackageInfo(AppContext.getApplication().getPackageName(), 0);
                int labelRes = packageInfo.applicationInfo.labelRes;
                // labelRes is resolved through the app's resources; any exception, such as a
                // missing resource, leaves "" cached.
                appLabel = AppContext.getApplication().getResources().getString(labelRes);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return appLabel;
    }


    private static String installId;
    /**
     * Key under which the install id is stored in private cache storage.
     */
    private static final String installIdKey = "INSTALL_ID_KEY";

    /**
     * 生成并缓存的安装ID
     *
     * @return install id.
     */
    public static String getInstallId() {
        // Checks memory first, then the private cache, and only when both are empty creates a
        // random UUID and saves it, so the same id is returned afterwards.
        if (installId == null) {
            installId = CacheUtils.getString(StorageLocation.Private, installIdKey);
            if (TextUtils.isEmpty(installId)) {
                installId = UUID.randomUUID().toString();
                CacheUtils.saveString(StorageLocation.Private, installIdKey, installId);
            }
        }
        return installId;
    }


    /**
     * 通过反射关闭已启用的无障碍功能状态
     */
    public static void forceDisableAccessibility(Context context) {
        try {
            AccessibilityManager am = (AccessibilityManager) context.getSystemService(Context.ACCESSIBILITY_SERVICE);
            // Acts only while accessibility is enabled: it finds the non-public setState(int) on
            // the manager's class, makes it accessible and passes 0. A missing method or any
            // reflection failure is logged at verbose level and ignored.
            if (am.isEnabled()) {
                Method m = am.getClass().getDeclaredMethod("setState", int.class);
                m.setAccessible(true);
                m.invoke(am, 0);
            }
        } catch (Exception e) {
            Logger2.verboseThrowable(e);
        }
    }
}
