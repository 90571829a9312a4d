/*
 * A two-segment toggle that places two TextViews side by side, styles them from XML attributes and
 * keeps exactly one highlighted. A click goes through onClick to selectTab, which flips the shared
 * selectFirst flag, repaints both tabs through refreshStyle and then calls the listener, but only
 * when the selection really changes. Colors and corner radius are fixed once initView has run, and
 * only the two texts and the selection can change afterwards.
 */
package net.fenrezo.android.ui.widget.custom;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.fenrezo.android.common.tools.RoundRectDrawable;
import net.fenrezo.android.common.tools.ScreenUtils;
import net.fenrezo.android.ui.R;

/**
 * 左右tab切换控件
 */
public class XLDoubleTabLayout extends LinearLayout implements View.OnClickListener {

    private OnTabSelectListener tabListener;
    private TextView firstTab, secondTab;
    private int normalBgColor, selectBgColor;
    private int normalTextColor, selectTextColor;
    /**
     * Corner radius handed to RoundRectDrawable for the outer frame and for the outer corners of
     * each tab; initView overwrites it from xdtl_round_dp, whose default is also 5.
     */
    private float cornerRadius = 5;
    /**
     * true highlights the first tab and false the second; read from xdtl_default_select_first,
     * which defaults to true.
     */
    private boolean selectFirst;

    public XLDoubleTabLayout(Context context) {
        super(context);
        initView(context, null);
    }

    public XLDoubleTabLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    public XLDoubleTabLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs);
    }

    /**
     * Every constructor ends here; the one-argument constructor passes null attrs, so the
     * attribute reads below fall back to their given defaults.
     */
    private void initView(Context context, @Nullable AttributeSet attrs) {
        setOrientation(LinearLayout.HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.xl_double_tab_layout, this);
        firstTab = (TextView) findViewById(R.id.tv_doubleTab_first);
        secondTab = (TextView) findViewById(R.id.tv_doubleTab_second);

        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.XLDoubleTabLayout);

        final float frameWidth = ta.getFloat(R.styleable.XLDoubleTabLayout_xdtl_frame_width_dp, 0.5f);
        cornerRadius = ta.getFloat(R.styleable.XLDoubleTabLayout_xdtl_round_dp, 5);
        int frameColor = ta.getColor(R.styleable.XLDoubleTabLayout_xdtl_frame_color, 0xFFDDDDDD);
        // -1 means no size was set, so the tabs keep the text size from the inflated layout (see
        // the check at 78).
        int textSize = ta.getDimensionPixelSize(R.styleable.XLDoubleTabLayout_xdtl_text_size, -1);
        final String firstText = ta.getString(R.styleable.XLDoubleTabLayout_xdtl_first_text);
        final String secondText = ta.getString(R.styleable.XLDoubleTabLayout_xdtl_second_text);
        normalBgColor = ta.getColor(R.styleable.XLDoubleTabLayout_xdtl_bg_normal_color, 0xFFFFFFFF);
        selectBgColor = ta.getColor(R.styleable.XLDoubleTabLayout_xdtl_bg_select_color, 0xFF317BF3);
        normalTextColor = ta.getColor(R.styleable.XLDoubleTabLayout_xdtl_text_normal_color, 0xFF000000);
        selectTextColor = ta.getColor(R.styleable.XLDoubleTabLayout_xdtl_text_select_color, 0xFFFFFFFF);
        selectFirst = ta.getBoolean(R.styleable.XLDoubleTabLayout_xdtl_default_select_first, true);

        // Recycled only after every value is read, because the TypedArray must not be touched once
        // recycled.
        ta.recycle();

        // The frame width is in dp, and 0 or less skips both the border and the padding. The
        // padding matches the stroke width, so the tab backgrounds sit inside the stroke instead
        // of covering it.
        if (frameWidth > 0) {
            setBackgroundDrawable(RoundRectDrawable.withColor(Color.TRANSPARENT).setStrokeWidth(frameWidth).setCornerRadius(cornerRadius).setStrokeColor(frameColor).build());
            final int padding = ScreenUtils.dpToPx(frameWidth);
            setPadding(padding, padding, padding, padding);
        }

        firstTab.setText(firstText);
        secondTab.setText(secondText);
        if (textSize > 0) {
            firstTab.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            secondTab.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        }

        firstTab.setOnClickListener(this);
        secondTab.setOnClickListener(this);

        // Applies the starting colors directly, so the listener is not called for the initial
        // state.
        refreshStyle();
    }

    public void setFirstText(String text) {
        firstTab.setText(text);
    }

    public void setSecondText(String text) {
        secondTab.setText(text);
    }

    /**
     * The first tab rounds only its left corners and the second only its right, so together they
     * form one rounded pill; the selected side takes the select colors and the other the normal
     * ones.
     */
    private void refreshStyle() {
        firstTab.setBackgroundDrawable(RoundRectDrawable.withColor(selectFirst ? selectBgColor : normalBgColor).setCornerTopLeft(cornerRadius).setCornerBottomLeft(cornerRadius).build());
        secondTab.setBackgroundDrawable(RoundRectDrawable.withColor(selectFirst ? normalBgColor : selectBgColor).setCornerTopRight(cornerRadius).setCornerBottomRight(cornerRadius).build());
        firstTab.setTextColor(selectFirst ? selectTextColor : normalTextColor);
        secondTab.setTextColor(selectFirst ? normalTextColor : selectTextColor);
    }

    /**
     * Goes through selectTab, so a real change repaints and notifies the listener, and a value
     * equal to the current one does nothing.
     */
    public void setSelectFirst(boolean selectFirst) {
        selectTab(selectFirst);
    }

    /**
     * Passing null stops the callbacks.
     */
    public void setDoubleTabListener(OnTabSelectListener tabListener) {
        this.tabListener = tabListener;
    }

    @Override
    public void onClick(View v) {
        if (v == firstTab) {
            selectTab(true);
        } else if (v == secondTab) {
            selectTab(false);
        }
    }

    private void selectTab(boolean selectFirst) {
        // Clicking the tab that is already selected is a no-op: no repaint and no callback.
        if (selectFirst != this.selectFirst) {
            this.selectFirst = selectFirst;
            refreshStyle();
            if (tabListener != null) {
                tabListener.onTabSelected(selectFirst);
            }
        }
    }

    /**
     * isFirst is true when the first tab has just become selected.
     */
    public interface OnTabSelectListener {
        void onTabSelected(boolean isFirst);
    }
}
