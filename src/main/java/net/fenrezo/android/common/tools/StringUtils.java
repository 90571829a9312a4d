/*
 * Static string helpers for display: trimming, splitting, joining, URL-safe Base64, price and
 * number formatting, strikethrough spans and wrapping numbers in strong tags. The methods are
 * independent except for thin wrappers that delegate, such as concat to concatWithSeparator and
 * strikeThroughAll to strikeThrough. formatNumber keeps one lazily created NumberFormat in a
 * static field that every caller shares.
 */
package net.fenrezo.android.common.tools;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.support.annotation.IntRange;
import android.support.annotation.Size;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.StrikethroughSpan;
import android.util.Base64;

import java.text.NumberFormat;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringUtils {

    public static final String CLIPBOARD_KEY = "fenrezo_clipboard_key";

    /**
     * 截断
     */
    public static String truncate(String string, int maxLength) {
        // Keeps maxLength - 1 characters and appends three dots, so "abcdef" with 4 becomes
        // "abc..." and the result is maxLength + 2 characters long.
        if (!TextUtils.isEmpty(string) && string.length() > maxLength) {
            int tempEnd = maxLength - 1;
            return string.substring(0, tempEnd) + "...";
        }
        return string;
    }

    public static String trimSpaces(String string) {
        return trimChars(string, ' ');
    }

    public static String trimChars(String string, char ch) {
        // Whitespace is trimmed again after each removal, so " ,a , " with ',' becomes "a"; ch is
        // removed only at the ends, never inside.
        string = string.trim();
        while (string.length() > 0 && string.charAt(0) == ch) {
            string = string.substring(1, string.length()).trim();
        }
        while (string.length() > 0 && string.charAt(string.length() - 1) == ch) {
            string = string.substring(0, string.length() - 1).trim();
        }
        return string;
    }

    public static int safeLength(String s) {
        return s == null ? 0 : s.length();
    }

    public static void copyToClipboard(Context context, String content) {
        copyLabeledToClipboard(context, CLIPBOARD_KEY, content);
    }

    public static void copyLabeledToClipboard(Context context, String label, String content) {
        ClipboardManager clipboardManager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clipData = ClipData.newPlainText(label, content);
        clipboardManager.setPrimaryClip(clipData);
    }

    /**
     * String.split treats splitKey as a regular expression and drops trailing empty parts, so
     * "a,b," with "," has two parts. An index past them or a negative index gives null, and an
     * invalid pattern is caught and also gives null.
     */
    public static String getSplitPart(String value, String splitKey, @Size(min = 0) int index) {
        String result = null;
        if (TextUtils.isEmpty(value)) {
            return null;
        }
        try {
            if (index >= 0) {
                String[] split = value.split(splitKey);
                if (split.length > index) {
                    result = split[index];
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public static String concat(String s1, String s2) {
        return concatWithSeparator(s1, s2, "");

    }

    public static String concatWithSeparator(String s1, String s2, String separator) {
        // Null parts become empty and the separator is always kept, so concatWithSeparator(null,
        // "b", "-") returns "-b".
        if (s1 == null) {
            s1 = "";
        }
        if (s2 == null) {
            s2 = "";
        }
        return s1 + separator + s2;
    }

    public static String charFromCode(int code) {
        // The cast keeps only the low 16 bits, so codes above 0xFFFF wrap instead of producing a
        // supplementary character.
        return String.valueOf((char) code);
    }

    //
    // 更多格式化string操作
    //

    private static NumberFormat numberFormat = null;

    /**
     * 验证是否是域名(简单)
     */
    public static boolean isDomain(String str) {
        // Uses find, not matches, so any substring with a label, a dot and another label passes,
        // e.g. "see a.b here"; the pattern is compiled on every call.
        Pattern pat = Pattern.compile("(([a-zA-Z0-9]|-){1,}\\.){1,}[a-zA-Z0-9]{1,}-*");
        Matcher mat = pat.matcher(str);
        return mat.find();
    }

    public static String formatFloat(float val) {
        float roundFloat = NumberUtils.roundFloat(val, 1);
        // Shows no decimals when the rounded value is within 0.05 of its integer part, e.g. 3.0
        // gives "3" and 3.5 gives "3.5". The cast truncates toward zero, which also works for
        // negatives such as -3.0.
        return Math.abs(roundFloat - (int) roundFloat) < 0.05f ? (int) roundFloat + "" : roundFloat + "";
    }

    public static String formatFloat(float val, int i) {
        float roundFloat = NumberUtils.roundFloat(val, i);
        // String.format uses the default locale, so the decimal separator may be a comma.
        return String.format("%." + i + "f", roundFloat);
    }

    /**
     * 限值
     */
    public static int clamp(int num, int min, int max) {
        // Checks min first, so if min exceeds max, any num below min returns min and every other
        // num returns max.
        return num < min ? min : (num > max ? max : num);
    }

    public static float clamp(float num, float min, float max) {
        return num < min ? min : (num > max ? max : num);
    }

    public static String removeWhitespace(String sourceStr) {
        if (TextUtils.isEmpty(sourceStr)) {
            return sourceStr;
        }
        // \s matches spaces, tabs and line breaks anywhere in the string, not just at the ends.
        return sourceStr.replaceAll("\\s", "");
    }

    public static CharSequence strikeThrough(String sourceStr, int start, int end) {
        SpannableString spannableString = new SpannableString(sourceStr);
        // start and end are character indices with end exclusive; SPAN_EXCLUSIVE_EXCLUSIVE leaves
        // text inserted later at either edge without a strikethrough.
        spannableString.setSpan(new StrikethroughSpan(), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableString;
    }

    public static CharSequence strikeThroughAll(String sourceStr) {
        return strikeThrough(sourceStr, 0, sourceStr.length());
    }

    public static String emptyIfZero(String numStr) {
        // Only the exact text "0" is blanked; "0.0" or " 0" are returned unchanged.
        return numStr == null ? "" : (numStr.equals("0") ? "" : numStr);
    }

    /**
     * Base64 编码
     */
    public static String base64Encode(String strUnCode) {
        // Encodes the bytes from the platform default charset with the URL-safe alphabet, no line
        // wraps and no padding. Null or empty input returns an empty string, and if encoding
        // throws, the input itself is returned.
        if (TextUtils.isEmpty(strUnCode)) {
            strUnCode = "";
        } else {
            try {
                strUnCode = new String(Base64.encode(strUnCode.getBytes(), Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return strUnCode;
    }

    /**
     * Base64 解码
     */
    public static String base64Decode(String strDecode) {
        // Expects the flags that base64Encode uses; if the input cannot be decoded, the exception
        // is caught and the encoded text itself is returned.
        if (TextUtils.isEmpty(strDecode)) {
            strDecode = "";
        } else {
            try {
                strDecode = new String(Base64.decode(strDecode, Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return strDecode;
    }

    public static String joinStrings(Iterable<String> strings, String separator) {
        if (CollectionUtils2.isEmpty(strings)) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (String item : strings) {
            if (!TextUtils.isEmpty(item)) {
                // Puts the separator in front of each non-empty item and cuts off the leading one
                // at the end, so ["a", "", "b"] with "," builds ",a,b" and returns "a,b".
                sb.append(separator).append(item);
            }
        }
        return sb.length() == 0 ? "" : sb.toString().substring(separator.length());
    }

    /**
     * 剔除字符串首端连续的多项字符
     *
     * @param blank    字符
     * @param maxCount 剔除个数极限，正整数
     */
    public static String trimLeading(String content, char blank, int maxCount) {
        if (TextUtils.isEmpty(content)) {
            return "";
        }
        // Limits the scan to maxCount characters, so "000123" with '0' and 2 returns "0123"; a
        // zero or negative maxCount removes nothing.
        int loopCount = Math.min(maxCount, content.length());
        int index = 0;
        int blankCount = 0;
        while (index < loopCount && content.charAt(index) == blank) {
            index++;
            blankCount++;
        }
        return blankCount == 0 ? content : content.substring(blankCount);
    }

    public static String appendPercent(String source) {
        if (TextUtils.isEmpty(source)) {
            // Empty input becomes "0%", and a trailing percent sign is never doubled.
            source = "0%";
        } else if (!source.endsWith("%")) {
            source += "%";
        }
        return source;
    }

    public static String formatPriceWithPrefix(float price, String prefix) {
        // The prefix comes before the currency sign and the amount is rounded to two places, e.g.
        // "Total" and 3.456f give "Total¥3.46".
        String priceText = String.format("%s%s%.2f", prefix, "¥", price);
        return priceText;
    }

    /**
     * 格式化金额
     */
    public static String formatPrice(String source, int decimalNum) {
        float fee = NumberUtils.parseFloatSafe(source);
        // decimalNum sets the number of places after the point, and Formatter rounds half up, so
        // "12.5" with 0 gives "¥13".
        return String.format("%s%." + decimalNum + "f", "¥", fee);
    }

    public static String formatPriceText(String price) {
        return formatPriceWithPrefix(NumberUtils.parseFloatSafe(price), "");
    }

    public static String addPlusSign(String delta) {
        // Empty input becomes "+0" and text already signed with + or - is kept, so "5" gives "+5"
        // and "-3" stays "-3".
        if (TextUtils.isEmpty(delta)) {
            delta = "+0";
        } else if (!delta.startsWith("+") && !delta.startsWith("-")) {
            delta = "+" + delta;
        }
        return delta;
    }

    public static String addPlusSign(int delta) {
        return addPlusSign(String.valueOf(delta));
    }

    public static String formatNumber(String time) {
        // The NumberFormat is created once and reused, and the fraction limit is set again on each
        // call before formatting. With a default locale that groups digits by comma, "1234.567"
        // gives "1,234.57"; null or non-numeric input makes Double.parseDouble throw.
        if (numberFormat == null) {
            numberFormat = NumberFormat.getNumberInstance();
        }
        numberFormat.setMaximumFractionDigits(2);
        return numberFormat.format(Double.parseDouble(time));
    }

    /**
     * Matches numbers such as "12", "3.5", "7." or ".5", or a run of hyphens, each as one match.
     */
    private static final String HIGHLIGHT_NUMBER_SYNTAX = "(\\d+\\.?\\d*|\\.\\d+)|(-+)";
    private static final String HIGHLIGHT_BEGIN_TAG = "<strong>";
    private static final String HIGHLIGHT_END_TAG = "</strong>";

    /**
     * 标记全部数字
     *
     * @param source      原字符串
     * @param markNumbers 包裹的strong标签层数，最小为1
     * @return 数字被strong标签包裹后的字符串
     */
    public static String highlightNumbers(String source, @IntRange(from = 1) int markNumbers) {
        if (TextUtils.isEmpty(source)) {
            return null;
        }

        // Values below 1 are raised to 1, so at least one pair of tags is always added.
        int target = markNumbers < 1 ? 1 : markNumbers;

        StringBuilder beginTagBuilder = new StringBuilder();
        StringBuilder endTagBuilder = new StringBuilder();
        for (int i = 0; i < target; i++) {
            beginTagBuilder.append(HIGHLIGHT_BEGIN_TAG);
            endTagBuilder.append(HIGHLIGHT_END_TAG);
        }
        Pattern pattern = Pattern.compile(HIGHLIGHT_NUMBER_SYNTAX);
        Matcher matcher = pattern.matcher(source);
        StringBuffer sb = new StringBuffer();
        while (matcher.find()) {
            // Wraps each match in the repeated tags, e.g. "Price 12.5" with 2 becomes "Price
            // <strong><strong>12.5</strong></strong>"; appendTail then adds the text after the
            // last match.
            matcher.appendReplacement(sb, String.format("%s%s%s", beginTagBuilder, matcher.group(), endTagBuilder));
        }
        matcher.appendTail(sb);
        return sb.toString();
    }

}
