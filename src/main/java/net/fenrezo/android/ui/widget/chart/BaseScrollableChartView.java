/*
 * Hosts a horizontally scrolling chart, inflated from a layout resource: a RecyclerView of
 * equal-width items inside a horizontal pull-to-refresh layout. Subclasses supply the
 * ChartAdapter, and the data and selection methods forward to it. A snap helper tracks which item
 * sits at the center. While the list scrolls, that item's view is highlighted, and once scrolling
 * stops the item is selected in the adapter. Pulling at either end is reported to the
 * LoadingListener, and finishRefreshing ends the loading state.
 */
package net.fenrezo.android.ui.widget.chart;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import java.util.List;

import me.dkzwm.widget.srl.HorizontalSmoothRefreshLayout;
import me.dkzwm.widget.srl.OnRefreshListener;

import net.fenrezo.android.common.tools.ScreenUtils;
import net.fenrezo.android.ui.R;
import net.fenrezo.android.ui.widget.chart.adapter.ChartAdapter;
import net.fenrezo.android.ui.widget.chart.render.SnapScrollHelper;
import net.fenrezo.android.ui.widget.chart.model.ArrayChartDataModel;
import net.fenrezo.android.ui.widget.chart.widget.ChartHorizontalMaterialHeader;
import net.fenrezo.android.ui.widget.chart.widget.ChartItemDecoration;

public abstract class BaseScrollableChartView extends FrameLayout {

    protected HorizontalSmoothRefreshLayout refreshLayout;
    protected RecyclerView recyclerView;
    protected ChartAdapter adapter;
    protected SnapScrollHelper scrollHelper;

    protected LoadingListener loadingListener;

    /**
     * Item width in pixels. The scvItemWidth attribute overrides it, and setItemWidth changes it
     * later.
     */
    protected int itemWidth = ScreenUtils.dpToPx(100.0F);


    public BaseScrollableChartView(Context context) {
        this(context, null);
    }

    public BaseScrollableChartView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BaseScrollableChartView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(Context context, @Nullable AttributeSet attrs) {
        // Inflation comes first because the later steps look up the refresh layout and the list by
        // id. Attributes are read before the list is set up, so an item width from XML reaches the
        // snap helper and the adapter.
        inflate(context, R.layout.ui_scrollable_chart, this);

        readAttributes(context, attrs);
        initRefreshLayout();
        initRecyclerView();
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ScrollableChartView);
        if (typedArray != null) {
            itemWidth = (int) typedArray.getDimension(R.styleable.ScrollableChartView_scvItemWidth, itemWidth);
            typedArray.recycle();
        }
    }

    private void initRefreshLayout() {
        refreshLayout = (HorizontalSmoothRefreshLayout) findViewById(R.id.hsrl_refresh);
        // Header and footer use the same header class, told apart by the second argument, one for
        // each end of the horizontal pull.
        refreshLayout.setHeaderView(new ChartHorizontalMaterialHeader(getContext(), 0));
        refreshLayout.setFooterView(new ChartHorizontalMaterialHeader(getContext(), 1));
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefreshBegin(boolean isRefresh) {
                // isRefresh selects onRefresh for the header-side pull and onLoadMore otherwise.
                // Nothing happens while no listener is set.
                if (loadingListener != null) {
                    if (isRefresh) {
                        loadingListener.onRefresh();
                    } else {
                        loadingListener.onLoadMore();
                    }
                }
            }
        });
    }

    private void initRecyclerView() {
        recyclerView = (RecyclerView) findViewById(R.id.rv_chart);
        // reverseLayout is true, so position 0 is laid out at the right end of a left-to-right
        // list and higher positions extend to the left.
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, true));

        scrollHelper = new SnapScrollHelper();
        // The helper gets the item width so it can snap and find the center item; setItemWidth
        // later updates it through setCenterOffset.
        scrollHelper.attach(recyclerView, itemWidth);

        // getAdapter is called from the constructor, before a subclass's own field initializers
        // have run.
        recyclerView.setAdapter(adapter = getAdapter());
        adapter.setItemWidth(itemWidth);

        recyclerView.addItemDecoration(new ChartItemDecoration());

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Selecting only at idle changes the selection once per gesture, after snapping
                // settles, rather than on every frame.
                if (recyclerView.getScrollState() == RecyclerView.SCROLL_STATE_IDLE) {
                    adapter.selectItem(scrollHelper.getCenterPosition());
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Highlighting follows whichever view is at the center on every scroll step, ahead
                // of the selection, which waits for idle.
                adapter.highlightView(scrollHelper.getCenterView());
            }
        });
    }

    abstract protected ChartAdapter getAdapter();

    public void setData(List<ArrayChartDataModel> data, float yAxisMaxValue) {
        // The maximum reaches the adapter before the items, so the new items arrive with the new
        // scale already set.
        setYAxisMaxValue(yAxisMaxValue);
        adapter.setItems(data);
    }

    public void addData(List<ArrayChartDataModel> data) {
        adapter.appendItems(data);
    }

    public void prependData(List<ArrayChartDataModel> data) {
        adapter.prependItems(data);
    }

    public void refreshItems() {
        adapter.clearItems();
    }

    public int getItemCount() {
        return adapter.getItemCount();
    }

    public void setYAxisMaxValue(float maxValue) {
        adapter.setMaxValue(maxValue);
    }

    public void clearData() {
        adapter.clearItems();
    }

    public void setCurrentItem(int position) {
        adapter.setSelectedPosition(position);
    }

    public int getCurrentItem() {
        return adapter.getSelectedPosition();
    }

    public void setItemWidth(int itemWidth) {
        // The field, the adapter and the snap helper each hold the item width. All three are
        // updated together so that snapping and item sizes agree.
        this.itemWidth = itemWidth;
        adapter.setItemWidth(itemWidth);
        scrollHelper.setCenterOffset(this.itemWidth);
    }

    public void setDisableLeftLoading(boolean disableLeftLoading) {
        refreshLayout.setDisableRefresh(disableLeftLoading);
    }

    public void setDisableRightLoading(boolean disableRightLoading) {
        refreshLayout.setDisableLoadMore(disableRightLoading);
    }

    public void finishRefreshing() {
        refreshLayout.refreshComplete();
    }

    public void setOnItemChangedListener(ChartAdapter.OnItemSelectedListener listener) {
        adapter.setOnItemSelectedListener(listener);
    }

    public LoadingListener getLoadingListener() {
        return loadingListener;
    }

    public void setLoadingListener(LoadingListener loadingListener) {
        this.loadingListener = loadingListener;
    }

    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    public interface LoadingListener {
        void onRefresh();

        void onLoadMore();
    }
}
