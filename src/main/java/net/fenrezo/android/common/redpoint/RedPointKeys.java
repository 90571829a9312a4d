/*
 * String keys that views pass to setRedNodeTypes. RedPointTracker compares them with the redId of
 * each server node to decide whether a point is shown.
 */
package net.fenrezo.android.common.redpoint;

public class RedPointKeys {

    public static final String NONE = "";

    /**
     * Each value must equal a redId returned by findRedNodes for a view watching it to light up.
     */
    public static final String GROW = "R_GROW";
    public static final String WORK = "R_WORK";
    public static final String EXAM = "R_EXAM";
    public static final String ACHIEVE = "R_ACHIEVE";
    public static final String COURSE = "R_COURSE";
    public static final String LOG = "R_LOG";
    public static final String HOT = "R_HOT";
    public static final String FAMILY = "R_FAMILY";
    public static final String INT = "R_INT";
    public static final String KIDS = "R_KIDS";
    public static final String COACH = "R_COACH";
    public static final String EVALUATION = "R_EVALUATION";
    public static final String BONUS = "R_BONUS";

    public static final String APPROVAL = "R_APPROVAL";

}
