/*
 * Integer constants naming Android API levels, for version comparisons.
 */
package net.fenrezo.android.extension.constant;

public class ApiLevel {

    public static final int ECLAIR = 5;
    public static final int JELLY_BEAN_MR2 = 18;
    public static final int MARSHMALLOW = 23;
    public static final int NOUGAT = 24;
    public static final int OREO = 26;

}
