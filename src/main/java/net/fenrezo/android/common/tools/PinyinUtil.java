/*
 * Reduces Chinese text to the first letter of each character's pinyin reading, using pinyin4j with
 * lowercase output and no tones.
 */
package net.fenrezo.android.common.tools;

import android.text.TextUtils;

public class PinyinUtil {

    @SuppressWarnings("unused")
    public static String toPinyinHead(String chineseString) {

        StringBuffer sbBuffer = new StringBuffer();

        char[] ch = chineseString.toCharArray();

        // 汉语拼音格式输出类
        net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat defaulFormat = new net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat();

        // 输出设置，大小写，音标方式
        defaulFormat.setCaseType(net.sourceforge.pinyin4j.format.HanyuPinyinCaseType.LOWERCASE);
        defaulFormat.setToneType(net.sourceforge.pinyin4j.format.HanyuPinyinToneType.WITHOUT_TONE);

        // Characters up to 128 pass through unchanged. For characters above that, the first letter
        // of the first listed reading is taken, and a character with no reading (a null result) is
        // dropped.
        for (int i = 0; i < ch.length; i++) {

            // 非ASCII字符转换拼音
            if (ch[i] > 128) {
                try {
                    String[] temp = net.sourceforge.pinyin4j.PinyinHelper.toHanyuPinyinStringArray(ch[i], defaulFormat);
                    if (temp != null) {
                        sbBuffer.append(temp[0].charAt(0));
                    }
                } catch (net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination e1) {
                    e1.printStackTrace();
                }
            } else {// 否则不转换
                sbBuffer.append(ch[i]);
            }
        }

        // Removes every non-word character, so spaces and punctuation vanish: "北京 A1" gives
        // "bjA1".
        String lettString = sbBuffer.toString().replaceAll("\\W", "").trim();
        return lettString;
    }

    public static String getFirstLetter(String str) {
        // Only the first character is converted; null or empty input gives an empty string.
        return TextUtils.isEmpty(str) ? "" : toPinyinHead(str.substring(0, 1));
    }
}
