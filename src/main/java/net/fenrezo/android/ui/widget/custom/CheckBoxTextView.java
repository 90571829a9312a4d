/*
 * Shows a label next to a check box in a horizontal row, taking the initial text and checked state
 * from XML attributes. The checked field mirrors the box, and it is the value that toggle flips
 * and reports. Only clicks on the check box itself are handled, through the listener passed to
 * setClickListener.
 */
package net.fenrezo.android.ui.widget.custom;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.fenrezo.android.ui.R;


public class CheckBoxTextView extends LinearLayout {
    private TextView textView;
    private CheckBox checkBox;
    /**
     * Source of truth for the state; setChecked keeps the box in step with it.
     */
    private boolean checked;

    public CheckBoxTextView(Context context) {
        this(context, null, 0);
    }

    public CheckBoxTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CheckBoxTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        init(context, attrs);
        setOrientation(HORIZONTAL);

    }

    private void init(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CheckBoxTextView);
        String text = a.getString(R.styleable.CheckBoxTextView_xlText);
        this.checked = a.getBoolean(R.styleable.CheckBoxTextView_xlIsChecked, false);
        a.recycle();

        View v = LayoutInflater.from(context).inflate(R.layout.check_box_text_view, this, true);
        textView = (TextView) v.findViewById(R.id.checkbox_text);
        checkBox = (CheckBox) v.findViewById(R.id.checkbox_box);

        setText(text);
        setChecked(this.checked);
    }

    /**
     * The listener must be non-null, since toggle calls it without a check.
     */
    public void setClickListener(final ToggleListener listener) {
        View.OnClickListener l = new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The check box flips itself before its click listener runs, so when this row is
                // disabled the box is put back to the stored state. When the row is enabled,
                // toggle sets the same new value and reports it.
                if (isEnabled()) {
                    toggle(listener);
                } else {
                    checkBox.setChecked(checked);
                }
            }
        };
        checkBox.setOnClickListener(l);
    }

    public void setText(String text) {
        textView.setText(text);
    }

    public void setChecked(boolean isChecked) {
        this.checked = isChecked;
        checkBox.setChecked(this.checked);
    }

    /**
     * Flips the stored state, updates the box, then passes the new value to the listener.
     */
    public void toggle(ToggleListener listener) {
        setChecked(!checked);
        listener.onToggle(checked);
    }

    public interface ToggleListener {
        void onToggle(boolean isChecked);
    }
}
