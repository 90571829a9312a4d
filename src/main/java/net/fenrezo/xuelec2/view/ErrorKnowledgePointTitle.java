/*
 * Section header that inflates a fixed layout and, when the XML sets a title attribute, writes
 * that title into the layout's text view.
 */
package net.fenrezo.xuelec2.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.fenrezo.xuelec2.R;

public class ErrorKnowledgePointTitle extends LinearLayout{
    public ErrorKnowledgePointTitle(Context context) {
        this(context, null, 0);
    }

    public ErrorKnowledgePointTitle(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ErrorKnowledgePointTitle(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs);
    }

    private void initView(Context context, AttributeSet attrs) {
        inflate(getContext(), R.layout.bp, this);

        // With attrs null, as from the one-argument constructor, the array has no values and the
        // layout's own text stays in place.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ErrorKnowledgePointTitle);

        String title = typedArray.getString(0);
        if (!TextUtils.isEmpty(title)) {
            ((TextView) findViewById(R.id.gi)).setText(title);
        }
        // The TypedArray is recycled only after reading, since its pooled storage must be
        // returned.
        typedArray.recycle();
    }
}
