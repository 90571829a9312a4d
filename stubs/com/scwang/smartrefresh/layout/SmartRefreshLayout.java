// Stand-in for SmartRefreshLayout 1.x, which no registry serves.
package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import com.scwang.smartrefresh.layout.api.RefreshFooter;
import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.api.RefreshKernel;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.RefreshState;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;
import com.scwang.smartrefresh.layout.util.DensityUtil;

/**
 * Stand-in for SmartRefreshLayout 1.x (no registry serves it): hosts one content view with a
 * header above it and a footer below it. Pulling the content down past the header's height
 * refreshes, pulling it up past the footer's height loads more; the listeners are called then and
 * on autoRefresh, and the finish calls bring the content back.
 */
public class SmartRefreshLayout extends ViewGroup implements RefreshLayout {
    private static final float DRAG_RATE = 0.5f;
    private static final float MAX_DRAG_RATE = 2.5f;

    private RefreshHeader header;
    private RefreshFooter footer;
    private RefreshState state = RefreshState.None;
    private int spinner;
    private int headerHeight = DensityUtil.dp2px(100);
    private int footerHeight = DensityUtil.dp2px(60);
    private boolean enableRefresh = true;
    private boolean enableLoadMore;
    private boolean enableAutoLoadMore = true;
    private boolean enableOverScrollDrag = true;
    private boolean noMoreData;
    private boolean dragging;
    private final int touchSlop;

    private OnRefreshListener refreshListener;
    /**
     * The load-more listener.
     */
    protected OnLoadMoreListener loadMoreListener;
    /**
     * Y of the touch that started the current gesture.
     */
    protected float touchY;

    /**
     * The kernel handed to the header and footer offers nothing in this stub, unlike the
     * library's, through which they can move the content and change the state.
     */
    private final RefreshKernel kernel = new RefreshKernel() {
    };

