/*
 * Stacks two text views vertically and centered, inflating them from a bundled layout, then styles
 * them from XML attributes: text, color, size and the gap between them. Empty attribute text
 * leaves whatever the layout already shows, while colors and sizes always get a default. After
 * construction, the setters change text and color directly on the two child views.
 */
package net.fenrezo.android.ui.widget.custom;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.ColorInt;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.fenrezo.android.common.tools.ScreenUtils;
import net.fenrezo.android.ui.R;

/**
 * 垂直文字
 * 上方是顶部文字
 * 下方是小字文字
 */
public class VerticalTitleTextView extends LinearLayout {

    protected TextView titleView;
    protected TextView bottomView;

    public VerticalTitleTextView(Context context) {
        this(context, null, 0);
    }

    public VerticalTitleTextView(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VerticalTitleTextView(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // With attachToRoot true the call returns this view itself, so the lookups below search
        // the inflated children.
        View v = LayoutInflater.from(context).inflate(R.layout.vertical_title_text_layout, this, true);

        setOrientation(LinearLayout.VERTICAL);
        setGravity(Gravity.CENTER);

        titleView = (TextView) v.findViewById(R.id.verticalTitleTextView_title);
        bottomView = (TextView) v.findViewById(R.id.verticalTitleTextView_text);

        // Without attributes, as when the view is built from code, the children keep the layout's
        // own styling.
        if (attrs != null) {
            TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.VerticalTitleTextView);
            String topText = ta.getString(R.styleable.VerticalTitleTextView_vttv_topText);
            String bottomText = ta.getString(R.styleable.VerticalTitleTextView_vttv_bottomText);
            int topTextColor = ta.getColor(R.styleable.VerticalTitleTextView_vttv_topTextColor, getContext().getResources().getColor(R.color.color212121));
            int bottomTextColor = ta.getColor(R.styleable.VerticalTitleTextView_vttv_bottomTextColor, getContext().getResources().getColor(R.color.color757575));
            // The defaults are 20sp and 12sp for the two texts and 5sp for the gap, converted to
            // pixels; getDimensionPixelSize also returns pixels, hence COMPLEX_UNIT_PX below.
            int topSize = ta.getDimensionPixelSize(R.styleable.VerticalTitleTextView_vttv_topTextSize, ScreenUtils.spToPx(20f));
            int bottomSize = ta.getDimensionPixelSize(R.styleable.VerticalTitleTextView_vttv_bottomTextSize, ScreenUtils.spToPx(12f));
            int paddingSize = ta.getDimensionPixelSize(R.styleable.VerticalTitleTextView_vttv_contentPadding, ScreenUtils.spToPx(5f));


            // Empty or missing text is skipped so the layout's own text remains.
            if (!TextUtils.isEmpty(topText)) {
                titleView.setText(topText);
            }
            if (!TextUtils.isEmpty(bottomText)) {
                bottomView.setText(bottomText);
            }

            titleView.setTextColor(topTextColor);
            bottomView.setTextColor(bottomTextColor);

            titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, topSize);
            bottomView.setTextSize(TypedValue.COMPLEX_UNIT_PX, bottomSize);


            // Children inflated into this LinearLayout carry LinearLayout.LayoutParams, so the
            // cast holds for them.
            LayoutParams bottomParams = (LayoutParams) bottomView.getLayoutParams();

            if (bottomParams == null) {
                bottomParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            }
            // The gap is a top margin on the lower text; re-applying the view's layout params
            // requests a new layout so the margin shows.
            bottomParams.setMargins(0, paddingSize, 0, 0);
            bottomView.setLayoutParams(bottomView.getLayoutParams());


            ta.recycle();
        }


    }

    //getter、setter
    public void setTitleTextColor(@ColorInt int color) {
        titleView.setTextColor(color);
    }

    public void setBottomTextColor(@ColorInt int color) {
        bottomView.setTextColor(color);
    }

    public void setTitleText(CharSequence text) {
        titleView.setText(text);
    }

    public void setBottomText(CharSequence text) {
        bottomView.setText(text);
    }

    /**
     * Despite its name, this returns the lower text view.
     */
    public TextView getTextViewText() {
        return bottomView;
    }

    /**
     * Unlike the XML path, this sets both texts even when they are null or empty.
     */
    public void setText(CharSequence topText, CharSequence bottomText) {
        titleView.setText(topText);
        bottomView.setText(bottomText);
    }
}
