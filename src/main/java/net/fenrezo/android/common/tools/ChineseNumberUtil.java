/*
 * Converts non-negative ints to Chinese numeral text and sums BigDecimal lists into rounded
 * strings. toChinese splits the number into four-digit sections and walks them from the lowest up,
 * appending each section's large unit and inserting zero digits between sections. sectionToChinese
 * handles the digits inside a single section.
 */
package net.fenrezo.android.common.tools;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;

/**
 * 中文数字工具类
 */
public class ChineseNumberUtil {
    private static String[] DIGITS = {"零", "一", "二", "三", "四", "五", "六", "七", "八", "九"};
    private static char[] DIGIT_CHARS = {'零', '一', '二', '三', '四', '五', '六', '七', '八', '九'};
    private static String[] UNITS_LARGE = {"", "万", "亿", "万亿"};
    private static String[] UNITS_SMALL = {"", "十", "百", "千"};

    /**
     * Maps each digit character and each small unit character to its numeric value.
     */
    private static HashMap<Character, Integer> CHAR_VALUE_MAP;

    static {
        CHAR_VALUE_MAP = new HashMap<>();

        for (int i = 0; i < DIGITS.length; i++) {
            CHAR_VALUE_MAP.put(DIGIT_CHARS[i], i);
        }

        CHAR_VALUE_MAP.put('十', 10);
        CHAR_VALUE_MAP.put('百', 100);
        CHAR_VALUE_MAP.put('千', 1000);
    }

    public static String toChinese(int number) {
        // Zero is the only input that yields the lone zero digit; negative numbers skip the loop
        // and give an empty string.
        if (number == 0) {
            return DIGITS[0];
        }

        String result = "";
        int unitPos = 0;

        boolean hasMoreThan4Zeros = false;//最多出现4个0的控制
        while (number > 0) {
            int section = number % 10000;

            if (hasMoreThan4Zeros) {//这里添加的是第3层零
                result = DIGITS[0] + result;
            }

            String sectionStr = sectionToChinese(section, "");
            if (section != 0) {//处理第二层零
                sectionStr += UNITS_LARGE[unitPos];
            } else {
                sectionStr = UNITS_LARGE[0] + sectionStr;
            }
            result = sectionStr + result;
            // A zero goes in front of the next higher section when this section is below 1000, or
            // when it is all zeros after non-empty output. For 10010, the low section 10 gives
            // "一十"; since 10 < 1000 a zero is inserted, and section 1 gets its unit, giving
            // "一万零一十".
            hasMoreThan4Zeros = (section < 1000 && section > 0)
                    || (section == 0 && !result.isEmpty() && !result.startsWith(DIGITS[0]));
            number = number / 10000;
            unitPos++;
        }

        return result;
    }

    private static String sectionToChinese(int section, String chineseStr) {
        int unitPos = 0;
        // Starts as true, so trailing zeros in a section add nothing and a run of inner zeros adds
        // only one zero: 1020 gives "一千零二十" and 1200 gives "一千二百".
        boolean pendingZero = true;

        while (section > 0) {
            int value = section % 10;
            if (value == 0) {
                if (!pendingZero) {
                    chineseStr = DIGITS[0] + chineseStr;
                    pendingZero = true;
                }
            } else {
                chineseStr = DIGITS[value] + UNITS_SMALL[unitPos] + chineseStr;//处理第一层零
                pendingZero = false;
            }
            unitPos++;
            section = section / 10;
        }

        return chineseStr;
    }


    public static String sumScaled(List<BigDecimal> list, int scale) {
        String sumString = "";
        // A null or empty list gives an empty string.
        if (list != null && list.size() >= 1) {
            BigDecimal result = list.get(0);
            for (int i = 1; i < list.size(); i++) {
                result = result.add(list.get(i));
            }
            // Rounds half up: a sum of 1.005 with scale 2 gives "1.01".
            sumString = result.setScale(scale, BigDecimal.ROUND_HALF_UP).toString();//四舍五入保留scale位小数
        }
        return sumString;
    }
}
