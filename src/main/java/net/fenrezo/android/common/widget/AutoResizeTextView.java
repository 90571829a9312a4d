package net.fenrezo.android.common.widget;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;

/**
 * A TextView whose text shrinks, down to a minimum size, until it fits the view's width. The size
 * set with setTextSize is the largest one used.
 */
public class AutoResizeTextView extends AppCompatTextView {
    private float maxTextSize;
    private float minTextSize;
    private boolean resizing;

    public AutoResizeTextView(Context context) {
        this(context, null);
    }

    public AutoResizeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        maxTextSize = getTextSize();
    }

    /**
     * @param minTextSize in pixels
     */
    public void setMinTextSize(int minTextSize) {
        this.minTextSize = minTextSize;
        resizeText();
    }

    @Override
    public void setTextSize(int unit, float size) {
        super.setTextSize(unit, size);
        if (!resizing) {
            maxTextSize = getTextSize();
            resizeText();
        }
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        resizeText();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (w != oldw) {
            resizeText();
        }
    }

    /**
     * Picks the largest size from the set size down to the minimum at which the text fits; with
     * no width yet it keeps the set size.
     */
    public void resizeText() {
        int available = getWidth() - getCompoundPaddingLeft() - getCompoundPaddingRight();
        CharSequence text = getText();
        if (available <= 0 || text == null || text.length() == 0 || maxTextSize <= 0) {
            return;
        }
        TextPaint paint = new TextPaint(getPaint());
        float size = maxTextSize;
        paint.setTextSize(size);
        while (size > minTextSize && paint.measureText(text, 0, text.length()) > available) {
            size = Math.max(minTextSize, size - 1);
            paint.setTextSize(size);
        }
        if (size != getTextSize()) {
            resizing = true;
            super.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
            resizing = false;
        }
    }
}
