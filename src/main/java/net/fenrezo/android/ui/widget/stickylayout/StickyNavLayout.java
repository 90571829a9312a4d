/*
 * A vertical nested-scrolling parent that first scrolls a header out of view, then leaves the
 * child below to scroll. Scrolling stops at scrollRange, which is the header's height minus
 * stickyHeight. In onNestedPreScroll the layout takes the child's drag until the header is hidden
 * or shown again. Otherwise, in REFRESH_HEADER mode, the drag goes to StickyHeaderController for
 * pull-to-refresh. Flings run on an OverScroller in computeScroll, and once the header is
 * collapsed the remaining velocity passes to a Flingable child. View ids come from setViewIds, or
 * apply at inflation when set beforehand. Refresh state moves forward one step at a time or resets
 * to NONE.
 */
package net.fenrezo.android.ui.widget.stickylayout;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.view.NestedScrollingParent;
import android.support.v4.view.NestedScrollingParentHelper;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.OverScroller;

import net.fenrezo.android.common.widget.LoadingIndicatorView;
import net.fenrezo.android.common.widget.fling.Flingable;
import net.fenrezo.android.common.widget.fling.ScrollStateListener;
import net.fenrezo.android.common.widget.scroll.ScrollChildCallback;
import net.fenrezo.android.common.widget.xrecyclerview.XRecyclerView;
import net.fenrezo.android.ui.widget.stickylayout.layout.StickyCompatLinearLayout;

/**
 * 可实现添加一个View维持在指定位置的功能
 * <p>
 * 只能粘滞一个 view
 */
public class StickyNavLayout extends LinearLayout implements NestedScrollingParent, ScrollChildCallback, ScrollStateListener {

    /**
     * The header's measured height determines scrollRange. In onMeasure its direct-child ancestor
     * is measured with unbounded height.
     */
    private View headerView;
    private View stickyView;
    private View contentView;
    private View tabView;

    /**
     * The last Flingable target seen in onNestedPreFling. computeScroll hands it the leftover
     * fling velocity once the header is collapsed.
     */
    private Flingable scrollable;
    /**
     * True for flings started by onChildFling. computeScroll then follows the scroller without the
     * collapse check or the velocity handoff, while scrollTo still clamps to 0..scrollRange.
     */
    private boolean flingUnbounded;

    /**
     * The maximum scrollY. For example, a 600 px header with a stickyHeight of 90 gives 510.
     */
    private int scrollRange;

    private OverScroller scroller;
    /**
     * Holds the value returned by headerController.consumeScroll. It is subtracted from the next
     * pre-scroll's dy and reset to 0 at the start of each handled pre-scroll.
     */
    private int lastY;
    private int stickyHeight;
    private int touchSlop;

    private StickyScrollListener listener;
    /**
     * True when the latest handled pre-scroll had a negative dy. It sets the sign of
     * flingFromVelocity and lets onChildFling start a fling.
     */
    private boolean isScrollingDown = false;


    //region ViewPager
    private ViewPagerStickyManager refreshController = new ViewPagerStickyManager();

    //刷新状态
    private RefreshState state = RefreshState.NONE;
    //endregion

    public enum RefreshState {
        /**
         * 初始状态
         */
        NONE,
        /**
         * 下拉刷新
         */
        PULL_DOWN_TO_REFRESH,
        /**
         * 正在刷新
         */
        REFRESHING,
        /**
         * 刷新完成·
         */
        REFRESH_FINISH
    }

    /**
     * Chooses what onStartNestedScroll binds: the scrolling target is tracked by StickyViewTracker
     * for RECYCLER_VIEW, bound to the header controller for REFRESH_HEADER, and nothing is bound
     * for NONE.
     */
    public enum RefreshType {
        NONE,
        RECYCLER_VIEW,
        REFRESH_HEADER,
    }

    //region
    //刷新布局的方式
    private RefreshType refreshType;

    /**
     * Its callbacks go to refreshController, so ViewPager sticky checks follow the header's pull
     * and refresh.
     */
    private StickyHeaderController headerController;
    private StickyViewTracker recyclerController;

    //endregion

    //布局Id
    private int headerViewId;
    /**
     * These ids default to 0 until setViewIds assigns them. initViews looks each one up under this
     * layout.
     */
    private int stickyViewId;
    private int contentViewId;
    private int tabViewId;

    /**
     * The constructor starts in REFRESH_HEADER mode, which resets the header controller and gives
     * it this layout.
     */
    public StickyNavLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        setOrientation(VERTICAL);
        scroller = new OverScroller(context);

