/*
 * Extends a quick-adapter base class with list helpers that accept a null backing list, notify
 * helpers that account for header views, optional multi-type layout registration, and full-span
 * handling for a pinned header type. XLRecyclerView.setAdapter calls attachToRecyclerView. That
 * call binds this adapter to the host's inner RecyclerView and then inserts the host's status
 * indicator as a header view. Because of that header, the notify helpers shift data indexes by
 * getHeaderLayoutCount(). Subclasses choose per-item view types by overriding resolveItemType and
 * calling registerItemType. They turn on pinned-header spanning by overriding getPinnedHeaderType.
 */
package net.fenrezo.android.extension.recycler;

import android.content.Context;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.InflateException;
import android.view.View;
import android.view.ViewGroup;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.util.MultiTypeDelegate;
import com.oushangfeng.pinnedsectionitemdecoration.utils.FullSpanUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import net.fenrezo.android.common.tools.ViewUtils;
import net.fenrezo.android.extension.recycler.ui.StatusView;

public abstract class BaseRecyclerAdapter<DataModel, ViewHolder extends BaseViewHolder> extends BaseQuickAdapter<DataModel, ViewHolder> {
    /**
     * Sentinel returned by getPinnedHeaderType when no pinned header exists; the attach callbacks
     * and XLRecyclerView.setAdapter compare against it and skip pinned handling.
     */
    public static final int NOT_SET = -1;
    /**
     * View type every item gets unless a subclass overrides resolveItemType.
     */
    public static final int DEFAULT_ITEM_TYPE = 1000;

    /**
     * Indicator taken from the host in attachIndicator; when the host has none, no header view is
     * added.
     */
    @Nullable
    private StatusView indicator;

    /**
     * Created on the first registerItemType call and installed once; while it is null, the layout
     * id passed to the constructor is the only item layout.
     */
    private MultiTypeDelegate<DataModel> multiTypeDelegate;

    public BaseRecyclerAdapter(@Nullable List<DataModel> data) {
        this(0, data);
    }

    public BaseRecyclerAdapter() {
        this(0, null);
    }

    public BaseRecyclerAdapter(@LayoutRes int layoutResId) {
        this(layoutResId, null);
    }

    /**
     * Every constructor ends here; a null data list is passed through unchanged, and the list
     * helpers below test mData for null before using it.
     */
    public BaseRecyclerAdapter(@LayoutRes int layoutResId, @Nullable List<DataModel> data) {
        super(layoutResId, data);
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
    }

    @Override
    public void onViewAttachedToWindow(ViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        // Runs only when a subclass returns a real pinned type; each attaching holder is handed to
        // FullSpanUtil together with that type.
        if (getPinnedHeaderType() != BaseRecyclerAdapter.NOT_SET) {
            FullSpanUtil.onViewAttachedToWindow(holder, this, getPinnedHeaderType());
        }
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        if (getPinnedHeaderType() != BaseRecyclerAdapter.NOT_SET) {
            FullSpanUtil.onAttachedToRecyclerView(recyclerView, this, getPinnedHeaderType());
        }
    }

    /**
     * The default NOT_SET turns off both FullSpanUtil hooks and the pinned-header decoration in
     * XLRecyclerView.setAdapter; override it to return the view type that should pin.
     */
    public int getPinnedHeaderType() {
        return BaseRecyclerAdapter.NOT_SET;
    }


    /**
     * Binding comes first, so the RecyclerView already holds this adapter when the indicator is
     * added as a header.
     */
    void attachToRecyclerView(@NonNull XLRecyclerView recyclerView) {
        bindToRecyclerView(recyclerView.getRecyclerView());
        attachIndicator(recyclerView);
    }

    /**
     * Called on adapter attach and again whenever the host's setIndicator replaces the indicator.
     */
    void attachIndicator(@NonNull XLRecyclerView recyclerView) {
        this.indicator = recyclerView.getIndicator();
        if (indicator != null) {
            // A View may have only one parent, so the indicator is detached from its current
            // parent before addHeaderView re-parents it.
            if (((View) indicator).getParent() instanceof ViewGroup) {
                ((ViewGroup) ((View) indicator).getParent()).removeView((View) indicator);
            }
            addHeaderView((View) indicator);
        }
    }

    /**
     * The first call builds a delegate whose getItemType routes each item through resolveItemType;
     * later calls only add mappings. Example: registerItemType(DEFAULT_ITEM_TYPE, someLayout) with
     * no override sends every item to someLayout.
     */
    protected void registerItemType(final int type, @LayoutRes int layoutId) {
        if (multiTypeDelegate == null) {
            multiTypeDelegate = new MultiTypeDelegate<DataModel>() {
                @Override
                protected int getItemType(DataModel item) {
                    return resolveItemType(item);
                }
            };
            setMultiTypeDelegate(multiTypeDelegate);
        }

        multiTypeDelegate.registerItemType(type, layoutId);
    }

