/*
 * EditText that drops whole insertions containing characters in certain symbol ranges and trims
 * inserted text so the content fits a GBK byte limit. The input filter runs before text is
 * committed. The TextWatcher set up in applyAttributes then runs after each insertion, shortening
 * the inserted chunk one character at a time from its end until the whole text fits byteMaxLength.
 */
package net.fenrezo.android.ui.widget.custom;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v7.widget.AppCompatEditText;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.util.AttributeSet;


import java.io.UnsupportedEncodingException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.fenrezo.android.ui.R;

public class ByteLimitEditText extends AppCompatEditText {
    /**
     * If any character of the inserted source matches one of the listed ranges, the filter returns
     * "" and drops the whole insertion. Otherwise it returns source and keeps the insertion
     * unchanged. The pattern is compiled anew on each call.
     */
    private static InputFilter emojiFilter = new InputFilter() {
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            Pattern pattern = Pattern.compile("[\uD83C\uDC00-\uD83C\uDFFF]|[\uD83D\uDC00-\uD83D\uDFFF]|[\u2600-\u27FF]",
                    Pattern.UNICODE_CASE | Pattern.CASE_INSENSITIVE);
            Matcher emojiMatcher = pattern.matcher(source);
            if (emojiMatcher.find()) {
                return "";
            }
            return source;
        }
    };
    /**
     * setFilters replaces the whole filter array, so after construction this is the only input
     * filter on the view.
     */
    private InputFilter[] filters = {ByteLimitEditText.emojiFilter};

    public ByteLimitEditText(Context context) {
        super(context);
        // Passing a null AttributeSet reads only default values, so byteMaxLength falls back to 0.
        applyAttributes(context, null);
        setFilters(filters);
    }

    public ByteLimitEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyAttributes(context, attrs);
        setFilters(filters);
    }

    public ByteLimitEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyAttributes(context, attrs);
        setFilters(filters);
    }

    private void applyAttributes(Context context, AttributeSet attrs) {
        TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.ByteLimitEditText);
        // A missing attribute gives 0, which turns trimming off; the value is copied into a final
        // local so the watcher keeps it after recycle().
        final int maxBytes = attributes.getInt(R.styleable.ByteLimitEditText_byteMaxLength, 0);
        this.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s == null) {
                    return;
                }
                String text = s.toString();
                // 在删除模式无效
                if (count <= 0) {
                    return;
                }
                try {
                    if (maxBytes > 0) {
                        String temp = "";
                        // subIndex is how many of the count inserted characters are kept, starting
                        // with all of them.
                        int subIndex = count;
                        while (true) {
                            //截短新增部分后的字符串
                            temp = s.toString().substring(0, start + subIndex) + s.toString().substring(start + count);
                            // In GBK an ASCII character takes 1 byte and a Chinese character 2, so
                            // the limit counts CJK text double.
                            int fixedLen = maxBytes - temp.getBytes("gbk").length;
                            if (fixedLen >= 0) {
                                break;
                            }
                            int nextIndex = subIndex - 1;
                            // Once no inserted character is left and the text still exceeds the
                            // limit, the loop stops with temp equal to the text without the
                            // insertion.
                            if (subIndex <= 0) {
                                subIndex = nextIndex;
                                break;
                            }
                            subIndex = nextIndex;
                        }

                        // setText re-enters this listener with the whole text reported as
                        // inserted; that text already fits, so the loop breaks at once, temp
                        // equals s and no further setText happens.
                        if (!temp.equals(s.toString())) {
                            ByteLimitEditText.this.setText(temp);
                            //新增部分保留后的末尾位置
                            int selection = subIndex + start;
                            //使用min为了防止selecton超过长度,seter的时候禁止超过长度
                            selection = Math.min(selection, getText().length());
                            setSelection(selection);
                        }

                    }
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // Recycling right after reading is fine because the watcher only uses the copied maxBytes.
        attributes.recycle();

    }
}
