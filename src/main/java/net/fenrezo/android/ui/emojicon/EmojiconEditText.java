/*
 * An EditText that re-applies emoji spans through EmojiconHandler.addEmojis after every text
 * change, using a size, an alignment and a system-default flag. These values come from the
 * Emojicon XML attributes or fall back to the text size, baseline alignment and false.
 */
package net.fenrezo.android.ui.emojicon;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v7.widget.AppCompatEditText;
import android.text.style.DynamicDrawableSpan;
import android.util.AttributeSet;

import net.fenrezo.android.ui.R;


public class EmojiconEditText extends AppCompatEditText {
    private int emojiconSize;
    private int defaultTextSize;
    private int emojiconAlignment;
    private boolean useSystemDefault = false;

    /**
     * Without attributes, emojiconAlignment stays 0 and useSystemDefault stays false.
     */
    public EmojiconEditText(Context context) {
        super(context);
        emojiconSize = (int) getTextSize();
        defaultTextSize = (int) getTextSize();
    }

    public EmojiconEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        loadAttributes(attrs);
    }

    public EmojiconEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        loadAttributes(attrs);
    }

    private void loadAttributes(AttributeSet attrs) {
        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.Emojicon);

        emojiconSize = (int) a.getDimension(R.styleable.Emojicon_emojiconSize, getTextSize());
        emojiconAlignment = a.getInt(R.styleable.Emojicon_emojiconAlignment,
                DynamicDrawableSpan.ALIGN_BASELINE);
        useSystemDefault = a.getBoolean(R.styleable.Emojicon_emojiconUseSystemDefault, false);

        a.recycle();
        defaultTextSize = (int) getTextSize();
        // Setting the text again fires onTextChanged after the attribute values are loaded. Any
        // emoji pass during the superclass constructor ran before these fields were set.
        setText(getText());
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        updateEmojicon();
    }

    public void setEmojiconSize(int pixels) {
        emojiconSize = pixels;
        updateEmojicon();
    }

    private void updateEmojicon() {
        EmojiconHandler.addEmojis(getContext(), getText(), emojiconSize, emojiconAlignment, defaultTextSize, useSystemDefault);
    }

    /**
     * Does not re-run the emoji pass, so the new flag takes effect at the next text change.
     * setEmojiconSize, by contrast, applies its change at once.
     */
    public void setUseSystemDefault(boolean useSystemDefault) {
        this.useSystemDefault = useSystemDefault;
    }
}
