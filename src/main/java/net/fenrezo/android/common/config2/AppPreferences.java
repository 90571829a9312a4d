/*
 * Stores app settings and flags in the AppSharedPreferences instance through static getters and
 * setters. Each one pairs a fixed key with a default that is returned when nothing has been
 * written yet. Most named keys go through Md5Utils.md5 before use. The app type, package name, app
 * version, timestamp keys and the per-user comment and lesson keys are used as written. The
 * homework and subjective comment keys have the current user id appended, and the lesson unit key
 * has it prepended, so each account keeps its own value. The three alert flags live only in static
 * fields and are neither read from nor written to storage here.
 */
package net.fenrezo.android.common.config2;

import android.content.SharedPreferences;

import net.fenrezo.android.common.security.Md5Utils;
import net.fenrezo.android.common.login.AccountManager;
import net.fenrezo.android.common.update.UpdateChecker;

public class AppPreferences {

    //是否设置消息推送
    public static final String settingAlertKey = "setting_alert";
    public static final String settingAlertVoiceKey = "setting_alert_voice";
    public static final String settingAlertShockKey = "setting_alert_shock";
    public static final String enSentGuideLessonKey = "EN_SENT_GUIDE_LESSON";
    public static final String enSentGuideQuestionKey = "EN_SENT_GUIDE_QUESTION";
    /**
     * getAppIntroVersion and setAppIntroVersion use Md5Utils.md5 of this value, so passing the
     * plain constant to getIntPref reads the entry named by the constant itself, not the
     * transformed one.
     */
    public static final String appIntroVersionKey = "ARG_APPINTRO_VERSION";

    /**
     * These are in-memory values only; resetSettings puts all three back to true.
     */
    public static boolean alertEnabled = true; //总是否设置消息推送
    public static boolean alertVoiceEnabled = true;
    public static boolean alertShockEnabled = true;
    private static final String newVersionKey = "hasnew_version";
    private static final String swipeGestureKey = "IS_READ_SWIPE_GESTURE";//是否已读过滑动手势提示
    private static final String openApiUrlKey = "USER_OPEN_API_URL";
    private static final String classFeedBackKey = "IS_READ_CLASS_FEED_BACK";
    private static final String payContractReadKey = "IS_PAY_CONTRACT_READ"; //是否已阅读服务协议
    private static final String gameUrlKey = "GAME_URL";//游戏界面主页H5 url
    private static final String phoneVerifyCodeKey = "PHONE_VERIFY_CODE";
    private static final String appTypeKey = "APP_TYPE";
    private static final String homeworkCommentKey = "RECEIVE_HOMEWORK_COMMENT";//是否接受客观题点评
    private static final String subjectiveCommentKey = "RECEIVE_SUBJECTIVE_COMMENT";//是否接受主观题点评
    private static final String challengeAssistKey = "IS_SHOW_CHALLENGE_ASSIST";//是否展示挑战答题助手
    private static final String challengeVoiceKey = "IS_CHALLENGE_VOICE_ON";//挑战答题语音是否开启
    private static final String lessonUnitKey = "LESSON_UNIT";//上次作答的单元

    /**
     * Filled on the first preferences() call and then kept for the life of the class, so every
     * accessor after that shares one instance.
     */
    private static SharedPreferences preferences = null;

    /**
     * One editor is reused by every setter that goes through editor(). Each of those calls apply
     * right after its put, so no change is left pending. The other setters open a fresh editor
     * with edit() instead.
     */
    private static SharedPreferences.Editor cachedEditor = null;

    private static SharedPreferences preferences() {
        if (preferences == null) {
            preferences = AppSharedPreferences.getInstance();
        }
        return preferences;
    }

    /**
     * Returns the alert flags to enabled and clears the update-checked state; stored preferences
     * are left as they are.
     */
    public static void resetSettings() {
        alertEnabled = true;
        alertVoiceEnabled = true;
        alertShockEnabled = true;
        UpdateChecker.setUpdateChecked(false);
    }


    private static SharedPreferences.Editor editor() {
        if (cachedEditor == null) {
            cachedEditor = preferences().edit();
        }
        return cachedEditor;
    }

    public static String getGameUrl() {
        // Falls back to the built-in H5 address when no URL has been saved.
        return preferences().getString(Md5Utils.md5(gameUrlKey), "http://h5work.example/work/");
    }

    public static void setGameUrl(String url) {
        editor().putString(Md5Utils.md5(gameUrlKey), url).apply();
    }

    /**
     * The key is used as given. The result is 0 when markTime has never run for that key.
     */
    public static long getTimestamp(String timestampKey) {
        return preferences().getLong(timestampKey, 0);
    }

    /**
     * Stores wall-clock milliseconds, so elapsed time is System.currentTimeMillis() minus
     * getTimestamp(key). For example, a mark at 1000 checked at 61000 gives 60000 ms.
     */
    public static void markTime(String timestampKey) {
        editor().putLong(timestampKey, System.currentTimeMillis()).apply();
    }

    public static boolean isReadSwipeGesture() {
        return preferences().getBoolean(Md5Utils.md5(swipeGestureKey), false);
    }

    public static void setReadSwipeGesture(boolean isRead) {
        editor().putBoolean(Md5Utils.md5(swipeGestureKey), isRead).apply();
    }

    public static boolean hasNewVersion() {
        return preferences().getBoolean(Md5Utils.md5(newVersionKey), false);
    }

    public static void setHasNewVersion(boolean hasNew) {
        editor().putBoolean(Md5Utils.md5(newVersionKey), hasNew).apply();
    }

