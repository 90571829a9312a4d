/*
 * Scrollable chart that renders bars, supplying its base class with a BarChartAdapter.
 */
package net.fenrezo.android.ui.widget.chart;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;

import java.util.ArrayList;

import net.fenrezo.android.ui.widget.chart.adapter.BarChartAdapter;
import net.fenrezo.android.ui.widget.chart.adapter.ChartAdapter;

public class ScrollableBarChartView extends BaseScrollableChartView {
    public ScrollableBarChartView(Context context) {
        this(context, null);
    }

    public ScrollableBarChartView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ScrollableBarChartView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected ChartAdapter getAdapter() {
        // Each call makes a new adapter bound to the inherited scrollHelper, starting with an
        // empty list.
        return new BarChartAdapter(scrollHelper, new ArrayList<>());
    }
}
