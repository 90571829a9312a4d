/*
 * Static helpers that read app and device state through the Application held by AppContext. They
 * cover the version and debug flag from the package manager, the screen size class, the active
 * network, dp conversion and the first generic type argument of a class. Helpers that read the
 * Application fall back when it is null: they return 0, an empty string, false or "none", or they
 * use the system resources.
 */
package net.fenrezo.android.core.ui;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import net.fenrezo.android.core.http.XLCall;

/**
 * 应用信息、网络状态与常用转换
 */
public class AppUtils {

    private static PackageInfo packageInfo() {
        Context context = AppContext.getApplication();
        if (context == null) {
            return null;
        }
        // Any failure, such as an unknown package name, is logged and treated as missing info, so
        // callers get their defaults.
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (Exception e) {
            Logger2.verboseThrowable(e);
            return null;
        }
    }

    public static int getVersionCode() {
        PackageInfo info = packageInfo();
        return info == null ? 0 : info.versionCode;
    }

    public static String getVersionName() {
        PackageInfo info = packageInfo();
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    public static boolean getDebug() {
        Context context = AppContext.getApplication();
        // True only when an Application is set and the installed app carries the debuggable flag.
        return context != null && (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    public static boolean isLargeScreen() {
        Context context = AppContext.getApplication();
        Resources resources = context == null ? Resources.getSystem() : context.getResources();
        // The masked size class is compared by value, so both the large and the xlarge size
        // classes count as large.
        int size = resources.getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        return size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /**
     * 设备类型：phone 或 pad
     */
    public static String getScreenType() {
        return isLargeScreen() ? "pad" : "phone";
    }

    private static NetworkInfo activeNetwork(Context context) {
        if (context == null) {
            return null;
        }
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return manager == null ? null : manager.getActiveNetworkInfo();
    }

    public static boolean isNetworkConnected(Context context) {
        NetworkInfo info = activeNetwork(context);
        // A null context or no active network both give false.
        return info != null && info.isConnected();
    }

    /**
     * 网络类型：wifi、mobile 或 none
     */
    public static String getNetworkType() {
        NetworkInfo info = activeNetwork(AppContext.getApplication());
        if (info == null || !info.isConnected()) {
            return "none";
        }
        // Any connected type other than Wi-Fi, e.g. Ethernet, is reported as mobile.
        return info.getType() == ConnectivityManager.TYPE_WIFI ? "wifi" : "mobile";
    }

    public static int dpToPx(float dp) {
        Context context = AppContext.getApplication();
        Resources resources = context == null ? Resources.getSystem() : context.getResources();
        // Example: 10 dp at density 2.75 gives 27.5, which rounds to 28 px.
        return Math.round(dp * resources.getDisplayMetrics().density);
    }

    /**
     * 取类声明的父类或接口上的第一个泛型参数
     */
    public static TypeToken<?> resolveTypeArgument(Class<?> clazz) {
        // Walks up the superclass chain and checks each class's generic superclass before its
        // interfaces, returning the first type argument found. For example, Foo extends Base<User>
        // yields a token for User.
        for (Class<?> c = clazz; c != null && c != Object.class; c = c.getSuperclass()) {
            Type superType = c.getGenericSuperclass();
            if (superType instanceof ParameterizedType) {
                return TypeToken.get(((ParameterizedType) superType).getActualTypeArguments()[0]);
            }
            for (Type type : c.getGenericInterfaces()) {
                if (type instanceof ParameterizedType) {
                    return TypeToken.get(((ParameterizedType) type).getActualTypeArguments()[0]);
                }
            }
        }
        // A class with no parameterized superclass or interface anywhere up its chain gets Object.
        return TypeToken.get(Object.class);
    }

    public static void cancelCall(XLCall<?> call) {
        if (call != null) {
            call.cancel();
        }
    }
}
