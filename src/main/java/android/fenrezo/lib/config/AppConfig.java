/*
 * Holds fixed build values as compile-time constants; the private constructor keeps the class from
 * being instantiated, and debugging is off.
 */
package android.fenrezo.lib.config;

public final class AppConfig {
    public static final String applicationId = "android.fenrezo.lib.umengShare";
    public static final String buildType = "release";
    public static final String channel = "";
    public static final int dataVersion = 3;
    public static final String versionName = "1.0.5.10";
    public static final boolean debugEnabled = false;
    private AppConfig() {
    }
}
