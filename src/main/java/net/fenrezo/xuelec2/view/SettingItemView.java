/*
 * Builds a settings row with a left icon, a title and a right arrow, configured only from XML
 * attributes. The three-argument constructor reads the two icon resources and the title, then
 * inflates the row and applies whichever of them were given.
 */
package net.fenrezo.xuelec2.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import net.fenrezo.xuelec2.R;

public class SettingItemView extends RelativeLayout {
    private TextView titleView;
    private ImageView iconView;
    private ImageView arrowView;

    private int leftIconRes;
    private int rightIconRes;

    private String title;

    public SettingItemView(Context context) {
        this(context, null);
    }

    public SettingItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SettingItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Without attrs, as with the one-argument constructor, no layout is inflated and the view
        // fields stay null.
        if (attrs != null) {
            TypedArray ta = context.obtainStyledAttributes(
                    attrs, R.styleable.SettingItemView, 0, 0);
            if (ta != null) {
                // A resource id of 0 means the attribute is absent, and initViews then leaves the
                // image from the layout.
                leftIconRes = ta.getResourceId(0, 0);
                rightIconRes = ta.getResourceId(1, 0);
                title = ta.getString(2);
                ta.recycle();
            }
            initViews(context);
        }
    }

    private void initViews(Context context) {
        View rootView = LayoutInflater.from(context).inflate(R.layout.d4, this, true);
        titleView = (TextView) rootView.findViewById(R.id.xa);
        iconView = (ImageView) rootView.findViewById(R.id.x_);
        arrowView = (ImageView) rootView.findViewById(R.id.x9);

        if (leftIconRes != 0) iconView.setBackgroundDrawable(getResources().getDrawable(leftIconRes));
        if (rightIconRes != 0) arrowView.setBackgroundDrawable(getResources().getDrawable(rightIconRes));
        // An empty or missing title keeps whatever text the layout defines.
        if (!TextUtils.isEmpty(title)) titleView.setText(title);

    }
}
