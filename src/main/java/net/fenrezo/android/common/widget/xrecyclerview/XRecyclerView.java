/*
 * Wraps any adapter set on the list in WrapAdapter. The wrapper puts the refresh header at
 * position 0 and the load-more footer at the last position, so the caller's positions move up by
 * one. The wrapper passes on the inner adapter's change notices with the same shift, and it
 * listens for them only while attached. When scrolling stops with the last row visible, the list
 * marks a load as running, shows the loading footer and calls the listener. loadMoreComplete,
 * noMoreLoading and resetLoadMoreState clear that mark and set the footer state.
 */
package net.fenrezo.android.common.widget.xrecyclerview;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * A RecyclerView with a refresh header as its first row and a load-more footer as its last. When
 * the list stops scrolling at its end, the footer shows loading and the {@link LoadMoreListener}
 * is asked for more, until {@link #loadMoreComplete()} or {@link #noMoreLoading()}.
 */
public class XRecyclerView extends RecyclerView {
    /**
     * The two extra rows use negative view types, so they stay apart from an inner adapter that
     * returns other values.
     */
    private static final int TYPE_HEADER = -5;
    private static final int TYPE_FOOTER = -3;

    /**
     * The list creates one header and one footer view. Every holder of these types wraps that same
     * view.
     */
    private final ArrowRefreshHeader refreshHeader;
    private final LoadingMoreFooter footerView;
    private WrapAdapter wrapAdapter;
    private LoadMoreListener loadMoreListener;
    private boolean pullRefreshEnabled = true;
    private boolean loadingMoreEnabled = true;
    /**
     * loadingData blocks new requests until the caller reports the outcome; noMore blocks them
     * until resetLoadMoreState.
     */
    private boolean loadingData;
    private boolean noMore;

    public interface LoadMoreListener {
        void onLoadMore();
    }

    public XRecyclerView(Context context) {
        this(context, null);
    }

    public XRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public XRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        refreshHeader = new ArrowRefreshHeader(context);
        footerView = new LoadingMoreFooter(context);
        // The footer starts in its complete state, so it shows no loading until a load begins.
        footerView.setState(LoadingMoreFooter.STATE_COMPLETE);
    }

    public RefreshHeader getRefreshHeader() {
        return refreshHeader;
    }

    public void setPullRefreshEnabled(boolean enabled) {
        pullRefreshEnabled = enabled;
    }

    public void setLoadingMoreEnabled(boolean enabled) {
        loadingMoreEnabled = enabled;
        // Turning loading off resets the footer's look but leaves loadingData and noMore as they
        // were.
        if (!enabled) {
            footerView.setState(LoadingMoreFooter.STATE_COMPLETE);
        }
    }

    public void setLoadMoreListener(LoadMoreListener listener) {
        this.loadMoreListener = listener;
    }

    public void loadMoreComplete() {
        loadingData = false;
        footerView.setState(LoadingMoreFooter.STATE_COMPLETE);
    }

    public void noMoreLoading() {
        loadingData = false;
        noMore = true;
        footerView.setState(LoadingMoreFooter.STATE_END);
    }

    public void resetLoadMoreState() {
        loadingData = false;
        noMore = false;
        footerView.setState(LoadingMoreFooter.STATE_COMPLETE);
    }

    /**
     * The adapter the caller set, without the header and footer rows.
     */
    public Adapter getOriginalAdapter() {
        return wrapAdapter == null ? null : wrapAdapter.adapter;
    }

    @Override
    public void setAdapter(Adapter adapter) {
        // Each call builds a new wrapper. super.setAdapter detaches the previous one, and its
        // onDetachedFromRecyclerView unregisters it from its inner adapter.
        wrapAdapter = adapter == null ? null : new WrapAdapter(adapter);
        super.setAdapter(wrapAdapter);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The wrapper stopped observing when the list left the window, so inner changes made
        // meanwhile were not passed on. It registers again and refreshes every row.
        if (wrapAdapter != null && getAdapter() == wrapAdapter && !wrapAdapter.observing) {
            wrapAdapter.setObserving(true);
            wrapAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (wrapAdapter != null) {
            // Stops passing on inner adapter changes while off the window; onAttachedToWindow
            // brings this back.
            wrapAdapter.setObserving(false);
        }
    }

    @Override
    public void setLayoutManager(LayoutManager layout) {
        super.setLayoutManager(layout);
        if (layout instanceof GridLayoutManager) {
            final GridLayoutManager grid = (GridLayoutManager) layout;
            final GridLayoutManager.SpanSizeLookup lookup = grid.getSpanSizeLookup();
            grid.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // Header and footer take the whole row of the grid.
                    if (wrapAdapter != null && wrapAdapter.isHeaderOrFooter(position)) {
                        return grid.getSpanCount();
                    }
                    // Other positions shift down by one so the grid's previous lookup sees inner
                    // positions; e.g. wrapped position 3 asks about inner position 2.
                    return lookup.getSpanSize(position - 1);
                }
            });
        }
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        // Acts only once scrolling has stopped, a listener is set, loading more is on, no load is
        // running and the end has not been reached.
        if (state != SCROLL_STATE_IDLE || loadMoreListener == null || !loadingMoreEnabled || loadingData || noMore) {
            return;
        }
        LayoutManager layoutManager = getLayoutManager();
        int lastVisible;
        if (layoutManager instanceof LinearLayoutManager) {
            lastVisible = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
        } else if (layoutManager instanceof StaggeredGridLayoutManager) {
            int[] last = ((StaggeredGridLayoutManager) layoutManager).findLastVisibleItemPositions(null);
            // A staggered grid reports one last position per span, and the largest is taken: [7,
            // 9] gives 9, and no spans give -1.
            lastVisible = last.length == 0 ? -1 : last[0];
            for (int position : last) {
                lastVisible = Math.max(lastVisible, position);
            }
        } else {
            // Other layout managers never trigger loading more.
            return;
        }
        // The count includes the two extra rows, so the footer is the last position. With 10 inner
        // items there are 12 rows, and the load starts once position 11 is visible.
        if (layoutManager.getItemCount() > 0 && lastVisible >= layoutManager.getItemCount() - 1) {
            // The flag and footer are set before the listener runs. A listener that calls
            // loadMoreComplete at once therefore leaves the footer complete, not stuck on loading.
            loadingData = true;
            footerView.setState(LoadingMoreFooter.STATE_LOADING);
            loadMoreListener.onLoadMore();
        }
    }

    private static class SimpleHolder extends ViewHolder {
        SimpleHolder(View itemView) {
            super(itemView);
        }
    }

    private class WrapAdapter extends Adapter<ViewHolder> {
        private final Adapter adapter;
        private final AdapterDataObserver observer;
        /**
         * Tracks whether the observer is registered on the inner adapter. Registering the same
         * observer twice makes the adapter's observable throw IllegalStateException.
         */
        private boolean observing;

        WrapAdapter(Adapter adapter) {
            this.adapter = adapter;
            observer = new AdapterDataObserver() {
                @Override
                public void onChanged() {
                    notifyDataSetChanged();
                }

                @Override
                public void onItemRangeChanged(int positionStart, int itemCount) {
                    // Inner positions are one lower than wrapped ones because of the header, so a
                    // change at inner 0 is reported at wrapped 1.
                    notifyItemRangeChanged(positionStart + 1, itemCount);
                }

                @Override
                public void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
                    notifyItemRangeChanged(positionStart + 1, itemCount, payload);
                }

                @Override
                public void onItemRangeInserted(int positionStart, int itemCount) {
                    notifyItemRangeInserted(positionStart + 1, itemCount);
                }

                @Override
                public void onItemRangeRemoved(int positionStart, int itemCount) {
                    notifyItemRangeRemoved(positionStart + 1, itemCount);
                }

                @Override
                public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
                    // Moves are reported as a full refresh instead of shifted positions.
                    notifyDataSetChanged();
                }
            };
        }

        private void setObserving(boolean observe) {
            if (observe == observing) {
                return;
            }
            observing = observe;
            if (observe) {
                adapter.registerAdapterDataObserver(observer);
            } else {
                adapter.unregisterAdapterDataObserver(observer);
            }
        }

        @Override
        public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
            super.onAttachedToRecyclerView(recyclerView);
            setObserving(true);
        }

        @Override
        public void onDetachedFromRecyclerView(@NonNull RecyclerView recyclerView) {
            super.onDetachedFromRecyclerView(recyclerView);
            setObserving(false);
        }

        boolean isHeaderOrFooter(int position) {
            // With an empty inner adapter there are two rows: 0 is the header and 1 is the footer.
            return position == 0 || position == getItemCount() - 1;
        }

        @Override
        public int getItemCount() {
            return adapter.getItemCount() + 2;
        }

        @Override
        public int getItemViewType(int position) {
            if (position == 0) {
                return TYPE_HEADER;
            }
            if (position == getItemCount() - 1) {
                return TYPE_FOOTER;
            }
            return adapter.getItemViewType(position - 1);
        }

        @Override
        public long getItemId(int position) {
            // The extra rows get NO_ID, and the others take the inner adapter's id for the shifted
            // position.
            return isHeaderOrFooter(position) ? NO_ID : adapter.getItemId(position - 1);
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            if (viewType == TYPE_HEADER) {
                // Every header holder wraps the same view, so the header stays one view however
                // many holders exist.
                return new SimpleHolder(refreshHeader);
            }
            if (viewType == TYPE_FOOTER) {
                return new SimpleHolder(footerView);
            }
            return adapter.onCreateViewHolder(parent, viewType);
        }

        @SuppressWarnings("unchecked")
        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            if (!isHeaderOrFooter(position)) {
                // Header and footer rows are never bound; what they show comes from the views
                // themselves and the footer's state.
                adapter.onBindViewHolder(holder, position - 1);
            }
        }

        @Override
        public void onViewAttachedToWindow(@NonNull ViewHolder holder) {
            super.onViewAttachedToWindow(holder);
            ViewGroup.LayoutParams params = holder.itemView.getLayoutParams();
            // In a staggered grid, header and footer must span all columns. The flag is set here
            // because the item's layout params exist once it is attached.
            if (params instanceof StaggeredGridLayoutManager.LayoutParams && isHeaderOrFooter(holder.getLayoutPosition())) {
                ((StaggeredGridLayoutManager.LayoutParams) params).setFullSpan(true);
            }
        }
    }
}