    public SmartRefreshLayout(Context context) {
        this(context, null);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    // ---- setup

    public SmartRefreshLayout setEnableRefresh(boolean enabled) {
        this.enableRefresh = enabled;
        return this;
    }

    public SmartRefreshLayout setEnableLoadMore(boolean enabled) {
        this.enableLoadMore = enabled;
        return this;
    }

    /**
     * Ask for more as soon as the content can scroll no further down.
     */
    public SmartRefreshLayout setEnableAutoLoadMore(boolean enabled) {
        this.enableAutoLoadMore = enabled;
        return this;
    }

    /**
     * Whether the content may be dragged past its ends with nothing to
     * refresh or load.
     */
    public SmartRefreshLayout setEnableOverScrollDrag(boolean enabled) {
        this.enableOverScrollDrag = enabled;
        return this;
    }

    /**
     * In dp.
     */
    public SmartRefreshLayout setFooterHeight(float heightDp) {
        this.footerHeight = DensityUtil.dp2px(heightDp);
        requestLayout();
        return this;
    }

    public SmartRefreshLayout setNoMoreData(boolean noMoreData) {
        // The footer is not told of the flag here, unlike the library, which passes it on to the
        // footer so that it can show that nothing more is left.
        this.noMoreData = noMoreData;
        return this;
    }

    public boolean isEnableLoadMore() {
        return enableLoadMore;
    }

    public boolean isNoMoreData() {
        return noMoreData;
    }

    public SmartRefreshLayout setRefreshHeader(RefreshHeader header) {
        if (this.header != null) {
            removeView(this.header.getView());
        }
        this.header = header;
        addView(header.getView(), new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        header.onInitialized(kernel, headerHeight, (int) (headerHeight * MAX_DRAG_RATE));
        return this;
    }

    public SmartRefreshLayout setRefreshFooter(RefreshFooter footer) {
        if (this.footer != null) {
            removeView(this.footer.getView());
        }
        this.footer = footer;
        addView(footer.getView(), new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        footer.onInitialized(kernel, footerHeight, (int) (footerHeight * MAX_DRAG_RATE));
        return this;
    }

    public RefreshHeader getRefreshHeader() {
        return header;
    }

    public SmartRefreshLayout setOnRefreshListener(OnRefreshListener listener) {
        this.refreshListener = listener;
        return this;
    }

    public SmartRefreshLayout setOnLoadMoreListener(OnLoadMoreListener listener) {
        this.loadMoreListener = listener;
        this.enableLoadMore = enableLoadMore || listener != null;
        return this;
    }

    public SmartRefreshLayout setOnRefreshLoadMoreListener(OnRefreshLoadMoreListener listener) {
        this.refreshListener = listener;
        this.loadMoreListener = listener;
        this.enableLoadMore = enableLoadMore || listener != null;
        return this;
    }

    // ---- refresh and load

    @Override
    public boolean isRefreshing() {
        return state == RefreshState.Refreshing;
    }

    public boolean autoRefresh() {
        return autoRefresh(0);
    }

    /**
     * After delayed ms: the header opens and the refresh listener is called.
     */
    public boolean autoRefresh(int delayed) {
        if (state != RefreshState.None || !enableRefresh) {
            return false;
        }
        postDelayed(new Runnable() {
            @Override
            public void run() {
                if (state == RefreshState.None) {
                    startRefresh();
                }
            }
        }, delayed);
        return true;
    }

    @Override
    public RefreshLayout finishRefresh() {
        return finishRefresh(0);
    }

    /**
     * After delayed ms.
     */
    public SmartRefreshLayout finishRefresh(int delayed) {
        postDelayed(new Runnable() {
            @Override
            public void run() {
                finish(RefreshState.Refreshing, RefreshState.RefreshFinish, header);
            }
        }, delayed);
        return this;
    }

    @Override
    public RefreshLayout finishLoadMore() {
        return finishLoadMore(0);
    }

    /**
     * After delayed ms.
     */
    public SmartRefreshLayout finishLoadMore(int delayed) {
        postDelayed(new Runnable() {
            @Override
            public void run() {
                finish(RefreshState.Loading, RefreshState.LoadFinish, footer);
            }
        }, delayed);
        return this;
    }

    private void startRefresh() {
        // The content jumps straight to the header's height here, where the library animates it
        // open.
        moveSpinner(headerHeight);
        setState(RefreshState.Refreshing);
        if (header != null) {
            header.onReleased(this, headerHeight, (int) (headerHeight * MAX_DRAG_RATE));
            header.onStartAnimator(this, headerHeight, (int) (headerHeight * MAX_DRAG_RATE));
        }
        if (refreshListener != null) {
            refreshListener.onRefresh(this);
        }
    }

    private void startLoadMore() {
        moveSpinner(-footerHeight);
        setState(RefreshState.Loading);
        if (footer != null) {
            footer.onReleased(this, footerHeight, (int) (footerHeight * MAX_DRAG_RATE));
            footer.onStartAnimator(this, footerHeight, (int) (footerHeight * MAX_DRAG_RATE));
        }
        if (loadMoreListener != null) {
            loadMoreListener.onLoadMore(this);
        }
    }

    /**
     * Ends a refresh or load: the header or footer plays its finish, then the content returns and
     * onContentRestored() runs.
     */
    private void finish(RefreshState running, RefreshState finishing, Object part) {
        if (state != running) {
            return;
        }
        int duration = 0;
        if (part == header && header != null) {
            duration = header.onFinish(this, true);
        } else if (part == footer && footer != null) {
            duration = footer.onFinish(this, true);
        }
        setState(finishing);
        postDelayed(new Runnable() {
            @Override
            public void run() {
                // The content snaps back at once in this stub, where the library animates it back
                // into place.
                moveSpinner(0);
                setState(RefreshState.None);
                onContentRestored();
            }
        }, duration);
    }

    /**
     * Runs after each refresh or load has finished and the content is back in place.
     */
    protected void onContentRestored() {
    }

    private void setState(RefreshState newState) {
        RefreshState old = state;
        if (old == newState) {
            return;
        }
        state = newState;
        if (header != null) {
            header.onStateChanged(this, old, newState);
        }
        if (footer != null) {
            footer.onStateChanged(this, old, newState);
        }
    }

    private void moveSpinner(int offset) {
        spinner = offset;
        View content = content();
        if (content != null) {
            content.setTranslationY(offset);
        }
        if (header != null) {
            header.getView().setTranslationY(Math.max(offset, 0));
            if (offset >= 0 && state != RefreshState.Refreshing) {
                header.onPulling(offset / (float) headerHeight, offset, headerHeight, (int) (headerHeight * MAX_DRAG_RATE));
            }
        }
        if (footer != null) {
            footer.getView().setTranslationY(Math.min(offset, 0));
        }
    }

    // ---- layout

    private View content() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if ((header == null || child != header.getView()) && (footer == null || child != footer.getView())) {
                return child;
            }
        }
        return null;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        int contentHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int childWidth = MeasureSpec.makeMeasureSpec(width - getPaddingLeft() - getPaddingRight(), MeasureSpec.EXACTLY);
            if (header != null && child == header.getView()) {
                child.measure(childWidth, MeasureSpec.makeMeasureSpec(headerHeight, MeasureSpec.EXACTLY));
            } else if (footer != null && child == footer.getView()) {
                child.measure(childWidth, MeasureSpec.makeMeasureSpec(footerHeight, MeasureSpec.EXACTLY));
            } else {
                measureChild(child, widthMeasureSpec, heightMeasureSpec);
                contentHeight = Math.max(contentHeight, child.getMeasuredHeight());
            }
        }
        setMeasuredDimension(resolveSize(width, widthMeasureSpec),
                resolveSize(contentHeight + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int left = getPaddingLeft();
        int top = getPaddingTop();
        int height = b - t;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (header != null && child == header.getView()) {
                child.layout(left, top - headerHeight, left + child.getMeasuredWidth(), top);
            } else if (footer != null && child == footer.getView()) {
                child.layout(left, height, left + child.getMeasuredWidth(), height + footerHeight);
            } else {
                child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
            }
        }
    }

    // ---- touch

    private boolean canPullDown() {
        View content = content();
        return (enableRefresh || enableOverScrollDrag) && content != null && !content.canScrollVertically(-1);
    }

    private boolean canPullUp() {
        View content = content();
        return ((enableLoadMore && !noMoreData && loadMoreListener != null) || enableOverScrollDrag)
                && content != null && !content.canScrollVertically(1);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                touchY = ev.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - touchY;
                if (state == RefreshState.None && ((dy > touchSlop && canPullDown()) || (dy < -touchSlop && canPullUp()))) {
                    dragging = true;
                }
                break;
            default:
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                touchY = ev.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!dragging) {
                    return onInterceptTouchEvent(ev);
                }
                int offset = (int) ((ev.getY() - touchY) * DRAG_RATE);
                offset = Math.max(-(int) (footerHeight * MAX_DRAG_RATE), Math.min(offset, (int) (headerHeight * MAX_DRAG_RATE)));
                moveSpinner(offset);
                if (offset > 0 && enableRefresh) {
                    setState(offset >= headerHeight ? RefreshState.ReleaseToRefresh : RefreshState.PullDownToRefresh);
                } else if (offset < 0 && enableLoadMore && !noMoreData && loadMoreListener != null) {
                    setState(-offset >= footerHeight ? RefreshState.ReleaseToLoad : RefreshState.PullUpToLoad);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (!dragging) {
                    break;
                }
                dragging = false;
                // With auto load more on, a pull-up that is released short of the footer's height
                // still loads here. The library also loads when the list simply scrolls or flings
                // to its end, which this stub never does, since a released drag is its only way
                // into startLoadMore.
                if (state == RefreshState.ReleaseToRefresh) {
                    startRefresh();
                } else if (state == RefreshState.ReleaseToLoad
                        || (state == RefreshState.PullUpToLoad && enableAutoLoadMore)) {
                    startLoadMore();
                } else {
                    if (header != null && spinner > 0) {
                        header.onReleasing(spinner / (float) headerHeight, 0, headerHeight, (int) (headerHeight * MAX_DRAG_RATE));
                    }
                    moveSpinner(0);
                    setState(RefreshState.None);
                }
                return true;
            default:
                break;
        }
        return super.onTouchEvent(ev);
    }
}
