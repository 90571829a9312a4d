/*
 * Statistics row inflated from a layout, with three text values set together and a finish icon
 * chosen from a state code through StateUtil.
 */
package net.fenrezo.xuelec2.question.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import net.fenrezo.android.common.tools.StateUtil;
import net.fenrezo.xuelec2.R;

public class PracticeListStatisticsView extends RelativeLayout {

    private TextView firstValueView;
    private TextView secondValueView;
    private TextView thirdValueView;
    private ImageView finishIconView;


    public PracticeListStatisticsView(Context context) {
        this(context, null);
    }

    public PracticeListStatisticsView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PracticeListStatisticsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        init(context);
    }

    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.f9, this, true);

        firstValueView = (TextView) findViewById(R.id.yz);
        secondValueView = (TextView) findViewById(R.id.z0);
        thirdValueView = (TextView) findViewById(R.id.z1);
        finishIconView = (ImageView) findViewById(R.id.yx);
    }

    /**
     * Values are shown as given, with no formatting, in the order the caller passes them; the
     * header passes score, duration and accuracy.
     */
    public void setValues(String first, String second, String third) {
        firstValueView.setText(first);
        secondValueView.setText(second);
        thirdValueView.setText(third);
    }

    public void setFinishState(int state) {
        // Any state that StateUtil counts as finished shows the ak icon, and every other state
        // shows the al icon.
        int icon = StateUtil.isFinished(state) ? R.mipmap.ak : R.mipmap.al;//完成 未完成图标
        finishIconView.setImageResource(icon);
    }
}
