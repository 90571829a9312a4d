/*
 * An edit text that rejects inserted chunks containing emoji, and optionally chunks ending in a
 * space, by showing a toast and restoring the text from just before the edit. beforeTextChanged
 * takes a snapshot, onTextChanged inspects only the inserted range, and revertText puts the
 * snapshot back. The restoringText flag makes the watcher skip both the snapshot and the check for
 * the change the revert itself causes.
 */
package net.fenrezo.android.ui.widget.custom;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v7.widget.AppCompatEditText;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.Toast;

import net.fenrezo.android.common.tools.CollectionUtils2;
import net.fenrezo.android.ui.R;

//过滤不支持的键盘输入  暂时放弃使用
@Deprecated
public class NoEmojiAppCompatEditText extends AppCompatEditText {

    private int lastSelectionEnd;
    private String lastText;
    /**
     * Set by revertText just before setText and cleared by the next onTextChanged, so the revert
     * neither overwrites the snapshot nor gets checked again.
     */
    private boolean restoringText;
    /**
     * Read only from XML attributes, so it stays false with the single-argument constructor.
     */
    private boolean filterSpace;
    private Context context;

    public NoEmojiAppCompatEditText(Context context) {
        super(context);
        this.context = context;
        setupTextWatcher();
    }

    public NoEmojiAppCompatEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        readAttributes(attrs);
        setupTextWatcher();
    }

    public NoEmojiAppCompatEditText(Context context, AttributeSet attrs, int defStyleAttr) {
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
                    // Example: with "ab" showing, typing an emoji snapshots "ab"; onTextChanged
                    // then sees start 2 and count 2 for the surrogate pair and reverts to "ab".
                    lastText = s.toString();
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (restoringText) {
                    restoringText = false;
                } else if ((start + count) <= s.length()) {
                    // On a deletion count is 0, so append is empty and charAt(-1) throws when
                    // filterSpace is on; the catch swallows it and the deletion stands.
                    try {
                        String append = s.subSequence(start, start + count).toString();
                        if (CollectionUtils2.containsEmoji(append)) {
                            Toast.makeText(context, "不支持输入Emoji表情符号", Toast.LENGTH_SHORT).show();
                            revertText();
                        }
                        else if (filterSpace && append.charAt(append.length() - 1) == ' ') {
                            Toast.makeText(context, "不支持输入空格符号", Toast.LENGTH_SHORT).show();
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
        // Replaces the whole content with the snapshot, and the caret moves to the end rather than
        // back to where it was.
        this.setText(lastText);
        CharSequence text = getText();
        if (text instanceof Spannable) {
            Selection.setSelection((Spannable) text, text.length());
        }
    }


}
