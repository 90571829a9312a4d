/*
 * Holds numeric question-type codes and maps a code to its icon drawable.
 */
package net.fenrezo.xuelec2.question.cover;

import net.fenrezo.xuelec2.R;

public class QuestionTypeIcons {
    public static final int TYPE_SINGLE_CHOICE = 1;
    public static final int TYPE_MULTI_CHOICE = 2;
    public static final int TYPE_JUDGE = 3;
    public static final int TYPE_FILL_BLANK = 4;
    public static final int TYPE_SHORT_ANSWER = 5;
    public static final int TYPE_ESSAY = 6;

    /**
     * A mutable static, so a value written here is seen by every reader of the class in the
     * process.
     */
    public static int selectedType = TYPE_SINGLE_CHOICE;
    public static int defaultType = 0;


    /**
     * Codes 1 to 4 and 6 each have their own icon. TYPE_SHORT_ANSWER (5) has no case, so like any
     * unknown code it gets the am default.
     */
    public static int getIconForType(int type) {
        int res = R.mipmap.am;

        switch (type) {
            case TYPE_SINGLE_CHOICE:
                res = R.mipmap.al;
                break;
            case TYPE_MULTI_CHOICE:
                res = R.mipmap.ak;
                break;
            case TYPE_JUDGE:
                res = R.mipmap.aj;
                break;
            case TYPE_FILL_BLANK:
                res = R.mipmap.an;
                break;
            case TYPE_ESSAY:
                res = R.mipmap.ai;
                break;
            default:
                break;
        }

        return res;
    }
}
