/*
 * Applies the same GBK byte trimming as ByteLimitEditText on top of NoEmojiMaterialEditText. Here
 * the limit comes only from setByteLength at runtime, and the default 0 disables trimming. The
 * context and attrs passed to addByteLimitWatcher are not read.
 */
package net.fenrezo.android.ui.widget.custom;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;

import java.io.UnsupportedEncodingException;

public class ByteLimitMaterialEditText extends NoEmojiMaterialEditText {
    private int byteLimit;

    public ByteLimitMaterialEditText(Context context) {
        super(context);
        addByteLimitWatcher(context, null);
    }

    public ByteLimitMaterialEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        addByteLimitWatcher(context, attrs);
    }

    public ByteLimitMaterialEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        addByteLimitWatcher(context, attrs);
    }

    /**
     * The watcher reads byteLimit on each change, so a new limit applies to the next insertion but
     * does not trim text that is already present.
     */
    public void setByteLength(int limit) {
        this.byteLimit = limit;
    }

    private void addByteLimitWatcher(Context context, AttributeSet attrs) {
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
                    if (byteLimit > 0) {
                        String temp = "";
                        // Example with byteLimit 6: "你好" (4 bytes) gets "世界" inserted at start 2,
                        // count 2. subIndex 2 gives 8 bytes, which is over; subIndex 1 gives "你好世"
                        // at 6 bytes, which fits, and the cursor goes to 3.
                        int subIndex = count;
                        while (true) {
                            //截短新增部分后的字符串
                            temp = s.toString().substring(0, start + subIndex) + s.toString().substring(start + count);
                            int fixedLen = byteLimit - temp.getBytes("gbk").length;
                            if (fixedLen >= 0) {
                                break;
                            }
                            int nextIndex = subIndex - 1;
                            // Clamps subIndex at 0, so when nothing inserted can be kept the
                            // cursor lands at start.
                            if (subIndex <= 0) {
                                subIndex = 0;
                                break;
                            }
                            subIndex = nextIndex;
                        }

                        if (!temp.equals(s.toString())) {
                            // The setText call re-triggers this watcher on text that already fits,
                            // so the equals check ends the recursion.
                            ByteLimitMaterialEditText.this.setText(temp);
                            //新增部分保留后的末尾位置
                            int selection = subIndex + start;
                            // length() is the new, shorter text, so the cursor cannot pass its
                            // end.
                            setSelection(Math.min(selection, length()));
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

    }
}