        headerController = new StickyHeaderController();
        headerController.attachCallback(refreshController);

        recyclerController = new StickyViewTracker(this);

        setRefreshType(RefreshType.REFRESH_HEADER);
    }

    @Override
    public boolean onStartNestedScroll(View child, View target, int nestedScrollAxes) {
        // Only vertical nested scrolls are accepted.
        boolean accept = (getNestedScrollAxes() & nestedScrollAxes) != 0;
        if (accept) {
            // A fling already running is stopped so the new drag takes over from the current
            // position.
            scroller.forceFinished(true);
            //根据不同的RefreshType现实一些内容(切换可滑动的内容布局)
            switch (refreshType) {
                case RECYCLER_VIEW:
                    // The target is rebound on every accepted start, so whichever child is
                    // scrolling now is the one tracked.
                    recyclerController.trackView(target);
                    break;
                case REFRESH_HEADER:
                    //绑定滑动控制器的必要元素
                    headerController.bindViews(target, tabView, headerView);
                    break;
            }
        }
        return accept;
    }

    @Override
    public int getNestedScrollAxes() {
        return View.SCROLL_AXIS_VERTICAL;
    }

    private NestedScrollingParentHelper scrollingParentHelper;

    /**
     * Created on first use by the accept and stop callbacks.
     */
    private NestedScrollingParentHelper getScrollingParentHelper() {
        if (scrollingParentHelper == null) {
            scrollingParentHelper = new NestedScrollingParentHelper(this);
        }
        return scrollingParentHelper;
    }

    @Override
    public void onNestedScrollAccepted(@NonNull View child, @NonNull View target, int axes) {
        getScrollingParentHelper().onNestedScrollAccepted(child, target, axes);
    }

    @Override
    public void onStopNestedScroll(@NonNull View child) {
        // The listener hears the final scrollY before the header controller releases any pull in
        // progress.
        if (listener != null) {
            listener.onScrollStopped(this, getScrollY());
        }
        getScrollingParentHelper().onStopNestedScroll(child);
        headerController.onRelease();
    }

    /**
     * Scroll left unconsumed by the child is ignored, so all coordination happens before the child
     * scrolls.
     */
    @Override
    public void onNestedScroll(@NonNull View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed) {
    }

    @Override
    public void onNestedPreScroll(@NonNull View target, int dx, int dy, @NonNull int[] consumed) {
        // The previous header leftover is removed from the new delta. For example, dy 30 with a
        // lastY of 10 gives 20.
        int dyFixed = dy - lastY;
        // hiddenTop means the content moves up while the header is still partly visible. showTop
        // means the content moves down while the layout is scrolled and the child cannot scroll
        // further up.
        boolean hiddenTop = dyFixed > 0 && getScrollY() < scrollRange;
        boolean showTop = dyFixed < 0 && getScrollY() > 0 && isChildAtTop(target);

        // Only mostly vertical drags, or drags whose horizontal part is within touch slop, are
        // handled. Otherwise nothing is consumed, so horizontal swipes reach the child untouched.
        if (Math.abs(dx) <= Math.abs(dyFixed) || Math.abs(dx) <= touchSlop) {
            isScrollingDown = dyFixed < 0;
            lastY = 0;

            if (listener != null) {
                listener.onPreScroll(this, dyFixed);
            }

            // The layout scrolls itself and reports both dx and dy as consumed, so the child does
            // not move in the same frame. This is skipped while the header is being pulled.
            if ((hiddenTop || showTop) && !headerController.isHeaderPulling()) {
                scrollBy(0, dyFixed);
                consumed[0] = dx;
                consumed[1] = dy;
            } else {
                // When the layout cannot scroll and the child is at its top, the header controller
                // stretches the header. dy counts as consumed only if the controller reports a
                // nonzero leftover.
                if (refreshType == RefreshType.REFRESH_HEADER && isChildAtTop(target)) {
                    lastY = headerController.consumeScroll(dyFixed);
                    if (lastY != 0) {
                        consumed[1] = dy;
                    }
                }
            }
            // Targets that implement StickyCallback never carry a leftover into the next
            // pre-scroll.
            if (target instanceof StickyHeaderController.StickyCallback) {
                lastY = 0;
            }
        }
    }

    // TODO 封装回缩动画
    public void animateBack() {
        // Only in state NONE, this animates the header offset from its base to the refresh-tip
        // offset over 250 ms, then releases the header.
        if (state == net.fenrezo.android.ui.widget.stickylayout.StickyNavLayout.RefreshState.NONE) {
            headerController.bindHeader(tabView, headerView);

            ValueAnimator animator = ValueAnimator.ofInt(headerController.getBaseOffset(), headerController.getRefreshTipOffset());
            animator.setDuration(250);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    int num = (int) animation.getAnimatedValue();
                    headerController.setOffset(num);
                }
            });
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    headerController.onRelease();
                }
            });
            animator.start();
        }
    }

    /**
     * An XRecyclerView uses the tracker's top check. Other views count as at the top when they
     * cannot scroll up.
     */
    public boolean isChildAtTop(View target) {
        if (target instanceof XRecyclerView) {
            return StickyViewTracker.isAtTop(target);
        } else {
            // canScrollVertically(-1) 检查当前View是否可以向上滑动
            return !target.canScrollVertically(-1);
        }
    }

    @Override
    public boolean onNestedPreFling(@NonNull View target, float velocityX, float velocityY) {
        boolean preFling = true;
        // When onRelease returns false, preFling stays true and the fling is swallowed without
        // moving anything.
        if (headerController.onRelease()) {
            // Horizontally dominant flings go to the child.
            if (Math.abs(velocityX) > Math.abs(velocityY)) {
                preFling = false;
            } else {
                if (!headerController.isHeaderPulling()) {
                    // The layout flings only when it is not fully collapsed, and not when it sits
                    // at 0 with a downward fling. Those two cases return false so the child flings
                    // instead.
                    if (getScrollY() < scrollRange && (getScrollY() != 0 || !(velocityY < 0))) {
                        if (target instanceof XRecyclerView && !StickyViewTracker.isAtTop(target)) {
                            preFling = false;
                        } else {
                            if (target instanceof Flingable) {
                                scrollable = (Flingable) target;
                            }

                            flingFromVelocity(velocityY);
                        }
                    } else {
                        preFling = false;
                    }
                }
            }
        }
        return preFling;
    }

    @Override
    public boolean onNestedFling(View target, float velocityX, float velocityY, boolean consumed) {
        return false;
    }


    @Override
    public void onChildFling(float velocity) {
        // This only reacts after a downward drag. The layout is flung toward scrollY 0 with the
        // child's speed, so the header reappears.
        if (isScrollingDown) {
            flingUnbounded = true;
            flingScroll((int) -Math.abs(velocity));
        }
    }

    private void flingFromVelocity(float velocityY) {
        flingUnbounded = false;
        float vel = Math.abs(velocityY);
        // Slow flings get a boost. For example, 600 becomes 2100, 1200 stays 1200, and the sign
        // then follows the last drag direction.
        if (vel < 1000) {
            vel += 1500f;
        }
        vel = isScrollingDown ? -vel : vel;
        flingScroll((int) vel);
    }

    public void flingScroll(int velocityY) {
        // The scroller itself is unbounded. Clamping to 0..scrollRange happens in scrollTo as
        // computeScroll applies each position.
        scroller.fling(0, getScrollY(), 0, velocityY, 0, 0, Integer.MIN_VALUE, Integer.MAX_VALUE);
        invalidate();
    }

    @Override
    public boolean canChildFling(float velocityY, View currentView) {
        // The child may fling only toward the top of its content, and only while the header is
        // fully collapsed.
        if (velocityY >= 0) {
            return false;
        } else {
            return getScrollY() >= scrollRange;
        }
    }

    @Override
    public boolean isRefreshing() {
        return state == RefreshState.REFRESHING;
    }

    @Override
    public void addView(View child, ViewGroup.LayoutParams params) {
        // A LoadingIndicatorView is wrapped in a StickyCompatLinearLayout. The same params are
        // used for both the indicator and the wrapper.
        if (child instanceof LoadingIndicatorView) {
            StickyCompatLinearLayout linearLayout = new StickyCompatLinearLayout(getContext());
            linearLayout.addView(child, params);
            linearLayout.setLayoutParams(child.getLayoutParams());
            super.addView(linearLayout, params);
        } else {
            super.addView(child, params);
        }
    }

    public void setRefreshType(RefreshType refreshType) {
        this.refreshType = refreshType;
        // Every mode resets the header controller. REFRESH_HEADER also hands it this layout and
        // drops recycler trackers, while RECYCLER_VIEW keeps its trackers.
        switch (this.refreshType) {
            case RECYCLER_VIEW:
                headerController.reset();
                break;
            case REFRESH_HEADER:
                headerController.reset();
                headerController.setStickyNavLayout(this);
                recyclerController.clearTrackers();
                break;
            case NONE:
                recyclerController.clearTrackers();
                headerController.reset();
                break;
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Skipped when setViewIds has already found the header before inflation finished.
        if (headerView == null)
            initViews();
    }

    public void initViews() {
        // Any id with no match leaves its field null. The measure and scroll code guard the
        // header, sticky view and content against null.
        headerView = findViewById(headerViewId);
        stickyView = findViewById(stickyViewId);
        contentView = findViewById(contentViewId);
        tabView = findViewById(tabViewId);
        // Rerunning setRefreshType resets the controllers for the newly found views.
        updateScrollRange();

        //当初始化Views 初始化滚动布局的逻辑
        setRefreshType(refreshType);

        //region ViewPager
        //ViewPager 必须存在在contentView中
        if (contentView instanceof ViewPager) {
            // ViewPager sticky checks only work when the content view itself is the ViewPager.
            refreshController.setViewPager((ViewPager) contentView);
        }
        //endregion
    }


    @Deprecated
    public void setOnStickyLayoutRefresh(StickyHeaderController.RefreshListener stickyLayoutRefresh) {
        headerController.setRefreshListener(stickyLayoutRefresh);
    }

    public void setOnStickyStretchHeight(StickyHeaderController.OffsetChangeListener onStickyStretchHeight) {
        headerController.setOffsetListener(onStickyStretchHeight);
    }


    public void setViewIds(int headerViewId, int stickyViewId, int contentViewId, int tabViewId) {
        this.headerViewId = headerViewId;
        this.stickyViewId = stickyViewId;
        this.contentViewId = contentViewId;

        this.tabViewId = tabViewId;
        initViews();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The layout takes the full size from its specs, whatever the children want.
        int w = MeasureSpec.getSize(widthMeasureSpec);
        int h = MeasureSpec.getSize(heightMeasureSpec);

        setMeasuredDimension(w, h);
        measureHeader(widthMeasureSpec);
        measureContent(widthMeasureSpec, heightMeasureSpec);

        // The content height is chosen so that, once the header is scrolled off by scrollRange,
        // the sticky view and content exactly fill the layout. For example, h 1920, stickyHeight
        // 90 and a 120 px sticky view give 1710.
        int contentHeight = h - stickyHeight;
        if (stickyView != null) {
            contentHeight -= stickyView.getMeasuredHeight();
        }
        if (contentView != null) {
            contentView.measure(MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(w), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(contentHeight, MeasureSpec.EXACTLY));
        }
        updateScrollRange();
    }

    private void measureHeader(int widthMeasureSpec) {
        if (headerView != null) {
            View view = headerView;
            //度量headerView所在的直接子View
            while (view.getParent() != this) {
                view = (View) view.getParent();
            }
            // The header is measured through its direct-child ancestor, which gets unbounded
            // height so it may be taller than the layout.
            view.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        }
    }

    private void measureContent(int widthMeasureSpec, int heightMeasureSpec) {
        if (stickyView != null) {
            MarginLayoutParams layoutParams = (MarginLayoutParams) stickyView.getLayoutParams();
            int width = MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.EXACTLY);
            // Used space counts this layout's top, bottom padding and the sticky view's vertical
            // margins, while the width is forced to exactly match the layout.
            int totalLength = getTop() + getPaddingBottom() + layoutParams.topMargin + layoutParams.bottomMargin;
            int height = getChildMeasureSpec(heightMeasureSpec, totalLength, layoutParams.height);
            stickyView.measure(width, height);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateScrollRange();
    }

    private void updateScrollRange() {
        if (headerView != null) {
            // Recomputed after measure and size changes. If the header is not found, the previous
            // range is kept.
            scrollRange = headerView.getMeasuredHeight() - stickyHeight;
        }
    }

    @Deprecated
    public void setStickyBottom(int stickyBottom) {
    }

    @Override
    public void scrollTo(int x, int y) {
        // Every scroll path is clamped to 0..scrollRange. For example, y = -15 becomes 0, and with
        // a range of 510, y = 700 becomes 510.
        if (y < 0) {
            y = 0;
        }
        if (y > scrollRange) {
            y = scrollRange;
        }
        // The listener hears only real position changes.
        if (y != getScrollY()) {
            super.scrollTo(x, y);
            if (listener != null) {
                listener.onScrollChanged(this, getScrollY());
            }
        }
    }

    @Override
    public void scrollBy(int dx, int dy) {
        // View.scrollBy routes through the overridden scrollTo, so the clamp applies here too.
        super.scrollBy(dx, dy);
        if (listener != null) {
            listener.onScrollChanged(this, getScrollY());
        }
    }

    @Override
    public void computeScroll() {
        // This runs once per frame while the scroller is active. Each branch that moves the view
        // posts another invalidate to continue.
        if (scroller.computeScrollOffset()) {
            float absVelocity = scroller.getCurrVelocity();
            // Flings started by onChildFling simply track the scroller.
            if (flingUnbounded) {
                scrollTo(0, scroller.getCurrY());
                postInvalidate();
            } else {
                // Below the collapse point, the layout follows the scroller but never past
                // scrollRange.
                if (getScrollY() < scrollRange) {
                    scrollTo(0, Math.min(scroller.getCurrY(), scrollRange));
                    postInvalidate();
                } else {
                    // Once collapsed, the scroller is stopped and the remaining speed goes to the
                    // child, divided by 1.5. For example, 3000 px/s becomes 2000.
                    if (absVelocity != 0f && scrollable != null) {
                        scroller.forceFinished(true);
                        scrollable.fling(absVelocity / 1.5f);
                    }
                }
            }
        }
    }

    public void setStickyHeight(int stickyHeight) {
        // scrollRange is not recomputed here, so the new height takes effect at the next measure
        // or size change.
        this.stickyHeight = stickyHeight;
    }

    public void setStickyNavLayoutListener(StickyScrollListener listener) {
        this.listener = listener;
    }

    public void cancelScroll() {
        if (headerController != null) {
            // Ends any refresh through the header controller.
            headerController.finishRefresh();
        }
    }

    public abstract static class SimpleStickyScrollListener implements StickyScrollListener {

        private int offset;

        public SimpleStickyScrollListener(int offset) {
            this.offset = offset;
        }

        public SimpleStickyScrollListener() {
        }

        @Override
        public void onScrollChanged(net.fenrezo.android.ui.widget.stickylayout.StickyNavLayout layout, int scrollY) {
            // offset triggers the sticky state early. For example, with a range of 510 and an
            // offset of 50, it fires from scrollY 460. One of the two callbacks runs on every
            // scroll change, not only on transitions.
            if (layout.getStickyPosition() - offset <= scrollY) {
                onStickyReached();
            } else {
                onStickyLeft();
            }
        }

        @Override
        public void onScrollStopped(net.fenrezo.android.ui.widget.stickylayout.StickyNavLayout layout, int scrollY) {
        }

        @Override
        public void onPreScroll(net.fenrezo.android.ui.widget.stickylayout.StickyNavLayout layout, int dy) {
        }

        public abstract void onStickyReached();

        public abstract void onStickyLeft();
    }

    public interface StickyScrollListener {
        void onScrollChanged(net.fenrezo.android.ui.widget.stickylayout.StickyNavLayout layout, int scrollY);

        void onScrollStopped(net.fenrezo.android.ui.widget.stickylayout.StickyNavLayout layout, int scrollY);

        void onPreScroll(net.fenrezo.android.ui.widget.stickylayout.StickyNavLayout layout, int dy);
    }

    //region ViewPager 吸顶检查

    public void addStickyListener(ViewPagerStickyManager.StickyChecker stickChecker) {
        // These checkers are registered with the ViewPager manager, which is told about header
        // refresh through the controller callback.
        refreshController.registerHelper(stickChecker);
    }

    public void removeStickyListener(ViewPagerStickyManager.StickyChecker stickChecker) {
        refreshController.unregisterHelper(stickChecker);
    }

    /**
     * This overload sets the ViewPager manager's scope. It does not change the layout's
     * RefreshType.
     */
    public void setRefreshType(ViewPagerStickyManager.StickyScope refreshType) {
        refreshController.setScope(refreshType);
    }

    //检查全局刷新状态
    public void setCompleteListener(ViewPagerStickyManager.OnAllFinishedListener completeListener) {
        refreshController.setCallback(completeListener);
    }
    //endregion

    //粘滞置顶的位置暴露出来
    public int getStickyPosition() {
        // This is the scrollY at which the sticky view is pinned.
        return scrollRange;
    }

    void setState(RefreshState state) {
        // State only advances one step in declaration order, or resets to NONE. For example, NONE
        // → PULL_DOWN_TO_REFRESH is accepted, NONE → REFRESHING is ignored, and REFRESH_FINISH →
        // NONE is accepted.
        if (this.state != state && (state == RefreshState.NONE || state.ordinal() - this.state.ordinal() == 1))
            this.state = state;
    }
}
