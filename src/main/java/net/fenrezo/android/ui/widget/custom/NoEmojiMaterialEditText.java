/*
 * A material-styled edit text that refuses inserted text containing emoji and, when the
 * xl_isFilterSpace attribute is true, inserted text ending in a space. Each edit is snapshotted
 * before it happens and checked after; a match shows a toast and puts the snapshot back with the
 * caret at the end. restoringText marks the change revertText makes, so the watcher lets it pass
 * without taking a new snapshot or checking it.
 */
package net.fenrezo.android.ui.widget.custom;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.Toast;

import com.rengwuxian.materialedittext.MaterialEditText;

import net.fenrezo.android.common.tools.CollectionUtils2;
import net.fenrezo.android.ui.R;

public class NoEmojiMaterialEditText extends MaterialEditText {
    private int lastSelectionEnd;
    private String lastText;
    /**
     * True only between revertText's setText and the next onTextChanged, which clears it and skips
     * the check.
     */
    private boolean restoringText;
    //是否过滤空格输入
    private boolean filterSpace;
    private Context context;

    public NoEmojiMaterialEditText(Context context) {
        super(context);
        this.context = context;
        setupTextWatcher();
    }

    public NoEmojiMaterialEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        readAttributes(attrs);
        setupTextWatcher();
    }

    public NoEmojiMaterialEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        readAttributes(attrs);
        setupTextWatcher();
    }

    private void readAttributes(AttributeSet attrs) {
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.NoEmojiEditText, 0, 0);
            filterSpace = a.getBoolean(R.styleable.NoEmojiEditText_xl_isFilterSpace, false);
            a.recycle();
        }
    }

    private void setupTextWatcher() {
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                if (!restoringText) {
                    lastSelectionEnd = getSelectionEnd();
                    // Skipped during a revert, so the last accepted text is what gets restored.
                    lastText = s.toString();
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (restoringText) {
                    restoringText = false;
                } else if ((start + count) <= s.length()) {
                    // A pure deletion leaves append empty; if filterSpace is on, charAt(-1)
                    // throws, the catch ignores it and the deletion is kept.
                    try {
                        String append = s.subSequence(start, start + count).toString();
                        if (CollectionUtils2.containsEmoji(append)) {
                            Toast.makeText(context, "不支持输入Emoji表情符号", Toast.LENGTH_SHORT).show();
                            revertText();
                        } else if (filterSpace && append.charAt(append.length() - 1) == ' ') {
                            Toast.makeText(context, "不支持输入空格表情符号", Toast.LENGTH_SHORT).show();
                            revertText();
                        }
                    } catch (Exception ignored) {
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }

        });
    }

    private void revertText() {
        restoringText = true;
        // The whole text is swapped for the snapshot, and the selection is then collapsed to the
        // end.
        this.setText(lastText);
        CharSequence text = getText();
        if (text instanceof Spannable) {
            Selection.setSelection((Spannable) text, text.length());
        }
    }
}
