/*
 * Shared exercise constants: numeric codes for question types, states, modes and results; option
 * letters; status texts; extra and cache keys; and text markers. getQuestionTypeName is the only
 * logic, turning a question type code into its Chinese display name. Many constants share a value,
 * so callers compare raw numbers rather than identities. For example, CODE_THREE and
 * CODE_THREE_ALT are both 3, and the many FLAG_ONE variants are all 1.
 */
package net.fenrezo.android.common.constants;

public class ExerciseConstants {
    public static final int CODE_ONE = 1;
    public static final int CODE_THREE = 3;
    /**
     * Java forbids two case labels with the same value in one switch, so only one of CODE_THREE
     * and CODE_THREE_ALT can appear as a label.
     */
    public static final int CODE_THREE_ALT = 3;
    public static final int CODE_FOUR = 4;
    public static final int CODE_FIVE = 5;
    public static final int CODE_SIX = 6;
    public static final int CODE_EIGHT = 8;
    public static final int CODE_SEVEN = 7;
    public static final int CODE_NINE = 9;
    public static final int CODE_TEN = 10;
    public static final int CODE_ELEVEN = 11;
    public static final int CODE_THIRTEEN = 13;
    public static final int CODE_NEGATIVE_ONE = -1;
    public static final int CODE_TWELVE = 12;
    public static final int CODE_FOURTEEN = 14;
    /**
     * FLAG_ONE, FLAG_ONE_R, FLAG_ONE_TWO and FLAG_ONE_THREE are all 1, so a stored 1 cannot tell
     * them apart.
     */
    public static final int FLAG_ONE = 1;
    public static final int FLAG_TWO = 2;
    public static final int FLAG_ONE_R = 1;
    public static final int CODE_ZERO = 0;
    public static final int FLAG_ONE_TWO = 1;
    public static final int FLAG_TWO_ALT = 2;
    public static final int FLAG_ONE_THREE = 1;
    public static final String OPTION_LABEL_A = "A";
    public static final String OPTION_LABEL_B = "B";
    public static final String OPTION_LABEL_C = "C";
    public static final String OPTION_LABEL_D = "D";
    public static final boolean DEBUG_ENABLED = false;
    public static final String COACH_TYPE_KEY = "KEY_COACHTYPE";
    /**
     * The four status texts mean "not done", "not corrected", "correct" and "wrong". Display code
     * compares against these exact strings.
     */
    public static final String STATUS_UNDONE_TEXT = "未做";
    public static final String STATUS_UNREVISED_TEXT = "未改";
    public static final String STATUS_CORRECT_TEXT = "正确";
    public static final String STATUS_WRONG_TEXT = "错误";
    public static final String ITEM_FLAG_ONE = "1";
    public static final int STATE_ONE = 1;
    public static final int STATE_TWO = 2;
    public static final int STATE_THREE = 3;
    public static final int STATE_FOUR = 4;
    public static final int STATE_FIVE = 5;
    public static final int STATE_SIX = 6;
    public static final int MODE_ONE = 1;
    public static final int MODE_TWO = 2;
    public static final int MODE_THREE = 3;
    public static final int MODE_FOUR = 4;
    public static final int MODE_FIVE = 5;
    public static final int MODE_SIX = 6;
    public static final int RESULT_ZERO = 0;
    public static final int RESULT_ONE = 1;
    public static final int RESULT_TWO = 2;
    public static final int RESULT_THREE = 3;
    public static final long MAX_DURATION_HOURS = 99;
    /**
     * This is a compile-time constant built by concatenation, so it reads "99:00:00+" and changes
     * automatically if MAX_DURATION_HOURS is changed.
     */
    public static final String MAX_DURATION_TEXT = MAX_DURATION_HOURS + ":00:00+";
    public static final String WORK_ID_KEY = "KEY_WORKID";
    public static final String QUEST_NUM_KEY = "KEY_QUESTNUM";
    public static final String SUBJECT_ID_KEY = "KEY_SUBJECTID";
    public static final int CODE_NINE_B = 9;
    /**
     * Both bracketed markers are literal text tokens. SPACE_TEXT is a prefix of neither, so they
     * can be told apart by an exact match.
     */
    public static final String SPACE_TEXT = "[Space]";
    public static final String SPACE_GROUP_TEXT = "[SpaceG]";
    public static final String FLAG_ONE_E = "1";
    public static final String ACTION_ALERT_UNSUBMIT_STUDENT = "ACTION_ALERT_UNSUBMIT_STUDENT";
    public static final String ACTION_OPEN_EDIT_COMMENT_DIALOG = "ACTION_OPEN_EDIT_COMMENT_DIALOG";
    public static final String CACHE_KEY_SUBJECT = "CACHE_KEY_SUBJECT";
    public static final String CACHE_KEY_WORK_TYPE = "CACHE_KEY_WORK_TYPE";
    public static final String CACHE_KEY_CLASS = "CACHE_KEY_CLASS";
    public static final String CACHE_KEY_DB_VERSION = "CACHE_KEY_DB_VERSION";
    public static final String FLAG_ONE_L = "1";
    public static final String FLAG_TWO_M = "2";
    /**
     * The eight choice codes are strings, not ints, so compare them with equals against string
     * extras rather than against the int codes above.
     */
    public static final String CHOICE_ONE = "1";
    public static final String CHOICE_TWO = "2";
    public static final String CHOICE_THREE = "3";
    public static final String CHOICE_FOUR = "4";
    public static final String CHOICE_FIVE = "5";
    public static final String CHOICE_SIX = "6";
    public static final String CHOICE_SEVEN = "7";
    public static final String CHOICE_EIGHT = "8";
    public static final String FLAG_ONE_V = "1";
    public static final String CODE_ZERO_W = "0";
    public static final String CODE_ZERO_X = "0";
    public static final String CODE_EIGHT_Y = "8";
    public static final int CODE_TWO_Z = 2;

    /**
     * Maps codes 11, 12, 2, 3, 5, 4 and 6 to single choice, multiple choice, true/false,
     * fill-in-the-blank, English, subjective and flipped-classroom discussion. Any other code,
     * such as 1 or -1, returns an empty string.
     */
    public static String getQuestionTypeName(int pQuestType) {
        // Starting with an empty string means an unlisted code never yields null, so callers can
        // display the result directly.
        String iTypeName = "";
        switch (pQuestType) {

            case ExerciseConstants.CODE_ELEVEN:
                iTypeName = "单选题";
                break;
            case ExerciseConstants.CODE_TWELVE:
                iTypeName = "多选题";
                break;
            // Code 2 is written as a literal; it equals FLAG_TWO and CODE_TWO_Z, which is why
            // true/false questions match here.
            case 2:
                iTypeName = "判断题";
                break;
            case ExerciseConstants.CODE_THREE:
                iTypeName = "填空题";
                break;
            case ExerciseConstants.CODE_FIVE:
                iTypeName = "英语题";
                break;
            case ExerciseConstants.CODE_FOUR:
                iTypeName = "主观题";
                break;
            case ExerciseConstants.CODE_SIX:
                iTypeName = "翻转课堂讨论题";
                break;
        }

        return iTypeName;
    }

}
