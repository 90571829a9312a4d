/*
 * CheckBox subclass whose getBoxChecked and setBoxChecked forward to the standard checked state,
 * so both names read and write the same value.
 */
package net.fenrezo.android.ui.widget.custom;

import android.content.Context;
import android.support.v7.widget.AppCompatCheckBox;
import android.util.AttributeSet;

/**
 * 圆形勾选框
 */
public class RoundCheckBox extends AppCompatCheckBox {

    public RoundCheckBox(Context context) {
        super(context);
    }

    public RoundCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public boolean getBoxChecked() {
        return isChecked();
    }

    public void setBoxChecked(boolean checked) {
        setChecked(checked);
    }
}
