/*
 * Wraps a RecyclerView in a pull-to-refresh layout and adds a status indicator for loading, empty
 * and error states, shown through the adapter's header. The constructor reads XML attributes to
 * build the indicator, pick a layout manager and style the refresh header. Only after that does it
 * create the RecyclerView, with refresh, load-more and over-scroll drag switched off until
 * listeners or calls turn them on. setAdapter binds the adapter and registers an observer, so
 * every insert, remove or full change reruns checkAndLoadMore, which decides whether load-more may
 * be on. On each move event, touch dispatch asks an ancestor implementing ScrollChildCallback
 * whether over-scroll drag is allowed. The layout manager and the pinned-header listener must be
 * set before the adapter.
 */
package net.fenrezo.android.extension.recycler;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshFooter;
import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;
import com.scwang.smartrefresh.layout.footer.BallPulseFooter;
import com.oushangfeng.pinnedsectionitemdecoration.PinnedHeaderItemDecoration;
import com.oushangfeng.pinnedsectionitemdecoration.callback.OnHeaderClickListener;

import net.fenrezo.android.common.tools.CollectionUtils2;
import net.fenrezo.android.common.tools.ScreenUtils;
import net.fenrezo.android.common.tools.ViewUtils;
import net.fenrezo.android.common.widget.scroll.ScrollChildCallback;
import net.fenrezo.android.common.widget.ui.FlingHelper;
import net.fenrezo.android.common.widget.ui.Flingable;
import net.fenrezo.android.extension.R;
import net.fenrezo.android.extension.recycler.header.MaterialHeader;
import net.fenrezo.android.extension.recycler.ui.StatusView;

public class XLRecyclerView extends SmartRefreshLayout implements Flingable {

    /**
     * Codes for the mLayoutManager attribute; any value not listed, such as 3, falls to the
     * default vertical list.
     */
    private static final int LAYOUT_LINEAR_VERTICAL = 0;
    private static final int LAYOUT_LINEAR_HORIZONTAL = 1;
    private static final int LAYOUT_GRID = 2;
    private static final int LAYOUT_STAGGERED = 4;
    private static final String TAG = XLRecyclerView.class.getName();
    protected RecyclerView recyclerView;
    @Nullable
    private StatusView indicator;
    private RecyclerView.Adapter adapter;
    protected RecyclerView.LayoutManager layoutManager;
    private OnHeaderClickListener pinnedHeaderListener;
    private StatusView.ReloadListener errorReloadListener;
    private ScrollChildCallback scrollParent;
    /**
     * Comes from the indicatorPaddingTop attribute, which defaults to 200dp in pixels;
     * setIndicator compares it with IndicatorView.UNSET_PADDING to choose the indicator's height.
     */
    private int indicatorPaddingTop;
    /**
     * Becomes true once a non-null load-more listener is set through either listener override;
     * checkAndLoadMore and updateLoadMoreState never enable load-more while it is false.
     */
    private boolean hasLoadMore = false;
    /**
     * Master switch read in dispatchTouchEvent; the refresh layout's own over-scroll flag is
     * recomputed from it on touch events.
     */
    private boolean overScrollDragEnabled = true;

    /**
     * Built during field initialization, so it already exists when the constructor body calls
     * applyHeaderAttributes.
     */
    private MaterialHeader materialHeader = new MaterialHeader(getContext());


    public XLRecyclerView(Context context) {
        this(context, null);

    }

    public XLRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public XLRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Without attrs, no indicator and no layout manager are created, and the find* methods
        // throw until setLayoutManager is called.
        if (attrs != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.XLRecyclerView);
            // setIndicator runs inside this call while adapter is still null, so the indicator is
            // only stored and gets attached later in setAdapter.
            initIndicatorAttributes(typedArray);
            // Must run before initRecyclerView, which installs whatever layoutManager holds at
            // that moment.
            initLayoutManager(typedArray);
            applyHeaderAttributes(typedArray);
            this.overScrollDragEnabled = typedArray.getBoolean(R.styleable.XLRecyclerView_enableOverScrollDragAct, true);

