/*
 * Navigation bar with previous and next labels and a horizontal progress bar, inflated from a
 * layout into this RelativeLayout by every constructor. Callers attach click handlers with
 * setOnPre and setOnNext and style the labels with the text and enable setters. setProgress
 * updates the bar. The enable flags change only text, colors and icons; the click listeners still
 * fire.
 */
package net.fenrezo.android.ui.widget.custom;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import net.fenrezo.android.common.tools.ViewUtils;
import net.fenrezo.android.ui.R;

public class CustomSwitchProgressBar extends RelativeLayout {

    private TextView preView;
    private TextView nextView;
    private ProgressBar progressBar;


    public CustomSwitchProgressBar(Context context) {
        super(context);
        initViews();
    }

    public CustomSwitchProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public CustomSwitchProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }


    private void initViews() {

        // Because the layout is inflated into this view, the lookups below must find these ids in
        // it, or later calls on the null fields will fail.
        inflate(getContext(), R.layout.custom_switch_progressbar, this);
        preView = (TextView) findViewById(R.id.tv_pre);
        nextView = (TextView) findViewById(R.id.tv_next);

        preView.setTextColor(Color.parseColor("#333333"));
        nextView.setTextColor(Color.parseColor("#333333"));

        ViewUtils.setBackgroundCompat((View) preView, R.drawable.transparent_gray_selector);
        ViewUtils.setBackgroundCompat((View) nextView, R.drawable.transparent_gray_selector);

        progressBar = (ProgressBar) findViewById(R.id.horizontal_progress_native);
    }

    public void setProgress(int progress, int sumProgress) {
        // With a zero total the call returns without touching the bar, which keeps the earlier
        // max, progress and visibility. setProgress(3, 10) shows 3 of 10.
        if (sumProgress == 0) {
            return;
        }
        progressBar.setVisibility(VISIBLE);
        progressBar.setMax(sumProgress);
        progressBar.setProgress(progress);
    }

    public void setOnPre(OnClickListener onClickListener) {
        preView.setOnClickListener(onClickListener);
    }

    public void setOnNext(OnClickListener onClickListener) {
        nextView.setOnClickListener(onClickListener);
    }

    public void setPreText(String preText, boolean enable) {

        // A null or empty label keeps the current text, so callers can change only the enabled
        // styling.
        if (!TextUtils.isEmpty(preText)) {
            preView.setText(preText);
        }

        if (enable) {
            // Uses the intrinsic-bounds variant, so the arrow icons need no size set by hand.
            preView.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.ic_arrow_left, 0, 0, 0);
            preView.setTextColor(getResources().getColor(R.color.color5a626b));
        } else {
            preView.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.ic_arrow_left_gray, 0, 0, 0);
            preView.setTextColor(getResources().getColor(R.color.color4c5a626b));
        }
    }

    public void setNextText(String nextText, boolean enable) {

        if (!TextUtils.isEmpty(nextText)) {
            nextView.setText(nextText);
        }

        if (enable) {
            nextView.setTextColor(getResources().getColor(R.color.color5a626b));
        } else {
            nextView.setTextColor(getResources().getColor(R.color.color4c5a626b));
        }

    }

    public void setPreEnable(boolean enable) {
        // Changes only the text color and leaves the arrow icon that setPreText set unchanged.
        int color = enable ? Color.parseColor("#333333") : Color.parseColor("#999999");
        preView.setTextColor(color);

    }

    public void setNextEnable(boolean enable) {
        // Despite its name, this method only swaps the label: disabled shows 下一题 and enabled shows
        // 完成.
        nextView.setText(!enable ? "下一题" : "完成");
    }

}
