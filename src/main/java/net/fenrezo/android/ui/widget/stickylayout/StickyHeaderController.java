/*
 * Turns vertical drags on a sticky layout into a pull-to-refresh header offset, then either
 * springs the header back or starts a refresh. While the layout is scrolled to the top,
 * consumeScroll or setOffset caps each delta and lets the RefreshHeader scale it. The result is
 * added to currentOffset and clamped between baseOffset (the content view's measured height) and a
 * maximum. The pull distance beyond baseOffset is then pushed to the offset listener and the
 * header. onRelease decides between animateBack and triggerRefresh, and finishRefresh closes a
 * running refresh. setStickyNavLayout and a bind call must come before any pull, and reset() makes
 * the next bind and pull measure again.
 */
package net.fenrezo.android.ui.widget.stickylayout;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import net.fenrezo.android.common.tools.CollectionUtils2;
import net.fenrezo.android.common.widget.xrecyclerview.XRecyclerView;
import net.fenrezo.android.ui.widget.stickylayout.header.DefaultRefreshHeader;
import net.fenrezo.android.ui.widget.stickylayout.header.RefreshHeader;

/**
 * Description：粘性布局header部分控制器
 * <p>
 * 手指拉动：{@link StickyHeaderController#consumeScroll(int)}
 * 松手{@link StickyHeaderController#onRelease()}
 * 恢复到初始状态：{@link StickyHeaderController#reset()}
 */
public class StickyHeaderController {
    /**
     * Caps one scroll delta to plus or minus 15 before the header scales it, so a fast fling moves
     * the header by at most 15 per event.
     */
    public static final int MAX_STEP = 15;
    public static final int MIN_STEP = -15;

    private StickyNavLayout stickyNavLayout;

    // 手指需要拖到refreshTriggerOffset（baseOffset加上刷新高度）才能触发刷新
    private int baseOffset;
    /**
     * Both stay 0 until initMeasurements fills them, and onRelease and triggerRefresh treat a zero
     * trigger offset as "no refresh possible".
     */
    private int refreshTriggerOffset;

    // 手指下拉偏移量
    private int currentOffset;

    private View contentView;
    private OffsetChangeListener offsetListener;
    private RefreshListener refreshListener;

    private ViewPagerStickyManager callback;
    private RefreshHeader refreshHeader;

    /**
     * 下拉回弹动画
     */
    private ValueAnimator offsetAnimator;

    /**
     * Recomputed from the header in bindViews and bindHeader. onRelease sets it to false, so after
     * one release no pull is accepted until a bind call runs again.
     */
    private boolean canPull;

    /**
     * XRecyclerViews passed to bindViews, each added once; reset() does not clear this list.
     */
    private List<XRecyclerView> recyclerViews = new ArrayList<>();

    static public interface StickyCallback {
    }

    /**
     * 粘性布局偏移量变化监听器
     */
    public interface OffsetChangeListener {
        void onOffsetChanged(int offset);
    }

    /**
     * 刷新监听器
     */
    @Deprecated
    public interface RefreshListener {
        void onRefresh();
    }

    public void attachCallback(ViewPagerStickyManager callback) {
        this.callback = callback;
        this.callback.setListener(this);
    }

    /**
     * XRecyclerView containers get their own pull refresh disabled and are kept for
     * notifyRecyclersRefreshing. A header adapter is only created when none exists, so later calls
     * keep the first header until reset().
     */
    public void bindViews(View container, View header, View contentView) {
        if (container instanceof XRecyclerView) {
            XRecyclerView recycler = (XRecyclerView) container;
            recycler.setPullRefreshEnabled(false);
            if (!recyclerViews.contains(container)) {
                recyclerViews.add(recycler);
            }
        }
        this.contentView = contentView;
        if (refreshHeader == null) {
            if (header instanceof RefreshHeader) {
                // 不管有什么东西进来，只需要header层级是RefreshHeader即可
                refreshHeader = (RefreshHeader) header;
            } else {
                refreshHeader = new DefaultRefreshHeader(header);
            }
        }
        // Cancelling a running bounce-back still fires its onAnimationEnd, which sets the layout
        // state to NONE.
        canPull = refreshHeader == null || refreshHeader.canPull();
        if (canPull && offsetAnimator != null) {
            offsetAnimator.cancel();
            offsetAnimator = null;
        }
    }

    /**
     * 绑定内容区和Header部分
     */
    public void bindHeader(View headerView, View contentView) {
        this.contentView = contentView;
        if (refreshHeader == null) {
            if (headerView instanceof RefreshHeader) {
                // 不管有什么东西进来，只需要header层级是RefreshHeader即可
                refreshHeader = (RefreshHeader) headerView;
            } else {
                refreshHeader = new DefaultRefreshHeader(headerView);
            }
        }
        canPull = refreshHeader.canPull();
        // Unlike bindViews, this measures at once, so contentView must be non-null. A measured
        // height of 0 leaves baseOffset at 0, and measuring repeats on the next pull.
        initMeasurements();
    }

    void setRefreshListener(RefreshListener refreshListener) {
        this.refreshListener = refreshListener;
    }

    public void setOffsetListener(OffsetChangeListener offsetListener) {
        this.offsetListener = offsetListener;
    }

    /**
     * Needs setStickyNavLayout first. A floating header stays open after release and is animated
     * back here; a non-floating one was already sent back by onRelease.
     */
    public void finishRefresh() {
        if (refreshHeader != null) {
            stickyNavLayout.setState(StickyNavLayout.RefreshState.REFRESH_FINISH);
            if (refreshHeader.isFloating()) {
                animateBack();
            }
            refreshHeader.onRefreshComplete();
        }
    }