    /**
     * Returns an empty string when no user id is set. Per-user keys then become the bare constant,
     * for example homeworkCommentKey plus "" is just homeworkCommentKey.
     */
    private static String getCurrentUserId() {
        return AccountManager.getInstance().getUserId() == null ? "" : AccountManager.getInstance().getUserId();
    }

    /**
     * The generic accessors use the key exactly as passed, with no Md5Utils.md5 step. They reach
     * only entries written under that literal key.
     */
    public static boolean getBooleanPref(String key, boolean bDefault) {
        return preferences().getBoolean(key, bDefault);
    }

    public static void setBooleanPref(String key, boolean value) {
        SharedPreferences.Editor editor = preferences().edit();
        editor.putBoolean(key, value);
        editor.apply();
    }

    public static int getIntPref(String key, int iDefault) {
        return preferences().getInt(key, iDefault);
    }

    public static void setIntPref(String key, int value) {
        SharedPreferences.Editor editor = preferences().edit();
        editor.putInt(key, value);
        editor.apply();
    }

    public static String getStringPref(String key, String defValue) {
        return preferences().getString(key, defValue);
    }

    public static void setStringPref(String key, String value) {
        SharedPreferences.Editor editor = preferences().edit();
        editor.putString(key, value);
        editor.apply();
    }

    /**
     * Removes the entry only when the store is an AppSharedPreferences that reports the key as
     * present; in every other case nothing happens.
     */
    public static void removePref(String key) {
        SharedPreferences preferences = preferences();
        if (preferences instanceof AppSharedPreferences && ((AppSharedPreferences) preferences).hasKey(key)) {
            preferences.edit().remove(key).apply();
        }
    }

    public static int getAppIntroVersion() {
        return preferences().getInt(Md5Utils.md5(appIntroVersionKey), 0);
    }

    public static void setAppIntroVersion(int version) {
        editor().putInt(Md5Utils.md5(appIntroVersionKey), version).apply();
    }

    public static String getOpenApiUrl(String defaultUrl) {
        return preferences().getString(Md5Utils.md5(openApiUrlKey), defaultUrl);
    }

    public static void setOpenApiUrl(String openApiUrl) {
        preferences().edit().putString(Md5Utils.md5(openApiUrlKey), openApiUrl).apply();
    }

    public static void setReadClassFeedBack(boolean isRead) {
        preferences().edit().putBoolean(Md5Utils.md5(classFeedBackKey), isRead).apply();
    }

    public static boolean isReadClassFeedBack() {
        return preferences().getBoolean(Md5Utils.md5(classFeedBackKey), false);
    }

    public static void setPayContractRead(boolean isRead) {
        preferences().edit().putBoolean(Md5Utils.md5(payContractReadKey), isRead).apply();
    }

    public static boolean isPayContractRead() {
        // Defaults to true, so this reports true until false has been written.
        return preferences().getBoolean(Md5Utils.md5(payContractReadKey), true);
    }

    public static String getPhoneVerifyCode() {
        return preferences().getString(Md5Utils.md5(phoneVerifyCodeKey), "");
    }

    public static void setPhoneVerifyCode(String phoneVerifyCode) {
        preferences().edit().putString(Md5Utils.md5(phoneVerifyCodeKey), phoneVerifyCode).apply();
    }

    public static String getReceiveHomeworkComment() {
        // The key is the constant with the current user id appended. The value is a String, and
        // the result is null rather than empty when nothing is stored for that user.
        return preferences().getString(homeworkCommentKey + getCurrentUserId(), null);
    }

    public static void setReceiveHomeworkComment(String isOn) {
        preferences().edit().putString(homeworkCommentKey + getCurrentUserId(), isOn).apply();
    }

    public static String getReceiveSubjectiveComment() {
        return preferences().getString(subjectiveCommentKey + getCurrentUserId(), null);
    }

    public static void setReceiveSubjectiveComment(String isOn) {
        preferences().edit().putString(subjectiveCommentKey + getCurrentUserId(), isOn).apply();
    }

    public static String getAppType() {
        // Goes through the generic accessors with the plain key, defaulting to "1".
        return getStringPref(appTypeKey, "1");
    }

    public static void setAppType(String value) {
        setStringPref(appTypeKey, value);
    }

    public static boolean isShowChallengeAssist() {
        return preferences().getBoolean(Md5Utils.md5(challengeAssistKey), false);
    }

    public static void setShowChallengeAssist(boolean isChallengeAssist) {
        preferences().edit().putBoolean(Md5Utils.md5(challengeAssistKey), isChallengeAssist).apply();
    }

    public static boolean isChallengeVoiceOn() {
        // Defaults to true, unlike the assist flag above, which defaults to false.
        return preferences().getBoolean(Md5Utils.md5(challengeVoiceKey), true);
    }

    public static void setChallengeVoiceOn(boolean isVoiceOn) {
        preferences().edit().putBoolean(Md5Utils.md5(challengeVoiceKey), isVoiceOn).apply();
    }

    public static String getPackageName() {
        // Stored under literal keys, with fixed fallbacks when nothing has been saved.
        return preferences().getString("packageName", "net.fenrezo.xuelets");
    }

    public static void setPackageName(String packageName) {
        preferences().edit().putString("packageName", packageName).apply();
    }

    public static String getAppVersion() {
        return preferences().getString("appVersion", "1.0.0");
    }

    public static void setAppVersion(String version) {
        preferences().edit().putString("appVersion", version).apply();
    }

    public static String getLessonUnit() {
        // The user id is prepended here, whereas the comment keys append it. With no user, the key
        // is the bare constant, and the default is an empty string.
        return preferences().getString(getCurrentUserId() + lessonUnitKey, "");
    }

    public static void setLessonUnit(String value) {
        preferences().edit().putString(getCurrentUserId() + lessonUnitKey, value).apply();
    }
}
