/*
 * A row that inflates a layout holding one text label and shows a class name in it through
 * setContent. The one- and two-argument constructors chain to the three-argument one, so initView
 * runs once per instance.
 */
package net.fenrezo.xuelec2.question.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import net.fenrezo.xuelec2.R;

public class ClassSelectorView extends LinearLayout {

    private TextView classNameText;

    private List<String> classNames;

    public ClassSelectorView(Context context) {
        this(context, null);
    }

    public ClassSelectorView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ClassSelectorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(attrs);
    }

    private void initView(AttributeSet attrs) {
        inflate(getContext(), R.layout.cy, this);
        classNameText = (TextView) findViewById(R.id.a14);
    }


    /**
     * The name is passed straight through, with no placeholder for an empty value.
     */
    public void setContent(String className) {
        classNameText.setText(className);
    }

}
