/*
 * Mutable static holder for app credentials, server and push settings and an icon resource.
 * Setters assign pairs of fields together. Nothing sets defaults, so the strings stay null and
 * iconResId stays 0 until a setter or a direct write to the public fields runs.
 */
package net.fenrezo.android.common.config;

import android.support.annotation.DrawableRes;

public class AppConfig {
    public static String appId;
    public static String appSecret;
    public static String serverUrl;
    public static String serverKey;
    public static String pushAppId;
    public static String pushAppKey;
    public static int iconResId;

    public static void setIconResId(@DrawableRes int iconResId) {
        AppConfig.iconResId = iconResId;
    }

    public static void setAppCredentials(String appId, String appSecret) {
        AppConfig.appId = appId;
        AppConfig.appSecret = appSecret;
    }

    public static void setServerConfig(String serverUrl, String serverKey) {
        AppConfig.serverUrl = serverUrl;
        AppConfig.serverKey = serverKey;
    }

    /**
     * The arguments come key first, then id, which is the reverse of the field declaration order;
     * callers must pass them in this order.
     */
    public static void setPushConfig(String pushAppKey, String pushAppId) {
        AppConfig.pushAppKey = pushAppKey;
        AppConfig.pushAppId = pushAppId;
    }
}
