/*
 * Static helpers that connect plain TextViews and EditTexts to EmojiconHandler.addEmojis. Emojis
 * are sized at EMOJI_SCALE times the view's text size, so 40 px text gives 48 px emojis.
 * EmojiPageView uses addEmojiWatcher when an EditText is bound and uses insertEmojicon for each
 * tapped cell.
 */
package net.fenrezo.android.ui.emojicon;

import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.DynamicDrawableSpan;
import android.widget.EditText;
import android.widget.TextView;

import net.fenrezo.android.ui.emojicon.emoji.Emojicon;

public class EmojiconHelper {
    private static final float EMOJI_SCALE = 1.2f;

    /**
     * Empty text is set directly. If building the spans throws, the plain text is shown instead.
     */
    public static void setEmojiText(final TextView view, CharSequence text) {
        if (TextUtils.isEmpty(text)) {
            view.setText(text);
            return;
        }
        try {
            SpannableStringBuilder builder = new SpannableStringBuilder(text);
            EmojiconHandler.addEmojis(view.getContext(), builder,
                    (int) (view.getTextSize() * EMOJI_SCALE), DynamicDrawableSpan.ALIGN_BASELINE, (int) view.getTextSize());
            view.setText(builder);
        } catch (Exception e) {
            view.setText(text);
        }
    }

    public static void addEmojiWatcher(final EditText editText) {
        editText.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // Spans are re-applied to the whole editable on every change, each time at the
                // current text size.
                EmojiconHandler.addEmojis(editText.getContext(), editText.getText(),
                        (int) (editText.getTextSize() * EMOJI_SCALE), DynamicDrawableSpan.ALIGN_BASELINE,
                        (int) editText.getTextSize());
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
    }

    /**
     * Insert text to the cursor position
     */
    static void insertEmojicon(EditText editText, Emojicon emojicon) {
        // Does nothing when the EditText, the emojicon or its text is null.
        if (editText == null || emojicon == null || emojicon.getText() == null) {
            return;
        }

        int start = editText.getSelectionStart();
        int end = editText.getSelectionEnd();
        // A negative selection start means there is no cursor, so the emoji is appended at the
        // end.
        if (start < 0) {
            editText.append(emojicon.getText());
        } else {
            // Min and max handle a reversed selection. A start of 5 and an end of 2 replace
            // characters 2 to 5, and equal positions insert at the cursor.
            editText.getText().replace(Math.min(start, end), Math.max(start, end),
                    emojicon.getText(), 0, emojicon.getText().length());
        }
    }
}