            typedArray.recycle();
        }
        initRecyclerView();
        // Everything starts off; setOnRefreshListener re-enables refresh, and load-more depends on
        // hasLoadMore and checkAndLoadMore.
        setEnableRefresh(false);
        setLoadMoreEnabled(false);
        setEnableAutoLoadMore(false);
        setEnableOverScrollDrag(false);
        setFooterHeight(40.0F);
        setRefreshFooter((RefreshFooter) new BallPulseFooter(getContext()));
        setRefreshHeader((RefreshHeader) materialHeader);
    }

    private void applyHeaderAttributes(TypedArray typedArray) {
        int fgColor = typedArray.getColor(R.styleable.XLRecyclerView_headerRefreshCompleteFgColor, 0xffffbb5e);
        int bgColor = typedArray.getColor(R.styleable.XLRecyclerView_headerRefreshCompleteBgColor, 0x00ffffff);
        String completeTxt = typedArray.getString(R.styleable.XLRecyclerView_headerRefreshCompleteText);
        boolean needCompleteAnim = typedArray.getBoolean(R.styleable.XLRecyclerView_headerRefreshCompleteAnim, false);
        materialHeader.setIeNeedCompleteAnim(needCompleteAnim);
        materialHeader.setCompleteColor(bgColor, fgColor);
        // An empty or missing text attribute leaves the header's own complete text unchanged.
        if (!TextUtils.isEmpty(completeTxt)) {
            materialHeader.setCompleteText(completeTxt);
        }
    }

    private void initLayoutManager(TypedArray typedArray) {
        int layoutType = typedArray.getInt(R.styleable.XLRecyclerView_mLayoutManager, 0);

        switch (layoutType) {
            case LAYOUT_LINEAR_VERTICAL: {
                this.layoutManager = new LinearLayoutManager(getContext());
                break;
            }
            case LAYOUT_LINEAR_HORIZONTAL: {
                this.layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
                break;
            }
            case LAYOUT_GRID: {
                // The span count defaults to 1 when the attribute is absent, which gives a
                // single-column grid.
                int spanCount = typedArray.getInt(R.styleable.XLRecyclerView_gridSpanCount, 1);
                this.layoutManager = new GridLayoutManager(getContext(), spanCount);
                break;
            }
            case LAYOUT_STAGGERED: {
                int staggeredSpanCount = typedArray.getInt(R.styleable.XLRecyclerView_gridSpanCount, 1);
                this.layoutManager = new StaggeredGridLayoutManager(staggeredSpanCount, StaggeredGridLayoutManager.VERTICAL);
                break;
            }
            default:
                this.layoutManager = new LinearLayoutManager(getContext());
        }
    }


    void initRecyclerView() {
        recyclerView = new RecyclerView(getContext());
        // Fling handling is attached before the list is added as this layout's full-size content
        // child.
        new FlingHelper().attachToRecyclerView(recyclerView);

        recyclerView.setOverScrollMode(OVER_SCROLL_NEVER);

        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        addView(recyclerView, lp);

        if (layoutManager != null) {
            recyclerView.setLayoutManager(layoutManager);
        }
    }


    public void addItemDecoration(RecyclerView.ItemDecoration decor) {
        if (recyclerView != null) {
            recyclerView.addItemDecoration(decor);
        }
    }

    /**
     * Throws once an adapter is set, because setAdapter reads this listener when it builds the
     * pinned-header decoration.
     */
    public void setOnPinnedHeaderClickListener(OnHeaderClickListener pinnedHeaderListener) {
        if (adapter != null) {
            throw new IllegalStateException("set pinned listener must be set before bind adapter ");
        } else {
            this.pinnedHeaderListener = pinnedHeaderListener;
        }
    }

    /**
     * Only stores the flag; it takes effect on the next touch event seen by dispatchTouchEvent.
     */
    public void setEnableOverScrollDragAct(boolean overScrollDragAct) {
        this.overScrollDragEnabled = overScrollDragAct;
    }

    @Override
    @Deprecated
    public SmartRefreshLayout setEnableOverScrollDrag(boolean rotate) {
        return super.setEnableOverScrollDrag(rotate);
    }

    public void addDividerDecoration() {
        // Requires a BaseRecyclerAdapter to be set already, since the adapter is cast to read its
        // pinned header type; dividers stay off and header clicks go to pinnedHeaderListener.
        addItemDecoration(new PinnedHeaderItemDecoration.Builder(((BaseRecyclerAdapter) adapter).getPinnedHeaderType())
                .setDividerId(R.drawable.divider)
                .enableDivider(false)
                .disableHeaderClick(false)
                .setHeaderClickListener(pinnedHeaderListener)
                .create()
        );
    }


    public RecyclerView.LayoutManager getLayoutManager() {
        return layoutManager;
    }

    /**
     * set layout manager , must be set before adapter bind
     */
    public void setLayoutManager(RecyclerView.LayoutManager manager) {
        // Throws after an adapter is bound; otherwise updates both the stored manager and the
        // inner list.
        if (adapter != null) {
            throw new IllegalStateException("setLayoutManager must be set before bind adapter ");
        } else {

            this.layoutManager = manager;
            recyclerView.setLayoutManager(manager);
        }
    }

    @Nullable
    StatusView getIndicator() {
        return indicator;
    }



    public void setIndicator(StatusView indicator) {
        this.indicator = indicator;
        if (this.indicator != null && errorReloadListener != null) {
            this.indicator.setErrorReLoadListener(errorReloadListener);
        }

        // Example: when indicatorPaddingTop equals IndicatorView.UNSET_PADDING, the indicator gets
        // MATCH_PARENT height; any padding value gives WRAP_CONTENT. Width is MATCH_PARENT only
        // when new params are created.
        if (this.indicator instanceof View) {

            boolean autoMatchHeight = indicatorPaddingTop == IndicatorView.UNSET_PADDING;
            int indicatorHeight = autoMatchHeight ? ViewGroup.LayoutParams.MATCH_PARENT : ViewGroup.LayoutParams.WRAP_CONTENT;
            ViewGroup.LayoutParams layoutParams = ((View) this.indicator).getLayoutParams();
            if (layoutParams == null) {
                layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, indicatorHeight);
            } else {
                layoutParams.height = indicatorHeight;
            }

            ((View) this.indicator).setLayoutParams(layoutParams);
        }

        // Only a bound BaseRecyclerAdapter re-adds the indicator as a header; showContent then
        // resets the indicator state.
        if (adapter instanceof BaseRecyclerAdapter) {
            ((BaseRecyclerAdapter) adapter).attachIndicator(this);
            showContent();
        }
    }

    public void setCompleteBgColor(@ColorInt int completeBgColor) {
        // Each of these header setters does nothing when the refresh header has been replaced by
        // something other than a MaterialHeader.
        RefreshHeader refreshHeader = getRefreshHeader();
        if (refreshHeader instanceof MaterialHeader) {
            ((MaterialHeader) refreshHeader).setCompleteBgColor(completeBgColor);
        }
    }

    public void setCompleteFgColor(@ColorInt int completeFgColor) {
        RefreshHeader refreshHeader = getRefreshHeader();
        if (refreshHeader instanceof MaterialHeader) {
            ((MaterialHeader) refreshHeader).setCompleteFgColor(completeFgColor);
        }
    }

    public void setCompleteColor(@ColorInt int completeBgColor, @ColorInt int completeFgColor) {
        RefreshHeader refreshHeader = getRefreshHeader();
        if (refreshHeader instanceof MaterialHeader) {
            ((MaterialHeader) refreshHeader).setCompleteColor(completeBgColor, completeFgColor);
        }
    }

    public void setRefreshCompleteAnim(boolean isNeed) {
        RefreshHeader refreshHeader = getRefreshHeader();
        if (refreshHeader instanceof MaterialHeader) {
            ((MaterialHeader) refreshHeader).setIeNeedCompleteAnim(isNeed);
        }
    }

    public void setRefreshCompleteText(String completeText) {
        RefreshHeader refreshHeader = getRefreshHeader();
        if (refreshHeader instanceof MaterialHeader) {
            ((MaterialHeader) refreshHeader).setCompleteText(completeText);
        }
    }

    @Override
    public SmartRefreshLayout setOnRefreshListener(OnRefreshListener listener) {
        // Registering a refresh listener also enables pull-to-refresh.
        setEnableRefresh(true);
        return super.setOnRefreshListener(listener);
    }

    @Override
    public SmartRefreshLayout setOnRefreshLoadMoreListener(OnRefreshLoadMoreListener listener) {
        setEnableRefresh(true);
        // Passing null clears hasLoadMore, which keeps load-more off.
        this.hasLoadMore = listener != null;
        return super.setOnRefreshLoadMoreListener(listener);
    }

    @Override
    public SmartRefreshLayout setOnLoadMoreListener(OnLoadMoreListener listener) {
        this.hasLoadMore = listener != null;
        return super.setOnLoadMoreListener(listener);
    }

    public void disableLoadMore() {
        setNoMoreData(true);
        setLoadMoreEnabled(false);
    }

    /**
     * Example: updateLoadMoreState(true) with no load-more listener clears the no-more-data flag
     * but leaves load-more disabled.
     */
    public void updateLoadMoreState(boolean enabled) {
        setNoMoreData(!enabled);
        setLoadMoreEnabled(enabled && hasLoadMore);
    }

    /**
     * 请使用 updateLoadMoreState
     */
    @Deprecated
    public SmartRefreshLayout setLoadMoreEnabled(boolean enable) {
        // checkAndLoadMore begins by turning load-more off, so a value set here can be overwritten
        // on the next adapter data change.
        return super.setEnableLoadMore(enable);
    }

    @Override
    protected void onContentRestored() {
        super.onContentRestored();
        // Restoring content clears the no-more-data flag and re-evaluates load-more against the
        // current scroll position.
        setNoMoreData(false);
        checkAndLoadMore();
    }

    @NonNull
    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    /**
     * @param adapter a {@link BaseRecyclerAdapter} or any other adapter
     */
    public void setAdapter(RecyclerView.Adapter adapter) {
        // A BaseRecyclerAdapter binds itself and attaches the indicator; any other adapter is only
        // set on the list and gets no indicator header.
        if (adapter instanceof BaseRecyclerAdapter) {
            ((BaseRecyclerAdapter) adapter).attachToRecyclerView(this);
        } else {
            recyclerView.setAdapter(adapter);
        }
        this.adapter = adapter;

        //add observer
        this.adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                checkAndLoadMore();
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                checkAndLoadMore();
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                checkAndLoadMore();
            }
        });

        // The pinned-header decoration is added only for a BaseRecyclerAdapter that returns a real
        // pinned type.
        if (this.adapter instanceof BaseRecyclerAdapter && ((BaseRecyclerAdapter) this.adapter).getPinnedHeaderType() != BaseRecyclerAdapter.NOT_SET) {

            addDividerDecoration();
        }
    }

    public void resetRefreshOffset() {
        autoRefresh(0);
    }

    public void resetLoadMoreOffset() {
        // showError and showEmpty call this to end any running refresh without delay before
        // switching the indicator.
        finishRefresh(0);
    }

    public void resetFooterOffset() {
        finishLoadMore(0);
    }

    /**
     * 见{@link #findFirstVisibleItemPosition()}
     */
    @Nullable
    public View findViewByPosition(int position) {
        // checkLayoutManager throws when no manager is set; this applies to every find* method.
        checkLayoutManager();
        return layoutManager.findViewByPosition(position);
    }

    public int findFirstVisibleItemPosition() {
        checkLayoutManager();
        // GridLayoutManager extends LinearLayoutManager and is handled here; a staggered or custom
        // manager gives RecyclerView.NO_POSITION.
        return layoutManager instanceof LinearLayoutManager ? ((LinearLayoutManager) layoutManager).findFirstVisibleItemPosition() : RecyclerView.NO_POSITION;
    }

    public int findFirstCompletelyVisibleItemPosition() {
        checkLayoutManager();
        return layoutManager instanceof LinearLayoutManager ? ((LinearLayoutManager) layoutManager).findFirstCompletelyVisibleItemPosition() : RecyclerView.NO_POSITION;
    }


    public int findLastVisibleItemPosition() {
        checkLayoutManager();
        return layoutManager instanceof LinearLayoutManager ? ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition() : RecyclerView.NO_POSITION;
    }

    public int findLastCompletelyVisibleItemPosition() {
        checkLayoutManager();
        return layoutManager instanceof LinearLayoutManager ? ((LinearLayoutManager) layoutManager).findLastCompletelyVisibleItemPosition() : RecyclerView.NO_POSITION;
    }


    private void checkLayoutManager() {
        if (layoutManager == null) {
            throw new IllegalStateException("findViewByPosition must invoke after bind layout manager");
        }
    }

    @Override
    public void scrollBy(int offsetX, int offsetY) {
        // Forwarded so that the inner list scrolls rather than this refresh layout.
        recyclerView.scrollBy(offsetX, offsetY);
    }


    public void smoothScrollByDistance(int offsetX, int offsetY) {
        recyclerView.smoothScrollBy(offsetX, offsetY);
    }

    public void smoothScrollToPosition(int position) {
        recyclerView.smoothScrollToPosition(position);
    }


    public void jumpToPosition(int postion) {
        recyclerView.scrollToPosition(postion);
    }

    //check is we will autoLoadMore
    protected void checkAndLoadMore() {
        // Disabling first means every early return below leaves load-more off.
        setLoadMoreEnabled(false);
        //adapter 空了,或者 没有进行 回调
        if (adapter instanceof BaseRecyclerAdapter && CollectionUtils2.isEmpty(((BaseRecyclerAdapter) adapter).getData())
                || loadMoreListener == null
                || !hasLoadMore) {
            return;
        }

        //当手指放开后才去查看是否需要加载更多
        if (scrollParent != null && scrollParent.isTouching()) {
            return;
        }
        // Example: last fully visible position 9 with getItemCount() returning 10 leaves load-more
        // off; position 7 turns it on. Layout managers that are neither linear nor staggered never
        // enable it.
        if (layoutManager instanceof LinearLayoutManager) {
            if (findLastCompletelyVisibleItemPosition() + 1 != adapter.getItemCount()) {
                setLoadMoreEnabled(true);
            }
        } else if (layoutManager instanceof StaggeredGridLayoutManager) {
            StaggeredGridLayoutManager staggeredGridLayoutManager = (StaggeredGridLayoutManager) layoutManager;
            // One slot per span; each slot receives the last visible position in that span.
            int[] lastPositions = new int[staggeredGridLayoutManager.getSpanCount()];
            staggeredGridLayoutManager.findLastVisibleItemPositions(lastPositions);
            if (findMaxValue(lastPositions) + 1 != adapter.getItemCount()) {
                setLoadMoreEnabled(true);
            }
        }
    }

    /**
     * Returns -1 for a null or empty array. Example: {4, 7, 6} gives 7, and checkAndLoadMore
     * compares 8 with getItemCount().
     */
    private int findMaxValue(int[] lastPositions) {
        int maxValue = -1;
        if (lastPositions != null && lastPositions.length != 0) {
            for (int value : lastPositions) {
                if (value > maxValue) {
                    maxValue = value;
                }
            }
        }
        return maxValue;
    }

    @Nullable
    public View getEmptyView() {
        // Only an IndicatorView exposes these state views; any other StatusView, or no indicator,
        // gives null.
        return indicator != null && indicator instanceof IndicatorView
                ? ((IndicatorView) indicator).getEmptyViewHolder().itemView
                : null;
    }

    @Nullable
    public View getErrorView() {
        return indicator != null && indicator instanceof IndicatorView
                ? ((IndicatorView) indicator).getErrorViewHolder().itemView
                : null;
    }

    @Nullable
    public View getLoadingView() {
        return indicator != null && indicator instanceof IndicatorView
                ? ((IndicatorView) indicator).getLoadingViewHolder().itemView
                : null;
    }

    public void showContent() {
        if (indicator != null) {
            indicator.showContent();
        } else {
            Log.e(TAG, " indicator view is empty , check adapter be bound !");
        }
        // Turns off the adapter's empty-view use before load-more is rechecked for the visible
        // content.
        setAdapterIndicatorEnabled(false);
        checkAndLoadMore();
    }

    public void showLoading() {
        if (indicator != null) {
            indicator.showLoading();
        } else {
            Log.e(TAG, " indicator view is empty , check adapter be bound !");
        }

        //loading情况下：去掉加载更多
        setAdapterIndicatorEnabled(true);
        setLoadMoreEnabled(false);
    }

    public void setAdapterIndicatorEnabled(boolean set) {
        // Has no effect without an indicator or when the adapter is not a BaseRecyclerAdapter;
        // otherwise it sets isUseEmpty and redraws every item.
        if (indicator != null && adapter != null && adapter instanceof BaseRecyclerAdapter) {
            ((BaseRecyclerAdapter) adapter).isUseEmpty(set);
            adapter.notifyDataSetChanged();
        }
    }

    public void showEmpty() {
        showEmpty(null, null);
    }

    public void showError() {
        showError((Drawable) null, null);
    }

    public void showError(@Nullable Drawable errorIcon) {
        showError(errorIcon, null);
    }

    public void showError(CharSequence errorContent) {
        showError((Drawable) null, errorContent);
    }

    public void showError(CharSequence errorTipTxt, CharSequence errorContent) {
        // The tip text wins and the content is used only when the tip is empty. Example: ("",
        // "timeout") shows "timeout", while ("Oops", "timeout") shows "Oops".
        CharSequence tipTxt = TextUtils.isEmpty(errorTipTxt) ?
                errorContent
                : errorTipTxt;
        showError((Drawable) null, tipTxt);
    }

    public void showError(@Nullable Drawable errorIcon, CharSequence errorContent) {
        // Null or empty content is replaced by a built-in fallback message.
        if (TextUtils.isEmpty(errorContent)) {
            errorContent = "出了点小问题";
        }
        if (indicator != null) {
            indicator.showError(errorIcon, errorContent);
        } else {
            Log.e(TAG, " indicator view is empty , check adapter be bound !");
        }
        //去掉上拉加载更多
        resetLoadMoreOffset();
        setAdapterIndicatorEnabled(true);
        setLoadMoreEnabled(false);
    }

    private void clearAdapterIfNotEmpty() {
        if (adapter != null && adapter instanceof BaseRecyclerAdapter) {
            BaseRecyclerAdapter ra = (BaseRecyclerAdapter) adapter;
            // The clear is skipped when the data is already empty, which avoids a needless replace
            // and redraw.
            if (!CollectionUtils2.isEmpty(ra.getData())) {
                ra.clearItems();
            }
        }
    }

    /**
     * 先清除 adapter item 后设置为空态
     */
    public void clearAndShowEmpty() {
        clearAdapterIfNotEmpty();
        showEmpty();
    }

    /**
     * 参数说明：
     * <OL>
     * <LI><code>errorIcon</code> :  自定义状态的错误图标</LI>
     * </OL>
     * <p/>
     */
    public void showEmpty(@Nullable Drawable errorIcon) {
        showEmpty(errorIcon, null);
    }

    /**
     * 参数说明：
     * <OL>
     * <LI><code>errorContent</code> :  自定义状态的错误文字</LI>
     * </OL>
     */
    public void showEmpty(CharSequence errorContent) {
        showEmpty(null, errorContent);
    }

    /**
     * 参数说明：
     * <OL>
     * <LI><code>emptyIcon</code> :  自定义状态的图标</LI>
     * <LI><code>errorContent</code> :  自定义状态的错误文字</LI>
     * </OL>
     */
    public void showEmpty(@Nullable Drawable emptyIcon, CharSequence errorContent) {
        if (indicator != null) {
            indicator.showEmpty(emptyIcon, errorContent);
        } else {
            Log.e(TAG, " indicator view is empty , check adapter be bound !");
        }
        //去掉上拉加载更多
        resetLoadMoreOffset();
        setAdapterIndicatorEnabled(true);
        setLoadMoreEnabled(false);


    }

    void initIndicatorAttributes(TypedArray typedArray) {

        Drawable emptyIcon = typedArray.getDrawable(R.styleable.XLRecyclerView_indicatorEmptyIcon);
        Drawable errorIcon = typedArray.getDrawable(R.styleable.XLRecyclerView_indicatorErrorIcon);

        String emptyText = typedArray.getString(R.styleable.XLRecyclerView_indicatorEmptyText);
        String errorText = typedArray.getString(R.styleable.XLRecyclerView_indicatorErrorText);
        String loadingText = typedArray.getString(R.styleable.XLRecyclerView_indicatorLoadingText);

        // Reads the padding early because setIndicator later decides the indicator's height from
        // it.
        indicatorPaddingTop = typedArray.getDimensionPixelOffset(R.styleable.XLRecyclerView_indicatorPaddingTop, ScreenUtils.dpToPx(200.0F));

        // Layout ids default to -1 when the attribute is unset; the builder receives -1 in that
        // case.
        int errorLayout = typedArray.getResourceId(R.styleable.XLRecyclerView_indicatorErrorLayout, -1);
        int emptyLayout = typedArray.getResourceId(R.styleable.XLRecyclerView_indicatorEmptyLayout, -1);
        int loadingLayout = typedArray.getResourceId(R.styleable.XLRecyclerView_indicatorLoadingLayout, -1);
        int textColor = typedArray.getColor(R.styleable.XLRecyclerView_indicatorTextColor, getResources().getColor(R.color.gray_dark));

        // Missing icons and texts fall back to this library's own resources.
        emptyIcon = (emptyIcon == null) ? getResources().getDrawable(R.mipmap.empty_icon_normal) : emptyIcon;
        errorIcon = (errorIcon == null) ? getResources().getDrawable(R.mipmap.ic_wifi) : errorIcon;

        emptyText = (emptyText == null) ? getResources().getString(R.string.notify_loading_empty) : emptyText;
        errorText = (errorText == null) ? getResources().getString(R.string.notify_network_error) : errorText;
        loadingText = (loadingText == null) ? getResources().getString(R.string.notify_Loading) : loadingText;

        IndicatorView indicatorView =
                new IndicatorView.Builder(getContext())
                        .setEmptyIcon(emptyIcon)
                        .setEmptyText(emptyText)
                        .setErrorIcon(errorIcon)
                        .setErrorText(errorText)
                        .setLoadingText(loadingText)
                        .setLoadingLayout(loadingLayout)
                        .setErrorLayout(errorLayout)
                        .setEmptyLayout(emptyLayout)
                        .setTextColor(textColor)
                        .setPadding(indicatorPaddingTop)
                        .build();
        setIndicator(indicatorView);
    }

    public void setErrorReloadListener(StatusView.ReloadListener reloadListener) {
        this.errorReloadListener = reloadListener;
        if (indicator != null) {
            indicator.setErrorReLoadListener(reloadListener);
        }
    }

    public void smartScrollToTopWithin(int screenMultiple) {
        // Example: screenMultiple 4 on a screen 2000px tall jumps straight to the top once the
        // scroll offset exceeds 8000px; otherwise it scrolls smoothly.
        if (recyclerView.computeVerticalScrollOffset() > screenMultiple * ScreenUtils.getScreenHeight()) {
            jumpToPosition(0);
        } else {
            smoothScrollToPosition(0);
        }
    }

    public void smartScrollToTop() {
        smartScrollToTopWithin(4);
    }


    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // On every move event, setEnableOverScrollDrag(...) is recomputed from checkScrollParents;
        // other actions leave it unchanged. With drag disabled it is forced false on every event. super always runs.
        if (overScrollDragEnabled) {
            switch (ev.getActionMasked()) {
                case MotionEvent.ACTION_MOVE:
                    setEnableOverScrollDrag(checkScrollParents(ev.getY() - touchY));
                    break;
                default:
                    break;
            }
        } else {
            setEnableOverScrollDrag(false);
        }

        return super.dispatchTouchEvent(ev);
    }

    /**
     * Always true without a scroll parent. Otherwise the parent must allow the drag, the list must
     * be unable to scroll further down, and the isEnableLoadMore()/isNoMoreData() condition must
     * not hold.
     */
    private boolean checkScrollParents(float distance) {
        boolean result = false;
        if (scrollParent == null) {
            result = true;
        } else if (scrollParent.allowChildDrag(distance, this)) {
            // The list must be at its bottom, and load-more must not be both enabled and still
            // expecting data. Example: at the bottom with load-more on and more data pending, the
            // result is false.
            if (!canScrollVertically(1) && !(isEnableLoadMore() && !isNoMoreData())) {
                result = true;
            }
        }
        return result;
    }


    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Looks for the scroll parent on each attach; the search runs only while scrollParent is
        // still null.
        findScrollParent();
    }

    private void findScrollParent() {
        ViewParent parent = getParent();
        // Walks up the ancestors and keeps the first one that implements ScrollChildCallback;
        // reaching the root leaves it null.
        while (scrollParent == null && parent != null) {
            if (parent instanceof ScrollChildCallback) {
                scrollParent = (ScrollChildCallback) parent;
            } else {
                parent = parent.getParent();
            }
        }
    }


    public void resetRecyclerScroll() {
        ViewUtils.disableItemAnimator(recyclerView);
    }

    @Override
    public boolean canScrollVertically(int direction) {
        // Delegating to the inner list lets the refresh layout and checkScrollParents see the
        // list's own scroll limits.
        return recyclerView.canScrollVertically(direction);
    }

    @Override
    public void fling(float distance) {
        if (recyclerView != null) {
            // Flings vertically only; the float distance is truncated to an int velocity.
            recyclerView.fling(0, (int) distance);
        }
    }

}
