/*
 * Maps practice level codes 5 to 10 to a label, an icon in two sizes and a color. A static block
 * fills four sparse tables once at class load. Label methods fill a single %s slot in each format,
 * with nothing or with a line break. String-based lookups parse the level first and then reuse the
 * int lookup. A code outside 5–10 falls back to the level 5 entry in every table.
 */
package net.fenrezo.android.common.constants;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.SparseArray;
import android.util.SparseIntArray;

import net.fenrezo.android.common.R;
import net.fenrezo.android.common.tools.NumberUtils;

public class PracticeLevelHelper {

    public static final int LEVEL_CODE_SIX = 6;
    public static final int LEVEL_CODE_SEVEN = 7;
    public static final int LEVEL_CODE_EIGHT = 8;
    public static final int LEVEL_CODE_NINE = 9;
    public static final int LEVEL_CODE_TEN = 10;
    public static final int LEVEL_CODE_FIVE = 5;
    /**
     * Each format has one %s slot inside the phrase, so the same text can be shown on one line or
     * split across two.
     */
    private static final String CHALLENGE_FORMAT = "挑战%s完成";
    private static final String TOP3_FORMAT = "三本%s大学";
    private static final String TOP2_FORMAT = "二本%s大学";
    private static final String TOP1_FORMAT = "一本%s大学";
    private static final String KEY_POINT_FORMAT = "重点%s大学";
    private static final String TSINGHUA_PEKING_FORMAT = "清华%s北大";
    /**
     * The tables are sized for six entries, keyed by level codes 5–10 and not by positions 0–5.
     */
    private static SparseArray<String> challengeTexts = new SparseArray<>(6);
    private static SparseIntArray bigIconByLevel = new SparseIntArray(6);
    /**
     * Small-icon ids, publicly readable without a Context. Level 5 maps to the level1 drawable and
     * level 10 to level6.
     */
    public static SparseIntArray iconByLevel = new SparseIntArray(6);
    private static SparseIntArray colorByLevel = new SparseIntArray(6);

    static {
        // init challengeTexts
        challengeTexts.put(LEVEL_CODE_FIVE, CHALLENGE_FORMAT);
        challengeTexts.put(LEVEL_CODE_SIX, TOP3_FORMAT);
        challengeTexts.put(LEVEL_CODE_SEVEN, TOP2_FORMAT);
        challengeTexts.put(LEVEL_CODE_EIGHT, TOP1_FORMAT);
        challengeTexts.put(LEVEL_CODE_NINE, KEY_POINT_FORMAT);
        challengeTexts.put(LEVEL_CODE_TEN, TSINGHUA_PEKING_FORMAT);

        // init bigIconByLevel
        bigIconByLevel.put(LEVEL_CODE_FIVE, R.drawable.icon_practice_level1_big);
        bigIconByLevel.put(LEVEL_CODE_SIX, R.drawable.icon_practice_level2_big);
        bigIconByLevel.put(LEVEL_CODE_SEVEN, R.drawable.icon_practice_level3_big);
        bigIconByLevel.put(LEVEL_CODE_EIGHT, R.drawable.icon_practice_level4_big);
        bigIconByLevel.put(LEVEL_CODE_NINE, R.drawable.icon_practice_level5_big);
        bigIconByLevel.put(LEVEL_CODE_TEN, R.drawable.icon_practice_level6_big);

        // init iconByLevel
        iconByLevel.put(LEVEL_CODE_FIVE, R.drawable.icon_practice_level1);
        iconByLevel.put(LEVEL_CODE_SIX, R.drawable.icon_practice_level2);
        iconByLevel.put(LEVEL_CODE_SEVEN, R.drawable.icon_practice_level3);
        iconByLevel.put(LEVEL_CODE_EIGHT, R.drawable.icon_practice_level4);
        iconByLevel.put(LEVEL_CODE_NINE, R.drawable.icon_practice_level5);
        iconByLevel.put(LEVEL_CODE_TEN, R.drawable.icon_practice_level6);

        // init colorByLevel
        colorByLevel.put(LEVEL_CODE_FIVE, 0xffededed);
        colorByLevel.put(LEVEL_CODE_SIX, 0xffffc64c);
        colorByLevel.put(LEVEL_CODE_SEVEN, 0xffff636e);
        colorByLevel.put(LEVEL_CODE_EIGHT, 0xffda4bf3);
        colorByLevel.put(LEVEL_CODE_NINE, 0xff4ba7fc);
        colorByLevel.put(LEVEL_CODE_TEN, 0xff72d10f);
    }

    /**
     * Fills the slot with nothing: level 6 gives "三本大学" and level 3 gives "挑战完成".
     */
    public static String getLabel(int pCode) {
        String iFormat = PracticeLevelHelper.getFormat(pCode);
        return String.format(iFormat, "");
    }

    /**
     * Fills the slot with a newline: level 10 gives "清华\n北大", so the text shows on two lines.
     */
    public static String getLabelWithBreak(int iLevelValue) {
        String iFormat = getFormat(iLevelValue);
        return String.format(iFormat, "\n");
    }

    private static String getFormat(int iLevelValue) {
        // An unknown code falls back to the level 5 challenge format, so the label methods never
        // format a null.
        return challengeTexts.get(iLevelValue, CHALLENGE_FORMAT);
    }

    public static int getColor(String iLevel) {
        int iLevelCode = NumberUtils.toInt(iLevel);
        // The default repeats the level 5 color, so an unrecognized level looks like the lowest
        // level.
        return colorByLevel.get(iLevelCode, 0xffededed);
    }

    public static Drawable getLevelDrawable(Context context, int iLevelCode, boolean isBig) {
        int iIconId;
        if (isBig) {
            // Each default is the level 5 icon of the matching size, so an unknown code still
            // resolves to a real drawable.
            iIconId = bigIconByLevel.get(iLevelCode, R.drawable.icon_practice_level1_big);
        } else {
            iIconId = iconByLevel.get(iLevelCode, R.drawable.icon_practice_level1);
        }

        return context.getResources().getDrawable(iIconId);
    }

    public static Drawable getLevelDrawableByName(Context context, String iLevel, boolean isBig) {
        // The parsed value goes to getLevelDrawable, where any result outside 5–10 shows the level
        // 5 icon.
        int iLevelCode = NumberUtils.parseIntOr(iLevel);
        return getLevelDrawable(context, iLevelCode, isBig);
    }
}