    /**
     * Final, so subclasses cannot change how positions map to view types; the base class resolves
     * them.
     */
    @Override
    public final int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    @Override
    protected View getItemView(int layoutResId, ViewGroup parent) {
        // Any inflation failure is rethrown as an InflateException whose message names this
        // adapter and the parent's context, with the original exception kept as its cause.
        try {
            return super.getItemView(layoutResId, parent);
        } catch (Exception e) {
            Context context = ViewUtils.getViewContext(parent);
            String detailMessage = String.format("InflateException Adapter:{%s}, Context:{%s}", this, context);
            throw new InflateException(detailMessage, e);
        }
    }

    /**
     * Takes Object rather than DataModel; the default returns DEFAULT_ITEM_TYPE for every item.
     */
    protected int resolveItemType(Object item) {
        return DEFAULT_ITEM_TYPE;
    }

    /**
     * Does nothing when no list exists; otherwise the contents are replaced by an empty list.
     */
    public void clearItems() {
        if (mData != null) {
            replaceData((Collection<DataModel>) new ArrayList<DataModel>(0));
        }
    }

    /**
     * With no list yet, setNewData adopts the given list; otherwise replaceData swaps the existing
     * contents for it.
     */
    public void replaceItems(List<DataModel> items) {
        if (mData == null) {
            setNewData(items);
        } else {
            replaceData((Collection<DataModel>) items);
        }
    }

    public void appendItems(List<DataModel> items) {
        if (mData == null) {
            setNewData(items);
        } else {
            addData((Collection<DataModel>) items);
        }
    }

    /**
     * Returns 0 instead of failing when getData() is null.
     */
    public int getDataSize() {
        return getData() == null ? 0 : getData().size();
    }

    /**
     * With no list yet, creates a one-element list and installs it through setNewData.
     */
    public void addItem(DataModel dataModel) {
        if (mData == null) {
            List<DataModel> list = new ArrayList<>();
            list.add(dataModel);
            setNewData(list);
        } else {
            addData(dataModel);
        }
    }


    public void removeItem(DataModel dataModel) {
        if (mData != null) {
            // indexOf relies on equals and returns the first match; a missing item gives -1, so
            // nothing is removed.
            int pos = mData.indexOf(dataModel);
            if (pos >= 0) {
                super.remove(pos);
            }
        }
    }


    /**
     * Positions are data indexes, and getHeaderLayoutCount() is added to each. Example:
     * getHeaderLayoutCount() returning 1 makes notifyChangedAt(3) notify position 4.
     */
    public void notifyRemovedAt(int position) {
        notifyItemRemoved(getHeaderLayoutCount() + position);
    }

    public void notifyChangedAt(int position) {
        notifyItemChanged(getHeaderLayoutCount() + position);
    }

    public void notifyRangeRemoved(int positionStart, int itemCount) {
        notifyItemRangeRemoved(getHeaderLayoutCount() + positionStart, itemCount);
    }


    public void notifyRangeChanged(int positionStart, int itemCount) {
        notifyItemRangeChanged(getHeaderLayoutCount() + positionStart, itemCount);
    }

    public void notifyRangeInserted(int positionStart, int itemCount) {
        notifyItemRangeInserted(getHeaderLayoutCount() + positionStart, itemCount);
    }

    public void notifyRangeMoved(int positionStart, int itemCount) {
        // Both arguments get the header offset, and the second one is passed as the move's target
        // position.
        notifyItemMoved(getHeaderLayoutCount() + positionStart, getHeaderLayoutCount() + itemCount);
    }


    /*===============================Override Methods======================================*/
    //应禁用一些不适合使用的方法

    @Override
    @Deprecated
    public void loadMoreComplete() {
        // Deprecated like the overrides below, which only delegate; XLRecyclerView drives
        // load-more through its own refresh layout.
        super.loadMoreComplete();
    }

    @Override
    @Deprecated
    public void setOnLoadMoreListener(BaseQuickAdapter.RequestLoadMoreListener listener, RecyclerView recyclerView) {
        super.setOnLoadMoreListener(listener, recyclerView);
    }

    @Override
    @Deprecated
    public void loadMoreEnd() {
        super.loadMoreEnd();
    }

    @Override
    @Deprecated
    public void loadMoreFail() {
        super.loadMoreFail();
    }

    @Override
    @Deprecated
    public void setEnableLoadMore(boolean openLoadMore) {
        super.setEnableLoadMore(openLoadMore);
    }

    @Override
    @Deprecated
    public void setUpFetchEnable(boolean open) {
        super.setUpFetchEnable(open);
    }

    @Override
    @Deprecated
    public void setStartUpFetchPosition(int topPosition) {
        super.setStartUpFetchPosition(topPosition);
    }

    @Override
    @Deprecated
    public void disableLoadMoreIfNotFullPage(RecyclerView recyclerView) {
        super.disableLoadMoreIfNotFullPage(recyclerView);
    }

    @Override
    @Deprecated
    public void removeAllHeaderView() {
        super.removeAllHeaderView();
    }

    @Override
    @Deprecated
    public void addHeaderView(View header) {
        // attachIndicator still relies on this deprecated method to insert the indicator.
        super.addHeaderView(header);
    }

    @Override
    @Deprecated
    public void setPreLoadNumber(int index) {
        super.setPreLoadNumber(index);
    }


    @Override
    @Deprecated
    public void setEmptyView(int length, ViewGroup parent) {
        super.setEmptyView(length, parent);
    }


}
