package net.fenrezo.android.ui.widget.chart.adapter;

import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

import net.fenrezo.android.ui.R;
import net.fenrezo.android.ui.widget.chart.GradientLineView;
import net.fenrezo.android.ui.widget.chart.model.ArrayChartDataModel;
import net.fenrezo.android.ui.widget.chart.render.SnapScrollHelper;

/**
 * Binds each chart item as two GradientLineView segments, the front one from the item's first
 * ChartModel and the back one from its second. Each segment receives its own value plus the
 * midpoints between that value and the neighbouring items' values, so the lines of adjacent cells
 * meet at the same height on their shared edge. Cells at either end get 0 for the missing
 * neighbour and flags telling the view they are at the start or end. Only the front line shows
 * selection, both when bound and when applyHighlight runs.
 */
public class LineChartAdapter extends ChartAdapter {

    public LineChartAdapter(SnapScrollHelper chartHost, @NonNull List items) {
        super(chartHost, items);
    }

    public LineViewHolder createLineHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_line_chart, parent, false);
        // The width is set at creation as well as in bindItem, so the view is measured at the
        // chart item width from its first layout.
        applyItemWidth(view);
        return new LineViewHolder(view);
    }

    void bindItemData(LineViewHolder holder, int position, ArrayChartDataModel item) {
        ArrayChartDataModel.ChartModel foreModel = item.getList().get(0);
        ArrayChartDataModel.ChartModel backModel = item.getList().get(1);
        float topValue = foreModel.getValue();
        // The value passed before the item's own is its midpoint with the next item and the one
        // after is its midpoint with the previous item: this 40, next 60 and previous 20 give 50
        // and 30.
        float topPreviousValue = computeRightOffset(position, item, true);
        float topNextValue = computeLeftOffset(position, item, true);
        float bottomValue = backModel.getValue();
        float bottomPreviousValue = computeRightOffset(position, item, false);
        float bottomNextValue = computeLeftOffset(position, item, false);
        boolean isAtEnd = isLastItem(position);
        boolean isAtStart = isFirstItem(position);
        holder.setLineValues(holder.foreLine, topPreviousValue, topValue, topNextValue, position == selectedPosition, isAtEnd, isAtStart, foreModel.getColor());
        holder.setLineValues(holder.backLine, bottomPreviousValue, bottomValue, bottomNextValue, false, isAtEnd, isAtStart, backModel.getColor());
    }

    private float computeRightOffset(int position, ArrayChartDataModel item, boolean isForeGround) {
        float toNextOffset;
        // The last item has no next neighbour, so its offset is 0.
        if (isLastItem(position)) {
            toNextOffset = 0;
        } else {
            ArrayChartDataModel nextItem = getItem(position + 1);
            int index = isForeGround ? 0 : 1;
            float fromValue = item.getList().get(index).getValue();
            float endValue = nextItem.getList().get(index).getValue();
            // The average of the two values is the height at which this cell and the next meet on
            // their shared edge.
            toNextOffset = (fromValue + endValue) / 2;
        }
        return toNextOffset;
    }

    private float computeLeftOffset(int position, ArrayChartDataModel item, boolean isForeGround) {
        float fromPreviousOffset;
        // The first item has no previous neighbour, so its offset is 0.
        if (isFirstItem(position)) {
            fromPreviousOffset = 0;
        } else {
            ArrayChartDataModel previousItems = getItem(position - 1);
            int index = isForeGround ? 0 : 1;
            float fromValue = item.getList().get(index).getValue();
            float startValue = previousItems.getList().get(index).getValue();
            fromPreviousOffset = (fromValue + startValue) / 2;
        }
        return fromPreviousOffset;
    }

    private boolean isLastItem(int position) {
        return position == getItemCount() - 1;
    }

    private boolean isFirstItem(int position) {
        return position == 0;
    }

    @Override
    public SelectableViewHolder createItemHolder(ViewGroup parent, int viewType) {
        return createLineHolder(parent, viewType);
    }

    @Override
    void bindItemData(SelectableViewHolder holder, int position, ArrayChartDataModel item) {
        // The cast selects the LineViewHolder overload rather than this method; createItemHolder
        // only creates LineViewHolder, so the cast matches.
        bindItemData((LineViewHolder) holder, position, item);
    }

    public class LineViewHolder extends SelectableViewHolder {

        GradientLineView foreLine;
        GradientLineView backLine;

        public LineViewHolder(View view) {
            super(view);
            label = (TextView) view.findViewById(R.id.tv_label_bar_chart);
            foreLine = (GradientLineView) view.findViewById(R.id.glv_line_fore);
            backLine = (GradientLineView) view.findViewById(R.id.glv_line_back);
        }

        void setLineValues(GradientLineView lineView, float topPreviousValue, float topValue, float topNextValue, boolean selected, boolean isAtEnd, boolean isAtStart, @ColorInt int color) {
            // The adapter-wide maxValue gives every cell's line the same vertical scale.
            lineView.setValues(topPreviousValue, topValue, topNextValue, maxValue, selected, isAtEnd, isAtStart, color);
        }

        @Override
        void applyHighlight(boolean selected) {
            // Only the front line reacts to selection, matching bindItemData, which always passes
            // false for the back line.
            foreLine.setHighLight(selected);
        }
    }
}
