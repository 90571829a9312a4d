package net.fenrezo.android.ui.widget.chart.adapter;

import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

import net.fenrezo.android.ui.R;
import net.fenrezo.android.ui.widget.chart.RoundBarView;
import net.fenrezo.android.ui.widget.chart.model.ArrayChartDataModel;
import net.fenrezo.android.ui.widget.chart.render.SnapScrollHelper;

/**
 * Binds each chart item to a pair of RoundBarView bars: the item's first ChartModel drives the
 * front bar and its second drives the back bar, both scaled against the adapter's maxValue. The
 * front bar is given its gradient start and end colours when its position is not the selected one
 * and its plain colour when it is; the back bar always gets its plain colour. applyHighlight makes
 * the same choice for the front bar when selection changes without a rebind.
 */
public class BarChartAdapter extends ChartAdapter {

    public BarChartAdapter(SnapScrollHelper chartHost, @NonNull List items) {
        super(chartHost, items);
    }

    public BarViewHolder createBarHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_bar_chart, parent, false);
        return new BarViewHolder(view);
    }

    void bindBarItem(BarViewHolder holder, int position, ArrayChartDataModel item) {
        // Every item must carry at least two ChartModels, or List.get throws here.
        ArrayChartDataModel.ChartModel foreModel = item.getList().get(0);
        ArrayChartDataModel.ChartModel backModel = item.getList().get(1);
        holder.setBarValue(holder.foreBar, foreModel.getValue());
        holder.setBarValue(holder.backBar, backModel.getValue());
        // The gradient flag is true for every position except the selected one, so only the
        // selected bar shows its plain colour.
        holder.setBarColors(holder.foreBar, foreModel.getColor(), foreModel.getStartColor(), foreModel.getEndColor(), selectedPosition != position);
        holder.setBarColors(holder.backBar, backModel.getColor(), backModel.getStartColor(), backModel.getEndColor(), false);
    }

    @Override
    public SelectableViewHolder createItemHolder(ViewGroup parent, int viewType) {
        return createBarHolder(parent, viewType);
    }

    @Override
    void bindItemData(SelectableViewHolder holder, int position, ArrayChartDataModel item) {
        // createItemHolder only creates BarViewHolder, so this cast matches every holder the
        // adapter binds.
        bindBarItem((BarViewHolder) holder, position, item);
    }

    public class BarViewHolder extends SelectableViewHolder {
        RoundBarView foreBar;

        RoundBarView backBar;

        public BarViewHolder(View view) {
            super(view);
            // Assigned into the inherited label field so that ChartAdapter.bindItem sets its text
            // and SelectableViewHolder restyles it.
            label = (TextView) view.findViewById(R.id.tv_label_bar_chart);
            foreBar = (RoundBarView) view.findViewById(R.id.rbv_bar_fore);
            backBar = (RoundBarView) view.findViewById(R.id.rbv_bar_back);
        }

        void setBarValue(RoundBarView barView, float value) {
            // Uses the adapter-wide maxValue set through setMaxValue, so every bar shares the same
            // scale.
            barView.setProgress(value, maxValue);
        }

        void setBarColors(RoundBarView barView, @ColorInt int defColor, @ColorInt int startColor, @ColorInt int endColor, boolean hasGradient) {

            // A gradient is a two-colour array running from the start colour to the end colour.
            if (hasGradient) {
                barView.setColors(new int[]{startColor, endColor});
            } else {
                barView.setColor(defColor);
            }
        }

        @Override
        void applyHighlight(boolean selected) {
            // While the holder is detached or pending, the adapter position is NO_POSITION,
            // getItem returns null, and no colours change.
            ArrayChartDataModel item = getItem(getAdapterPosition());
            if (item == null) {
                return;
            }
            ArrayChartDataModel.ChartModel foreModel = item.getList().get(0);
            @ColorInt int defColor = foreModel.getColor();
            @ColorInt int startColor = foreModel.getStartColor();
            @ColorInt int endColor = foreModel.getEndColor();
            // Mirrors bindBarItem: the selected bar gets the plain colour and an unselected bar
            // gets the gradient.
            if (selected) {
                setBarColors(foreBar, defColor, startColor, endColor, false);
            } else {
                setBarColors(foreBar, defColor, startColor, endColor, true);
            }
        }
    }
}
