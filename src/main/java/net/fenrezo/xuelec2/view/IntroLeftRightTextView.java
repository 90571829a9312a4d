/*
 * Two-sided text row built on DoubleSideTextView that supplies its own row layout through
 * getLayoutRes and aligns its content to the top after the base class builds its views.
 */
package net.fenrezo.xuelec2.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;

import net.fenrezo.android.ui.widget.custom.DoubleSideTextView;
import net.fenrezo.xuelec2.R;

public class IntroLeftRightTextView extends DoubleSideTextView {

    public IntroLeftRightTextView(Context context) {
        this(context, null);
    }

    public IntroLeftRightTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.h5;
    }

    @Override
    public void initViews(final Context context) {
        super.initViews(context);
        setGravity(Gravity.TOP);
    }

}
