/*
 * Holds shared constant values, all string or int literals, for app types, modes and a preference
 * key.
 */
package net.fenrezo.xuelec2.common;

public class Constants {
    public static final String APP_TYPE_ONE = "1";
    public static final String APP_TYPE_TWO = "2";

    public static final int MODE_NONE = 0;
    public static final int MODE_FIRST = 1;
    public static final int MODE_SECOND = 2;

    public static final String GLOBAL_APP_TYPE = "GLOBAL_APP_TYPE";

}
