/*
 * Installs an input filter on an EditText that rejects typed or pasted text containing spaces,
 * Chinese characters, or both. The three public methods only choose flags for one shared helper,
 * which builds the filter and appends it after the view's current filters.
 */
package net.fenrezo.android.common.tools;

import android.text.InputFilter;
import android.text.Spanned;
import android.widget.EditText;

import java.util.regex.Pattern;

/**
 * edittext输入过滤
 */

public class EditTextFilters {
    /**
     * 去除输入空格，包含全角空格，和中文字符
     */
    public static void disallowSpaceAndChinese(EditText editText) {
        applyFilters(editText, true, true);
    }

    /**
     * 去除中文字符
     */
    public static void disallowChinese(EditText editText) {
        applyFilters(editText, false, true);
    }

    /**
     * 去除输入空格，包含全角空格
     */
    public static void disallowSpace(EditText editText) {
        applyFilters(editText, true, false);
    }

    private static void applyFilters(EditText editText, final boolean disallowSpace, final boolean disallowChinese) {
        // Compiled on every call, so each EditText gets its own pair of patterns captured by its
        // filter.
        final Pattern chinese = Pattern.compile("[\u4E00-\u9FA5]");
        final Pattern space = Pattern.compile("[ \u3000]");
        InputFilter inputFilter = new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                String result = null;
                // An empty source means a deletion, so null is returned to keep the edit as it is.
                if (source.length() < 1) {
                    return result;
                }
                // The loop runs once and only serves as a block that break can leave. The whole
                // source is matched, not just start to end, and a single hit drops the entire
                // insertion: pasting "a b" inserts nothing.
                do {
                    if (disallowSpace && space.matcher(source).find()) {//去除空格
                        result = "";
                        break;
                    }
                    if (disallowChinese && chinese.matcher(source).find()) {//去除中文字符
                        result = "";
                        break;
                    }
                } while (false);
                return result;
            }
        };
        // This keeps existing filters, including a maxLength set elsewhere.
        InputFilter[] oldFilters = editText.getFilters();
        // Each call appends one more filter, so calling twice on the same view stacks two filters.
        InputFilter[] newFilters = new InputFilter[oldFilters.length + 1];
        System.arraycopy(oldFilters, 0, newFilters, 0, oldFilters.length);
        newFilters[oldFilters.length] = inputFilter;
        editText.setFilters(newFilters);
    }

}
