/*
 * Scrollable chart that renders lines, supplying its base class with a LineChartAdapter.
 */
package net.fenrezo.android.ui.widget.chart;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;

import java.util.ArrayList;

import net.fenrezo.android.ui.widget.chart.adapter.ChartAdapter;
import net.fenrezo.android.ui.widget.chart.adapter.LineChartAdapter;

public class ScrollableLineChartView extends BaseScrollableChartView {
    public ScrollableLineChartView(Context context) {
        this(context, null);
    }

    public ScrollableLineChartView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ScrollableLineChartView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected ChartAdapter getAdapter() {
        // Each call makes a new adapter bound to the inherited scrollHelper, starting with an
        // empty list.
        return new LineChartAdapter(scrollHelper, new ArrayList<>());
    }
}
