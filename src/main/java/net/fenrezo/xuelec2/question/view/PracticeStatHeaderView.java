/*
 * Table header inflated from a layout with a background set in code; setValues fills its three
 * text cells together.
 */
package net.fenrezo.xuelec2.question.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.TableLayout;
import android.widget.TextView;

import net.fenrezo.xuelec2.R;

public class PracticeStatHeaderView extends TableLayout {

    private TextView firstView;
    private TextView secondView;
    private TextView thirdView;

    public PracticeStatHeaderView(Context context) {
        super(context);

        init(context);
    }

    public PracticeStatHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);

        init(context);
    }


    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.f_, this, true);

        // Runs after the super constructor, so this background replaces any background given
        // through the attributes.
        setBackgroundResource(R.drawable.ez);

        //列拉伸
        setColumnStretchable(0, true);
        // Columns 0 and 1 are made to share the table's spare width, while column 2 is not changed
        // here.
        setColumnStretchable(1, true);

        firstView = (TextView) findViewById(R.id.z2);
        secondView = (TextView) findViewById(R.id.z3);
        thirdView = (TextView) findViewById(R.id.z4);
    }

    /**
     * Texts are shown as passed, first to third cell, with no formatting.
     */
    public void setValues(String first, String second, String third) {
        firstView.setText(first);
        secondView.setText(second);
        thirdView.setText(third);
    }

}
