package net.fenrezo.android.ui.widget.chart.adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import java.util.ArrayList;
import java.util.List;

import net.fenrezo.android.common.tools.CollectionUtils2;
import net.fenrezo.android.ui.widget.chart.model.ArrayChartDataModel;
import net.fenrezo.android.ui.widget.chart.render.SnapScrollHelper;

/**
 * Keeps the chart items for a RecyclerView owned by a SnapScrollHelper host, together with the
 * selected position, a shared maxValue and a fixed item width that binding relies on. After the
 * first layout, and after every full data change, it asks the host to centre the selected item;
 * clicking an item asks the host to smooth-scroll to that item's view. selectItem records a new
 * position and notifies the listener, while highlightView moves the visual selection to the holder
 * of a given child view. Subclasses create the holders and bind the item data; bindItem applies
 * the width, click handler and label text before delegating to them.
 */
public abstract class ChartAdapter<VH extends SelectableViewHolder> extends RecyclerView.Adapter {
    /**
     * The adapter keeps its own list, and the constructor and setters copy elements into it, so
     * later changes to a caller's list do not reach the adapter.
     */
    List<ArrayChartDataModel> items = new ArrayList<>();
    private SnapScrollHelper chartHost;
    int selectedPosition;
    float maxValue;
    private int itemWidth;

    private SelectableViewHolder selectedHolder;
    private OnItemSelectedListener selectionListener;

    ChartAdapter(SnapScrollHelper chartHost, @NonNull List<ArrayChartDataModel> items) {
        this.chartHost = chartHost;
        this.items.clear();
        this.items.addAll(items);

        // At construction the RecyclerView may not be laid out, so centring waits for the first
        // global layout and then removes the listener so it runs once.
        this.chartHost.getRecyclerView().getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                ChartAdapter.this.chartHost.getRecyclerView().getViewTreeObserver().removeGlobalOnLayoutListener(this);
                ChartAdapter.this.chartHost.centerItem(selectedPosition);
            }
        });

        // Every mutator here calls notifyDataSetChanged, which reaches onChanged, so the selected
        // item is re-centred after each data change.
        registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                ChartAdapter.this.chartHost.centerItem(selectedPosition);
            }
        });
    }

    public void bindItem(VH holder, int position) {
        ArrayChartDataModel item = getItem(position);
        // Width is reapplied on every bind because recycled views may have been sized before
        // setItemWidth changed it.
        applyItemWidth(holder.itemView);
        holder.itemView.setOnClickListener(clickListener);
        if (holder.label != null) {
            holder.label.setText(item.getText());
        }
        bindItemData(holder, position, item);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((VH) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemHolder(parent, viewType);
    }

    void applyItemWidth(View itemView) {
        // Mutates the existing layout params, which inflating with a parent supplies; until
        // setItemWidth is called the width is 0.
        itemView.getLayoutParams().width = itemWidth;
    }

    public void setItems(List<ArrayChartDataModel> items) {
        this.items.clear();
        appendItems(items);
    }

    public void appendItems(List<ArrayChartDataModel> items) {
        if (items != null) {
            this.items.addAll(items);
            notifyDataSetChanged();
        }
    }

    public void prependItems(List<ArrayChartDataModel> items) {
        if (items != null) {
            this.items.addAll(0, items);
            // Shifts the selection by the inserted count so it stays on the same item: selected 2
            // plus 5 prepended items gives 7.
            selectedPosition += items.size();
            notifyDataSetChanged();
        }
    }

    public ArrayChartDataModel getItem(int position) {
        // NO_POSITION maps to null, which callers such as applyHighlight check; any other index
        // outside the list makes List.get throw.
        return position == RecyclerView.NO_POSITION ? null : items.get(position);
    }

    public void clearItems() {
        items.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Re-centres the host on the new position but does not notify the selection listener, unlike
     * selectItem.
     */
    public void setSelectedPosition(int selectedPosition) {
        int oldPosition = this.selectedPosition;
        if (oldPosition != selectedPosition) {
            this.selectedPosition = selectedPosition;
            this.chartHost.centerItem(selectedPosition);
        }
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public void setMaxValue(float maxValue) {
        this.maxValue = maxValue;
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        selectionListener = listener;
    }

    /**
     * Ignores NO_POSITION and repeats of the current position; unlike setSelectedPosition it does
     * not ask the host to centre.
     */
    public void selectItem(int selectedPosition) {
        int oldItem = this.selectedPosition;
        if (oldItem != selectedPosition && selectedPosition != RecyclerView.NO_POSITION) {
            this.selectedPosition = selectedPosition;
            if (selectionListener != null && !CollectionUtils2.isEmpty(items)) {
                selectionListener.onItemSelected(items.get(this.selectedPosition), this.selectedPosition);
            }
        }
    }

    /**
     * The previous holder is unhighlighted first, so at most one holder shows as selected; a null
     * view just clears the highlight.
     */
    public void highlightView(View keyView) {
        if (selectedHolder != null) {
            selectedHolder.setSelectedState(false);
        }
        if (keyView != null) {
            selectedHolder = (SelectableViewHolder) chartHost.getRecyclerView().getChildViewHolder(keyView);
            if (selectedHolder != null) {
                selectedHolder.setSelectedState(true);
            }
        }
    }

    public void setItemWidth(int itemWidth) {
        this.itemWidth = itemWidth;
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Clicks only ask the host to scroll the tapped view into place; the adapter's
            // selection is not changed here.
            chartHost.smoothScrollToView(v);
        }
    };

    public abstract VH createItemHolder(ViewGroup parent, int viewType);

    abstract void bindItemData(VH holder, int position, ArrayChartDataModel item);

    public interface OnItemSelectedListener {
        void onItemSelected(ArrayChartDataModel item, int position);
    }
}
