/*
 * Formats a digit-style string into groups by inserting double-space spacers after the first 3
 * characters and after the next 4. stripSpacing removes earlier spacers first, so formatting text
 * that is already spaced gives the same result. addSpacing wraps insertSpacing for a plain string,
 * and getSpacingWidth returns a fixed width figure.
 */
package net.fenrezo.xuelec2.common;

import android.support.annotation.NonNull;
import android.text.TextUtils;

public class TextSpacing {
    private static final String SPACER = "  ";

    public static int getSpacingWidth() {
        // Evaluates to 2 * 2 + 11 = 15.
        return SPACER.length() * 2 + 11;
    }

    /**
     * Null or empty input is returned as it is.
     */
    public static String addSpacing(String text) {
        String result = text;
        if (!TextUtils.isEmpty(result)) {
            StringBuilder sb = new StringBuilder();
            insertSpacing(sb, text);
            result = sb.toString();
        }
        return result;
    }

    //appends the text, with a spacer after its first 3 characters and another after the next 4 if more than 4 follow
    public static void insertSpacing(@NonNull StringBuilder sb, String rawText) {
        // Example: "13812345678" is appended, and firstIndex falls 3 characters into it, giving
        // "138  12345678". Eight characters follow the spacer, more than 4, so a second spacer
        // goes 4 further on: "138  1234  5678". Indexes are taken from the end of sb, so text
        // already in the builder is left alone.
        String text = stripSpacing(rawText);
        if (!TextUtils.isEmpty(text)) {
            sb.append(text);

            if (text.length() <= 3) {
                return;
            }

            int firstIndex = sb.length() - text.length() + 3;
            sb.insert(firstIndex, SPACER);
            int secondIndex = firstIndex + SPACER.length();
            if (sb.length() - secondIndex <= 4) {
                return;
            }

            secondIndex += 4;
            sb.insert(secondIndex, SPACER);
        }

    }

    public static String stripSpacing(String text) {
        if (!TextUtils.isEmpty(text)) {
            // Only double-space runs are removed after trimming, so a single space inside the text
            // stays.
            return text.trim().replaceAll(SPACER, "");
        }
        return text;
    }
}
