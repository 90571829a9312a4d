/*
 * Header that holds a title, a PracticeHintView with its toggle button, and a
 * PracticeListStatisticsView, and forwards data to them. The isExpandable flag is set only by the
 * constructor taking a context and a boolean. It shows or hides the title and the ym view, and
 * decides whether updateState also sets the title text and a state-based background. The toggle
 * button asks the hint view to toggle, then reads its flag to pick the button text and icon.
 */
package net.fenrezo.xuelec2.question.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;

import net.fenrezo.android.common.component.OnActionListener;
import net.fenrezo.android.common.tools.StateUtil;
import net.fenrezo.xuelec2.R;

public class PracticeListHeaderView extends RelativeLayout {

    private PracticeHintView hintView;
    private PracticeListStatisticsView statisticsView;

    private TextView toggleButton;
    private TextView titleView;

    /**
     * Stays false when the view is built with attributes, so those instances hide the title and
     * keep the default background.
     */
    private boolean isExpandable;

    public PracticeListHeaderView(Context context, boolean isExpandable) {
        super(context);

        // Assigned before init, because init reads it to set the title and ym visibility.
        this.isExpandable = isExpandable;
        init(context);
    }

    public PracticeListHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public PracticeListHeaderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.f7, this, true);

        //背景色
        setBackgroundResource(R.drawable.ew);

        hintView = (PracticeHintView) findViewById(R.id.yn);
        statisticsView = (PracticeListStatisticsView) findViewById(R.id.yo);

        titleView = (TextView) findViewById(R.id.yl);
        toggleButton = (TextView) findViewById(R.id.yp);
        toggleButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // toggle flips the hint view's flag before returning, so isExpanded below already
                // reflects the new state.
                hintView.toggle();

                //设置按钮文字
                toggleButton.setText(hintView.isExpanded() ? "收起" : "展开");

                //设置按钮图标
                int iconId = hintView.isExpanded() ? R.mipmap.a5 : R.mipmap.a3;//收起展开图标
                toggleButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, iconId, 0);
            }
        });

        //标题
        titleView.setVisibility(isExpandable ? VISIBLE : GONE);

        findViewById(R.id.ym).setVisibility(!isExpandable ? GONE : VISIBLE);
    }

    public void updateState(String name, int state) {

        // The finish icon updates for every header, but the title and background change only when
        // expandable.
        statisticsView.setFinishState(state);

        if (isExpandable) {
            titleView.setText(name);

            //背景色
            setBackgroundByState(state);
        }
    }

    public void updateStatistics(String score, String duration, String accuracy) {
        statisticsView.setValues(score, duration, accuracy);
    }

    public void updateHint(String teacherNote, @NonNull List<String> hints, String tip) {
        hintView.setHints(teacherNote, hints, tip);
    }

    private void setBackgroundByState(int state) {

        // Finished states keep the default ew background, and all other states use ey.
        setBackgroundResource(isExpandable && StateUtil.isFinished(state) ?
                R.drawable.ew :
                R.drawable.ey);
    }

    public void setToggleListener(OnActionListener toggleListener) {
        hintView.setToggleListener(toggleListener);
    }
}
