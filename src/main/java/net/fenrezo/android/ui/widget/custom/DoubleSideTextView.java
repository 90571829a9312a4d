/*
 * A horizontal LinearLayout that inflates a layout holding two TextViews, one on each side, and
 * fills their text, color and size from XML attributes when it is built. The two-argument
 * constructor calls initViews first, so the left and right TextView fields exist before any
 * attribute is applied. After construction, setLeftText, setRightText and setTexts change only the
 * text of those two inflated views.
 */
package net.fenrezo.android.ui.widget.custom;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.fenrezo.android.ui.R;


public class DoubleSideTextView extends LinearLayout {
    private TextView leftText;
    private TextView rightText;

    /**
     * Default passed to getDimension and getColor; a size equal to -1 is taken to mean the size
     * attribute was absent.
     */
    private static final int NO_VALUE = -1;

    public DoubleSideTextView(Context context) {
        this(context, null);
    }

    public DoubleSideTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Must run before the attributes are read, because the code below writes into leftText and
        // rightText, which stay null until the layout is inflated.
        initViews(context);

        final TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.DoubleSideTextView);
        final String leftStr = array.getString(R.styleable.DoubleSideTextView_leftSideText);
        // getDimension returns a value already converted to pixels, which is why setTextSize below
        // is given COMPLEX_UNIT_PX rather than sp.
        final float leftSize = array.getDimension(R.styleable.DoubleSideTextView_leftSideTextSize, NO_VALUE);
        final int leftColor = array.getColor(R.styleable.DoubleSideTextView_leftSideTextColor, NO_VALUE);

        leftText.setText(leftStr);
        // An unset size returns NO_VALUE and an unset color is skipped, so the layout's own color
        // and size are kept.
        if (array.hasValue(R.styleable.DoubleSideTextView_leftSideTextColor)) {
            leftText.setTextColor(leftColor);
        }
        if (leftSize != NO_VALUE) {
            leftText.setTextSize(TypedValue.COMPLEX_UNIT_PX, leftSize);
        }

        final String rightStr = array.getString(R.styleable.DoubleSideTextView_rightSideText);
        final float rightSize = array.getDimension(R.styleable.DoubleSideTextView_rightSideTextSize, NO_VALUE);
        final int rightColor = array.getColor(R.styleable.DoubleSideTextView_rightSideTextColor, NO_VALUE);

        rightText.setText(rightStr);
        if (array.hasValue(R.styleable.DoubleSideTextView_rightSideTextColor)) {
            rightText.setTextColor(rightColor);
        }
        if (rightSize != NO_VALUE) {
            rightText.setTextSize(TypedValue.COMPLEX_UNIT_PX, rightSize);
        }

        // Returns the TypedArray to the framework; no attribute may be read from it after this
        // call.
        array.recycle();
    }

    /**
     * The inflated layout must contain TextViews with the ids textView_doubleSide_left and
     * textView_doubleSide_right, or the lookups in initViews leave the fields null.
     */
    protected int getLayoutRes() {
        return R.layout.view_double_side_text;
    }

    public void setLeftText(String content) {
        leftText.setText(content);
    }

    public void setRightText(String content) {
        rightText.setText(content);
    }

    public void setTexts(String leftContent, String rightContent) {
        setLeftText(leftContent);
        setRightText(rightContent);
    }

    public void initViews(Context context) {
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // With attachToRoot set to true, inflate returns this layout itself, so the lookups below
        // search the children just added.
        View root = LayoutInflater.from(context).inflate(getLayoutRes(), this, true);

        leftText = (TextView) root.findViewById(R.id.textView_doubleSide_left);
        rightText = (TextView) root.findViewById(R.id.textView_doubleSide_right);
    }
}
