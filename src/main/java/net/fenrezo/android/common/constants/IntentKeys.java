/*
 * Intent extra keys and fixed values that screens use to pass user, student, product and VIP data,
 * together with a helper that builds space ids. Senders and receivers must use the same key
 * constant, or the extra will read as missing.
 */
package net.fenrezo.android.common.constants;

public class IntentKeys {

    public static final String BUY_TEXT_KEY = "PARAM_BUY_TEXT";
    public static final String PRODUCT_LIST_KEY = "PARAM_PRODUCT_LIST";
    public static final String ASID_KEY = "PARAM_ASID";
    public static final String VIP_DESC_KEY = "PARAM_VIP_DESC";
    public static final String HOMEWORK_STUDENT_LIST_KEY = "PARAM_HOME_WORK_STUDENT_LIST";
    // 个人信息
    public static final String USER_ID_KEY = "PARAM_USER_ID";
    /**
     * The user keys travel together to describe one person: id, display name, icon URL and school
     * name.
     */
    public static final String USER_NAME_KEY = "PARAM_USER_NAME";
    public static final String USER_ICON_URL_KEY = "PARAM_USER_ICON_URL";
    public static final String USER_SCHOOL_NAME_KEY = "PARAM_USER_SCHOOL_NAME";
    public static final String FROM_TYPE_KEY = "FROM_TYPE";
    public static final String FROM_HOMEWORK_KEY = "PARAM_FROM_HOMEWORK";
    /**
     * The three from-type values are strings "0", "1" and "2", meant to be stored under
     * FROM_TYPE_KEY and compared with equals.
     */
    public static final String FROM_TYPE_ZERO = "0";
    public static final String FROM_TYPE_ONE = "1";
    public static final String FROM_TYPE_TWO = "2";
    public static final String FROM_TYPE_EXTRA_KEY = "KEY_FROM_TYPE";
    public static final String FROM_SMART_TYPE_VALUE = "TYPE_FROM_SMART";
    public static final String FROM_SMART_KEY = "PARAM_FROM_SMART";

    // 使用的类名或模块名
    public static final String SMART_COACH_ACTIVITY_NAME = "SmartCoachActivity";
    /**
     * These are module or class names sent as values, not keys, so renaming the matching class
     * does not update them.
     */
    public static final String GROW_UP_LIST_NAME = "growUpList";
    public static final String SMART_COACH_PRACTICE_NAME = "SmartCoachPractice";
    public static final String MAIN_PAGE_SPACE_RECENT_NAME = "MainPageSpaceRecent";
    public static final String USER_VIP_CENTER_NAME = "UserVipCenter";


    // 空间id
    public static final String SPACE_ID_KEY = "spaceId";
    // 空间类型
    public static final String SPACE_TYPE_EIGHT = "8";

    /**
     * Prefixes the id with space type 8 and a colon: "abc" becomes "8:abc". String.format renders
     * a null id as "8:null".
     */
    public static String buildSpaceId(String pFriendlyId) {
        return String.format("%s:%s", SPACE_TYPE_EIGHT, pFriendlyId);
    }

    public static final String STUDENT_ID_KEY = "PARAM_STUDENT_ID";
    public static final String STUDENT_NAME_KEY = "PARAM_STUDENT_NAME";
    public static final String STUDENT_ICON_KEY = "PARAM_STUDENT_ICON";
    public static final String ASD_ID_KEY = "PARAM_ASDID";
    public static final String VIP_TYPE_KEY = "PARAM_VIP_TYPE";
    public static final String SERVICE_NAME_KEY = "PARAM_SERVICE_NAME";

}
