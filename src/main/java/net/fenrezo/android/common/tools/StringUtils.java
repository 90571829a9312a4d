package net.fenrezo.android.common.tools;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.support.annotation.Size;
import android.text.TextUtils;

public class StringUtils {

    public static final String CLIPBOARD_KEY = "fenrezo_clipboard_key";

    /**
     * 截断
     */
    public static String truncate(String string, int maxLength) {
        // The result is the first maxLength - 1 characters plus "...": truncate("abcdef", 4) gives
        // "abc...". Null and empty strings are returned unchanged.
        if (!TextUtils.isEmpty(string) && string.length() > maxLength) {
            int tempEnd = maxLength - 1;
            return string.substring(0, tempEnd) + "...";
        }
        return string;
    }

    public static String trimSpaces(String string) {
        return trimChars(string, ' ');
    }

    /**
     * Whitespace trimming and ch removal alternate until neither is at either end: " ,a, ," with
     * ',' gives "a". The string must not be null.
     */
    public static String trimChars(String string, char ch) {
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
        // The label only describes the clip. The content is what gets pasted.
        ClipData clipData = ClipData.newPlainText(label, content);
        clipboardManager.setPrimaryClip(clipData);
    }

    /**
     * splitKey is a regular expression, so "." or "|" must be escaped. Trailing empty parts are
     * dropped, and an index past the end gives null. An exception from the split is caught and
     * also gives null.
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

    /**
     * Nulls become empty, but the separator is always kept: (null, null, "-") gives "-".
     */
    public static String concatWithSeparator(String s1, String s2, String separator) {
        if (s1 == null) {
            s1 = "";
        }
        if (s2 == null) {
            s2 = "";
        }
        return s1 + separator + s2;
    }

    public static String charFromCode(int code) {
        // The cast keeps only the low 16 bits: 65 gives "A", and code points above 0xFFFF are not
        // kept.
        return String.valueOf((char) code);
    }
}
