/*
 * Collects shared integer and string codes: question types, states, difficulty levels, switches
 * and flags. It also holds an upload size cap and a regex for stripping markup. getTypeName turns
 * a question-type code, given as an int or a numeric string, into its Chinese display name, and
 * returns an empty string for codes it does not list. The nested annotations have source retention
 * and no members, so they mark code only for tools and the compiler.
 */
package net.fenrezo.android.common;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import net.fenrezo.android.common.tools.NumberUtils;

public class XLConstant {

    /**
     * Choice questions use two-digit codes 11 and 12, while the other base types use single
     * digits.
     */
    public static final int TYPE_SINGLE_CHOICE = 11;//单选
    public static final int TYPE_MULTI_CHOICE = 12;//多选
    public static final int TYPE_JUDGE = 2;//判断
    public static final int TYPE_FILL_BLANK = 3;//填空
    public static final int TYPE_SUBJECTIVE = 4;//主观
    public static final int TYPE_ESSAY = 5;//作文
    public static final int TYPE_TRANSLATE_CLASS = 6;//翻转课堂

    //  新口语题，听力题，翻译题
    public static final int TYPE_ORAL = 51;//口语题
    public static final int TYPE_LISTENING = 52;//听力题
    public static final int TYPE_ZH_TO_EN = 53;//中译英
    public static final int TYPE_EN_TO_ZH = 54;//英译中

    /**
     * This has the same value as TYPE_TRANSLATE_CLASS, so getTypeName reports code 6 as 翻转课堂 in
     * both cases.
     */
    public static final int TYPE_LEGACY_TRANSLATE = 6;//老翻译题

    public static final int TYPE_CORRECTION = 7;//订正题
    public static final int TYPE_DICTATION = 9;//听写题

    public static final int TYPE_EXTRACURRICULAR_HOMEWORK = 999;//课外作业

    public static final int REQUEST_CODE_PICK = 101;
    public static final String CURRENCY_SIGN = "\u00A5";

    public static final int STATE_NONE = 0;
    public static final int STATE_ACTIVE = 1;
    public static final int STATE_PENDING = 2;
    public static final int STATE_DONE = 3;

    /**
     * 1024 * 1024 = 1,048,576 bytes, that is 1 MiB.
     */
    public static final int MAX_UPLOAD_BYTES = 1024 * 1024;

    public static final float GOLDEN_RATIO = 0.618F;

    public static final int LEVEL_NONE = 0;
    public static final int LEVEL_EASY = 1;
    public static final int LEVEL_MEDIUM = 2;
    public static final int LEVEL_HARD = 3;

    public static final int SWITCH_OFF = 0;
    public static final int SWITCH_ON = 1;

    public static final String CODE_ZERO = "0";
    public static final String CODE_ONE = "1";
    /**
     * This holds the same text as CODE_ONE, so the two compare equal with equals().
     */
    public static final String CODE_ONE_ALT = "1";
    public static final String CODE_TWO = "2";
    public static final String CODE_THREE = "3";
    public static final String CODE_SEVEN = "7";

    public static final int FLAG_NO = 0;
    public static final int FLAG_YES = 1;

    public static final int MODE_OFF = 0;
    public static final int MODE_ON = 1;


    /**
     * An alternation regex that matches either this exact anchor element or a bracketed token,
     * where G? makes the G optional. Both "[Space]" and "[SpaceG]" therefore match, and replacing
     * matches with "" removes both.
     */
    public static final String HTML_STRIP_PATTERN = "<a href=\"http://www.w3school.com.cn\">白日依山尽</a>|\\[SpaceG?\\]";
    /**
     * One of the two token forms that the second branch of HTML_STRIP_PATTERN matches.
     */
    public static final String SPACE_TOKEN = "[SpaceG]";

    public static final int DEFAULT_MODE = 0;

    /**
     * With SOURCE retention and no members, this marker is dropped from class files and carries no
     * values or checks at runtime.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface PositionType {

    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface ActionState {

    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface Priority {

    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface QueueType {

    }


    /**
     * The int from NumberUtils.parseIntOrZero goes through the switch below; a result of 0 matches
     * no case and yields "".
     */
    public static String getTypeName(String point) {
        return getTypeName(NumberUtils.parseIntOrZero(point));
    }

    /**
     * Maps eleven codes to names, for example 12 gives "多选题". Codes with no case, such as 5, 7 and
     * 9, return "" rather than null.
     */
    public static String getTypeName(int point) {
        String typeName;
        switch (point) {
            case TYPE_JUDGE:
                typeName = "判断题";
                break;
            case TYPE_FILL_BLANK:
                typeName = "填空题";
                break;
            case TYPE_SUBJECTIVE:
                typeName = "主观题";
                break;
            case TYPE_TRANSLATE_CLASS:
                typeName = "翻转课堂";
                break;
            case TYPE_SINGLE_CHOICE:
                typeName = "单选题";
                break;
            case TYPE_MULTI_CHOICE:
                typeName = "多选题";
                break;
            case TYPE_ORAL:
                typeName = "口语题";
                break;
            case TYPE_LISTENING:
                typeName = "听力题";
                break;
            case TYPE_ZH_TO_EN:
                typeName = "中译英";
                break;
            case TYPE_EN_TO_ZH:
                typeName = "英译中";
                break;
            case TYPE_EXTRACURRICULAR_HOMEWORK:
                typeName = "课外作业";
                break;
            default:
                typeName = "";
                break;
        }

        return typeName;
    }
}