    public void setStickyNavLayout(StickyNavLayout stickyNavLayout) {
        this.stickyNavLayout = stickyNavLayout;
    }

    int consumeScroll(int scrollY) {
        if (stickyNavLayout == null || stickyNavLayout.getScrollY() != 0) {
            // 只有在顶部的时候下拉才会触发刷新操作
            return 0;
        }
        if (contentView == null
                || refreshHeader == null
                || scrollY == 0
                || !canPull) {
            return 0;
        }
        //是顶部下拉
        stickyNavLayout.setState(StickyNavLayout.RefreshState.PULL_DOWN_TO_REFRESH);
        // Measures again only while baseOffset is 0, for example on the first pull after reset().
        initMeasurements();

        // 限制每次滑动事件回调的最大步长
        if (scrollY > 0) {
            scrollY = Math.min(MAX_STEP, scrollY);
        } else {
            scrollY = Math.max(MIN_STEP, scrollY);
        }

        int consume = refreshHeader.consumeScroll(scrollY);

        currentOffset -= consume;

        if (refreshHeader.getMaxScrollHeight() < 0) {
            // A negative header maximum means no pull cap, so the offset stops at the refresh
            // trigger; the next line keeps it from going below the rest height.
            currentOffset = Math.min(refreshTriggerOffset, currentOffset);
        } else { // 限制滑动的最大距离
            currentOffset = baseOffset + Math.min(currentOffset - baseOffset, refreshHeader.getMaxScrollHeight());
        }
        currentOffset = Math.max(currentOffset, baseOffset);
        notifyOffsetChanged();
        return -consume;
    }

    /**
     * Turns an absolute offset into a delta: a target above currentOffset gives a negative delta,
     * which is a pull, and the per-event cap still applies.
     */
    int setOffset(int offset) {
        return consumeScroll(currentOffset - offset);
    }

    boolean isHeaderPulling() {
        if (refreshHeader != null) {
            return refreshHeader.isPreparing();
        } else {
            return currentOffset != baseOffset;
        }
    }

    private void initMeasurements() {
        if (baseOffset == 0) {
            baseOffset = contentView.getMeasuredHeight();
            refreshTriggerOffset = baseOffset + refreshHeader.getRefreshHeight();
            currentOffset = baseOffset;
        }
    }

    private void notifyOffsetChanged() {
        if (offsetListener != null) {
            // Listeners and the header get the pull distance beyond the rest height, so 0 means
            // fully closed.
            offsetListener.onOffsetChanged(currentOffset - baseOffset);
        }
        if (refreshHeader != null) {
            refreshHeader.setOffset(currentOffset - baseOffset);
        }
    }

    /**
     * 松开手指时，根据当前header高度，自动滑动到合适的高度或者归位到0
     */
    boolean onRelease() {
        // Returns true whenever no refresh starts: pulling is off, nothing is measured yet, or the
        // release is below the trigger. It returns false only after a refresh fired.
        if (!canPull || refreshTriggerOffset == 0 || currentOffset == 0) {
            return true;
        }
        this.canPull = false;
        // A floating header released past the trigger stays open until finishRefresh; in every
        // other case it springs back right away.
        if (currentOffset < refreshTriggerOffset || refreshHeader == null || !refreshHeader.isFloating()) {
            animateBack();
        }
        triggerRefresh();
        return currentOffset < refreshTriggerOffset;
    }

    /**
     * Animates currentOffset from where it is to baseOffset over 200 ms, notifying on every frame;
     * a new bounce cancels the previous one first.
     */
    private void animateBack() {
        if (currentOffset == baseOffset) {
            stickyNavLayout.setState(StickyNavLayout.RefreshState.NONE);
            return;
        }
        if (offsetAnimator != null) {
            offsetAnimator.cancel();
            offsetAnimator = null;
        }
        offsetAnimator = ValueAnimator.ofInt(currentOffset, baseOffset);
        offsetAnimator.setDuration(200);
        offsetAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                currentOffset = (int) animation.getAnimatedValue();
                notifyOffsetChanged();
            }
        });
        offsetAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                offsetAnimator = null;
                stickyNavLayout.setState(StickyNavLayout.RefreshState.NONE);
            }
        });
        offsetAnimator.start();
    }

    /**
     * 触发刷新回调
     */
    private void triggerRefresh() {
        if (refreshTriggerOffset == 0 || currentOffset < refreshTriggerOffset) {
            return;
        }
        // The layout state becomes REFRESHING before any callback runs.
        stickyNavLayout.setState(StickyNavLayout.RefreshState.REFRESHING);
        notifyRecyclersRefreshing();
        if (callback != null) {
            callback.refresh();
        }
        if (refreshListener != null) {
            refreshListener.onRefresh();
        }
        if (refreshHeader != null) {
            refreshHeader.onRefreshStart();
        }
    }

    private void notifyRecyclersRefreshing() {
        if (!CollectionUtils2.isEmpty(recyclerViews)) {
            for (XRecyclerView recycler : recyclerViews) {
                recycler.resetLoadMoreState();
                recycler.setLoadingMoreEnabled(true);
            }
        }
    }

    // 需要header提示头部时返回的高度。
    int getRefreshTipOffset() {
        // Offset at which only the header's tip area shows, measured like currentOffset; 0 when
        // there is no header.
        return refreshHeader == null ? 0 : baseOffset + refreshHeader.getRefreshTipHeight();
    }

    int getBaseOffset() {
        return baseOffset;
    }

    /**
     * Clears the measurements and the header adapter only. Listeners, tracked recycler views,
     * canPull and any running animator stay as they are.
     */
    public void reset() {
        this.contentView = null;
        this.baseOffset = 0;
        this.currentOffset = 0;
        this.refreshTriggerOffset = 0;
        this.refreshHeader = null;
    }
}
