/*
 * Joins the trimmed text of several EditText views with a separator, skipping null views and blank
 * entries.
 */
package net.fenrezo.android.common.tools;

import android.text.TextUtils;
import android.widget.EditText;

/**
 * EditText操作工具
 */
public class EditTextUtils {
    /**
     * Join EditText texts with given separator
     *
     * @param separator separator
     * @param editTexts editTexts
     * @return the join String
     */
    public static String joinTexts(String separator, EditText... editTexts) {
        if (editTexts == null || editTexts.length == 0) {
            return "";
        }
        String text;
        int length = editTexts.length;
        EditText editText;
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < length; i++) {
            editText = editTexts[i];
            if (editText != null) {
                text = editText.getText().toString().trim();
                if (!TextUtils.isEmpty(text)) {
                    // Every kept text is prefixed with the separator, so the leading one is cut
                    // off below: with "," and texts "a", "  ", "b " the builder holds ",a,b" and
                    // the result is "a,b".
                    builder.append(separator).append(text);
                }
            }
        }

        int separatorLength = separator.length();
        // When nothing was appended the builder is empty and the result is "".
        return builder.length() >= separatorLength ? builder.substring(separatorLength, builder.length()) : "";
    }

    /**
     * 以单个空格连接EditText内容
     */
    public static String joinTexts(EditText... editTexts) {
        return joinTexts(" ", editTexts);
    }


}
