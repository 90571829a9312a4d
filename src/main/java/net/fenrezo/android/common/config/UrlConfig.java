/*
 * Holds fixed service URLs and builds the growth-report URL from the signed-in account's ids and
 * name. PeriodType gives the numeric period code that getGrowthUrl appends. getDeviceId keeps the
 * first non-null value from AppPreferences.getAppType() in a static field and reuses it on later
 * calls. getVersionName reads the installed package's version name and falls back to a fixed text
 * if the lookup fails.
 */
package net.fenrezo.android.common.config;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

import net.fenrezo.android.common.config2.AppPreferences;
import net.fenrezo.android.common.login.AccountManager;
import net.fenrezo.android.common.tools.SystemUtils;

public class UrlConfig {

    /**
     * The brackets are escaped, so the pattern matches the literal text "[xlsplit]" when used with
     * String.split.
     */
    public static final String SPLIT_REGEX = "\\[xlsplit\\]";
    public static final String OPEN_API_URL = "http://openapi.edu-platform.example/openapi/";
    public static final String UPLOAD_URL = "http://ul.edu-platform.example/";
    public static final String AVATAR_URL = "http://avatar.edu-platform.example/";
    public static final String DEFAULT_AVATAR_URL = AVATAR_URL + "images/96x96_99999999999999999999999999999999.jpg";

    public static final String HEADLINES_URL = "http://www.edu-platform.example/headlines/s/h5";
    public static final String RULE_URL = "https://m.edu-platform.example/apps/yunduo/rule.html";

    /**
     * This writes a static field in SystemUtils, so the tag applies to every caller of that class
     * after the call.
     */
    public static void setLogTag(String logTag) {
        SystemUtils.logTag = logTag;
    }

    /**
     * Each constant carries the integer sent as periodType; the private code is still readable
     * inside UrlConfig because the enum is nested there.
     */
    public enum PeriodType {
        day(1),//日
        week(2),//周
        month(3),//月
        schoolTerm(4);//学期
        private int code;

        PeriodType(int code) {
            this.code = code;
        }
    }

    private static String cachedDeviceId;

    /**
     * Only a non-null result is cached: if getAppType() returns null, the next call asks again.
     * There is no synchronization, so two threads may both fetch.
     */
    public static String getDeviceId() {
        if (cachedDeviceId != null) {
            return cachedDeviceId;
        }
        cachedDeviceId = AppPreferences.getAppType();
        return cachedDeviceId;
    }

    /**
     * Passes the enum's code, for example week becomes 2.
     */
    public static String getGrowthUrl(PeriodType type, long timeMillis) {
        return getGrowthUrl(type.code, timeMillis);
    }

    /**
     * Only the display name goes through Uri.encode; the ids are inserted as-is. For example,
     * periodType 2 and timeMillis 1000 append "&periodType=2&date=1000" to the base URL.
     */
    public static String getGrowthUrl(int periodType, long timeMillis) {
        String url = String.format("http://act.edu-platform.example/growing/index.html?studentId=%s&studentName=%s&classId=%s&schoolId=%s",
                AccountManager.getInstance().getDisplayUserId(),
                Uri.encode(AccountManager.getInstance().getDisplayName()),
                AccountManager.getInstance().getClassId(),
                AccountManager.getInstance().getSchoolId());

        return String.format("%s&periodType=%d&date=%s", url, periodType, timeMillis);
    }

    /**
     * Uses the application context for both the package manager and the package name. If the
     * lookup throws NameNotFoundException, the result stays "unknownversion".
     */
    public static String getVersionName(Context context) {
        String versionName = "unknownversion";
        PackageManager pm = context.getApplicationContext().getPackageManager();
        try {
            PackageInfo pi = pm.getPackageInfo(context.getApplicationContext().getPackageName(), 0);
            versionName = pi.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionName;
    }
}
