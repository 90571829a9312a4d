/*
 * Maps grade code strings "1" through "12" to Chinese grade labels, with matching code constants;
 * any other code gets the grade suffix appended to it as is.
 */
package net.fenrezo.android.extension.helper;

public class GradeNames {

    public static final String GRADE_1 = "1";
    public static final String GRADE_2 = "2";
    public static final String GRADE_3 = "3";
    public static final String GRADE_4 = "4";
    public static final String GRADE_5 = "5";
    public static final String GRADE_6 = "6";
    public static final String GRADE_7 = "7";
    public static final String GRADE_8 = "8";
    public static final String GRADE_9 = "9";
    public static final String GRADE_10 = "10";
    public static final String GRADE_11 = "11";
    public static final String GRADE_12 = "12";


    public static String gradeName(String grade) {
        // A null grade throws NullPointerException, since a string switch calls hashCode on its
        // value.
        switch (grade) {
            case "1":
                return "一年级";
            case "2":
                return "二年级";
            case "3":
                return "三年级";
            case "4":
                return "四年级";
            case "5":
                return "五年级";
            case "6":
                return "六年级";
            case "7":
                return "七年级";
            case "8":
                return "八年级";
            case "9":
                return "九年级";
            case "10":
                return "十年级";
            case "11":
                return "十一年级";
            case "12":
                return "十二年级";
            default:
                // Example: "13" becomes "13年级", and "" becomes just the suffix.
                return grade + "年级";
        }
    }

}
