/*
 * A ListView with a pull-down header for refresh and a footer for loading more, both reported
 * through a RefreshListener. Touch events flow through handleTouchDown, handleTouchMove and
 * handleTouchUp, which move the header by changing its top padding and step a header state machine
 * from normal to pull, then release, then loading; releasing past the header height calls
 * notifyRefresh. Scroll callbacks record firstVisibleItem, which decides when a pull may begin,
 * and ask for more data when the list comes to rest on its last row. Header and footer states gate
 * each other, so a refresh and a load-more are not started together. Callers end a refresh with
 * animateHeaderHide or hideHeader, and end a load with onLoadFinished, updateFooterState or
 * setNoMoreData.
 */
package net.fenrezo.android.ui.widget.custom;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import net.fenrezo.android.common.tools.NetworkUtils;
import net.fenrezo.android.common.tools.ToastUtils;
import net.fenrezo.android.core.ui.Logger2;
import net.fenrezo.android.ui.R;

/**
 * 列表控件，支持下拉刷新和加载更多，支持滚动监听
 * 需要实现{@link RefreshListener} 刷新和加载更多的监听事件
 * 如果不设置监听刷新 则默认不支持刷新(disablePull())
 */
@Deprecated
@SuppressLint("ShowToast")
public class VPullListView extends ListView implements View.OnClickListener, AbsListView.OnScrollListener {

    /**
     * Multiplier for the preload test in onScrollStateChanged: the listener is told "near bottom"
     * once the last visible index reaches about three screens' worth of rows.
     */
    private static final int PRELOAD_COUNT = 3;     //预加载阈值

    private View headerView;
    private ImageView headerArrowView;
    private TextView headerTipsTextView;
    private ProgressBar headerProgressBar;


    /**
     * Natural header height, measured once in initHeader; a top padding of minus this value hides
     * the header above the list.
     */
    private int headerHeight;

    /**
     * Starts at -1 so that no pull can begin until onScroll has reported the header row (position
     * 0) as the first visible item.
     */
    private int firstVisibleItem = -1;
    /**
     * True from the moment a pull is anchored until the finger lifts; pullStartY is the Y of that
     * anchor point.
     */
    private boolean pullStarted = false;
    private int pullStartY;  // 下拉起点Y
    private int currentY;
    private Animation rotateUpAnimation;
    private Animation rotateDownAnimation;
    private ListViewHeaderState headerState = ListViewHeaderState.LV_NORMAL;
    private ListViewFooterState footerState = ListViewFooterState.LV_NORMAL;
    /**
     * Set when a drag goes back from release to pull, so that setHeaderState plays the arrow's
     * rotate-down animation once; cleared on touch up.
     */
    private boolean arrowNeedsReset = false;
    /**
     * When false, onTouchEvent consumes events without passing them to ListView; it is cleared
     * when a pull shrinks below zero and restored on touch up.
     */
    private boolean allowSuperTouch = true;
    private RefreshListener refreshListener;
    private boolean pullDisabled = false; // disables pull down refresh
    private boolean noMoreData = false;  // has load all data
    /**
     * Captured only at the moment the drag crosses into release state, and used as the start
     * padding when the header settles on release.
     */
    private int releaseOffset = 0;   // listview header current offset y when release

    private View footerView;
    private TextView loadMoreTextView;
    private View loadingLayout;
    private View loadMoreView;
    private TextView loadingTextView;
    private ProgressBar loadingProgressBar;
    /**
     * Last visible row count reported by onScroll, reused by the preload test when scrolling
     * stops.
     */
    private int visibleItemCount; // visible item count

    private ScrollBottomListener scrollListener;
    private HideTitleListener hideTitleListener;

    /**
     * First visible position from the previous onScroll call; comparing against it gives the
     * direction of a fling.
     */
    private int lastFirstVisibleItem;
    /**
     * True only between a fling and the next idle state; a plain touch scroll leaves it unchanged.
     */
    private boolean isScrolling = false;
    private int moveDistance;
    private float lastTouchY;

    // used by onInterceptTouchEvent to let horizontal drags through
    private int downX;
    private int downY;
    private int moveX;
    private int moveY;
    private int deltaX;
    private int deltaY;

    /**
     * Stored after initView runs; it is read later for network checks, toasts and the pull
     * threshold dimension.
     */
    private Context context;

    /**
     * Both constructors build the header and footer, remove the cache colour hint and turn off
     * over-scroll; the version check guards setOverScrollMode, which exists from API 9.
     */
    public VPullListView(Context context) {
        super(context, null);
        initView(context);

        this.context = context;
        setCacheColorHint(0);

        if (Build.VERSION.SDK_INT >= 9) {
            setOverScrollMode(View.OVER_SCROLL_NEVER);
        }
    }

    public VPullListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);

        this.context = context;
        setCacheColorHint(0);

        if (Build.VERSION.SDK_INT >= 9) {
            setOverScrollMode(View.OVER_SCROLL_NEVER);
        }
    }

    public void setHideTitleListener(HideTitleListener listener) {
        this.hideTitleListener = listener;
    }

    public void setOnRefreshListener(RefreshListener listener) {
        this.refreshListener = listener;
    }

    public void setOnSorllListener(ScrollBottomListener sorllListener) {
        this.scrollListener = sorllListener;
    }

    public void disablePull() {
        pullDisabled = true;
    }

    public void enablePull() {
        pullDisabled = false;
    }

    /**
     * The flag outlives later footer updates: onLoadFinished, hideHeader and the header hide
     * animation all force LV_OVER while it is set.
     */
    public void setNoMoreData() {
        noMoreData = true;
        setFooterState(ListViewFooterState.LV_OVER);
    }

    /**
     * Clears the flag and reopens the footer to LV_NORMAL, which is the only state that allows
     * load-more.
     */
    public void clearNoMoreData() {
        noMoreData = false;
        setFooterState(ListViewFooterState.LV_NORMAL);
    }

    /**
     * Changes only the footer state, not noMoreData, so a later onLoadFinished can still force
     * LV_OVER.
     */
    public void updateFooterState(boolean hasMore) {
        if (hasMore) {
            setFooterState(ListViewFooterState.LV_NORMAL);
        } else {
            setFooterState(ListViewFooterState.LV_OVER);
        }
    }

    /**
     * Initialize ListView Footer and Header
     */
    private void initView(Context context) {
        // The header is added before the footer. The footer starts in LV_OVER, so no load-more
        // runs until the footer is moved to LV_NORMAL, for example by clearNoMoreData,
        // updateFooterState(true), onLoadFinished(false) or hideHeader.
        initHeader(context);
        initFooter(context);

        setOnScrollListener(this);
        updateFooterState(false);
    }

    private void initHeader(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        headerView = inflater.inflate(R.layout.view_pulllist_header, null);
        headerArrowView = (ImageView) headerView
                .findViewById(R.id.head_arrowImageView);
        headerTipsTextView = (TextView) headerView.findViewById(R.id.head_tipsTextView);

        headerArrowView.setMinimumWidth(60);

        headerProgressBar = (ProgressBar) headerView
                .findViewById(R.id.head_progressBar);

        // The header is measured before it is attached so that its height is known; the negative
        // top padding then pushes it fully out of view.
        measureView(headerView);
        headerHeight = headerView.getMeasuredHeight();
        // Passing false marks the header row as not selectable.
        addHeaderView(headerView, null, false);
        headerView.setPadding(0, -1 * headerHeight, 0, 0);

        initAnimations();
    }


    private void initFooter(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        footerView = inflater.inflate(R.layout.view_pulllist_footer, null);
        loadMoreView = footerView.findViewById(R.id.load_more_view);
        loadMoreTextView = (TextView) footerView.findViewById(R.id.load_more_tv);
        loadingLayout = footerView.findViewById(R.id.loading_layout);
        loadingTextView = (TextView) footerView.findViewById(R.id.loading_text);
        loadingProgressBar = (ProgressBar) footerView.findViewById(R.id.loading_progressbar);

        // Taps on this view go to onClick, which starts a load-more under the same gate as
        // loadMore.
        loadMoreView.setOnClickListener(this);

        addFooterView(footerView, null, false);
    }

    /**
     * add animations for ListView Header
     */
    private void initAnimations() {
        // The arrow flips from pointing down to pointing up (0 to -180 degrees about its centre)
        // and back, in 250 ms each; fillAfter keeps the final rotation after the animation ends.
        rotateUpAnimation = new RotateAnimation(0.0f, -180.0f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
                0.5f);
        rotateUpAnimation.setInterpolator(new LinearInterpolator());
        rotateUpAnimation.setDuration(250);
        rotateUpAnimation.setFillAfter(true);

        rotateDownAnimation = new RotateAnimation(-180.0f, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
                0.5f);
        rotateDownAnimation.setInterpolator(new LinearInterpolator());
        rotateDownAnimation.setDuration(250);
        rotateDownAnimation.setFillAfter(true);
    }

    /**
     * Width comes from getChildMeasureSpec with a parent spec of 0 and no padding. A positive
     * fixed height is measured exactly; any other height is measured unspecified, so the result is
     * the view's natural content height.
     */
    private void measureView(View child) {
        ViewGroup.LayoutParams p = child.getLayoutParams();
        if (p == null) {
            p = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        }

        int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0 + 0, p.width);
        int lpHeight = p.height;
        int childHeightSpec;
        if (lpHeight > 0) {
            childHeightSpec = MeasureSpec.makeMeasureSpec(lpHeight,
                    MeasureSpec.EXACTLY);
        } else {
            childHeightSpec = MeasureSpec.makeMeasureSpec(0,
                    MeasureSpec.UNSPECIFIED);
        }
        child.measure(childWidthSpec, childHeightSpec);
    }

    private void setLastTouchY(float lastTouchY) {
        this.lastTouchY = lastTouchY;
    }

    /**
     * Records the down point; on each move, if the horizontal distance from it is larger than the
     * vertical one, the list does not intercept and the gesture stays with the child. For example,
     * a down at (100,200) and a move to (160,220) give dx 60 > dy 20, so it returns false. In all
     * other cases ListView decides.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = (int) event.getX();
                downY = (int) event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                moveX = (int) event.getX();
                moveY = (int) event.getY();

                deltaX = Math.abs(moveX - downX);
                deltaY = Math.abs(moveY - downY);

                if (deltaX > deltaY) {  //当左右滑动的距离大于上下拉动的时候
                    return false;   //处理完成之后不再往下传递事件
                }
                break;
            default:
                break;
        }
        return super.onInterceptTouchEvent(event);
    }

    //Pulldown refresh 下拉刷新
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Without a RefreshListener, the first touch disables pulling and sets noMoreData; both
        // stay set until enablePull or clearNoMoreData is called. While a load-more is running the
        // pull logic is skipped. Otherwise the pull handlers run first, and the event then reaches
        // ListView unless allowSuperTouch is false.
        if (refreshListener == null) {
            // 如果不给实现（刷新）事件则不需要下拉刷新  默认禁用
            pullDisabled = true;
            this.noMoreData = true;
        }

        boolean touchHandled;
        float eventY = event.getY(); // get current touch y
        int action = event.getAction();
        int actionMask = action & MotionEvent.ACTION_MASK;

        if (pullDisabled) {
            touchHandled = super.onTouchEvent(event);
        } else if (footerState == ListViewFooterState.LV_LOADING) {
            // do not deal current touch
            touchHandled = super.onTouchEvent(event);
        } else {
            switch (actionMask) {
                case MotionEvent.ACTION_DOWN:
                    handleTouchDown(event);
                    setLastTouchY(eventY);
                    break;
                case MotionEvent.ACTION_MOVE:
                    handleTouchMove(event);
                    // Y change since the previous event, positive when the finger moves down: a
                    // last Y of 300 and a current Y of 320 give 20.
                    moveDistance = (int) (eventY - lastTouchY);
                    setLastTouchY(eventY);
                    break;
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    // A cancelled gesture is handled like a lift, so a cancel while in release
                    // state also starts a refresh.
                    handleTouchUp(event);
                    break;
            }
            if (allowSuperTouch) {
                touchHandled = super.onTouchEvent(event);
            } else {
                touchHandled = true;
            }
        }
        return touchHandled;
    }

    /**
     * when touch down 下拉滑动
     */
    void handleTouchDown(MotionEvent event) {
        // A pull may be anchored only while the header row, position 0, is the first visible item.
        if (!pullStarted && firstVisibleItem == 0) {
            pullStartY = (int) event.getY(); // get start Y
            pullStarted = true;
        }
    }

    /**
     *  when touch move
     */
    void handleTouchMove(MotionEvent event) {
        // The pull can also be anchored during a move, which covers a drag that began lower and
        // reached the top of the list mid-gesture.
        currentY = (int) event.getY();

        // 根据实时滑动距离 处理相应的视图 下拉更新
        if (!pullStarted && firstVisibleItem == 0) {
            pullStartY = (int) event.getY();
            pullStarted = true;
        }

        if (pullStarted && headerState != ListViewHeaderState.LV_LOADING) {
            // 偏移距离（偏移量）
            int offset = (currentY - pullStartY) / 3;
            if (offset >= (int) (context.getResources().getDimension(R.dimen.listview_offset_y))) {
                switch (headerState) {
                    // 普通状态
                    case LV_NORMAL:
                        if (offset > 0) {
                            headerView.setVisibility(View.VISIBLE);
                            // A top padding of offset - headerHeight reveals the header bit by
                            // bit. With a height of 150 and an offset of 100 the padding is -50;
                            // at offset 150 the header is fully shown; beyond that a gap opens
                            // above it.
                            headerView.setPadding(0, offset - headerHeight, 0, 0);
                            setHeaderState(ListViewHeaderState.LV_PULL_REFRESH);
                        } else {
                            setHeaderState(ListViewHeaderState.LV_NORMAL);
                        }
                        break;

                    case LV_PULL_REFRESH:
                        headerView.setPadding(0, offset - headerHeight, 0, 0);
                        if (offset < 0) {
                            allowSuperTouch = false;
                            setHeaderState(ListViewHeaderState.LV_NORMAL);
                        } else if (offset > headerHeight) {
                            // Records the overshoot at the crossing move: an offset of 180 with a
                            // height of 150 stores 30. Later moves in release state do not update
                            // it.
                            releaseOffset = offset - headerHeight;
                            setHeaderState(ListViewHeaderState.LV_RELEASE_REFRESH);
                        }
                        break;
                    case LV_RELEASE_REFRESH:
                        headerView.setPadding(0, offset - headerHeight, 0, 0);
                        // Dragging back within the header height returns to pull state and sets
                        // arrowNeedsReset, so the arrow rotates back down.
                        if (offset >= 0 && offset <= headerHeight) {
                            arrowNeedsReset = true;
                            setHeaderState(ListViewHeaderState.LV_PULL_REFRESH);
                        } else if (offset < 0) {
                            setHeaderState(ListViewHeaderState.LV_NORMAL);
                        }
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * when touch up
     */
    public void handleTouchUp(MotionEvent event) {
        // Per-gesture flags are reset on every lift, even when the header is loading.
        pullStarted = false;
        allowSuperTouch = true;
        arrowNeedsReset = false;
        if (headerState != ListViewHeaderState.LV_LOADING) {
            switch (headerState) {
                case LV_NORMAL:
                    break;
                case LV_PULL_REFRESH:
                    // Released before reaching release state: the header snaps hidden with no
                    // refresh.
                    headerView.setPadding(0, -1 * headerHeight, 0, 0);
                    setHeaderState(ListViewHeaderState.LV_NORMAL);
                    break;
                case LV_RELEASE_REFRESH:
                    if (!noMoreData) {
                        // The field is assigned directly, without changing any views; it is never
                        // LV_LOADING here, so the footer check in notifyRefresh passes.
                        footerState = ListViewFooterState.LV_NORMAL;
                    } else {
                        footerState = ListViewFooterState.LV_OVER;
                    }
                    // The header animates from the recorded overshoot to padding 0, so it settles
                    // fully shown. resetState is false, so the states stay as they are, and
                    // notifyRefresh then calls onRefresh.
                    animateHeaderPadding(releaseOffset, 0, false);
                    releaseOffset = 0;
                    setHeaderState(ListViewHeaderState.LV_LOADING);
                    notifyRefresh();
                    break;
                default:
                    break;
            }
        }
    }


    /**
     * change head view state (including head arrow,loading,hint text)
     */
    private void setHeaderState(ListViewHeaderState state) {
        // Views are updated first and the state field is stored last. LV_NORMAL only resets the
        // arrow image and text; the progress bar and arrow visibility are set again when the next
        // pull enters LV_PULL_REFRESH.
        switch (state) {
            case LV_NORMAL:
                headerArrowView.clearAnimation();
                headerArrowView.setImageResource(R.drawable.ic_pulltorefresh_arrow);
                headerTipsTextView.setText(R.string.pull_to_refresh_pull_label);
                break;
            case LV_PULL_REFRESH:
                headerProgressBar.setVisibility(View.GONE);
                headerArrowView.setVisibility(View.VISIBLE);
                headerArrowView.clearAnimation();
                if (arrowNeedsReset) {
                    arrowNeedsReset = false;
                    headerArrowView.clearAnimation();
                    headerArrowView.startAnimation(rotateDownAnimation);
                }
                headerTipsTextView.setText(R.string.pull_to_refresh_pull_label);
                break;
            case LV_RELEASE_REFRESH:
                headerProgressBar.setVisibility(View.GONE);
                headerArrowView.setVisibility(View.VISIBLE);
                headerArrowView.clearAnimation();
                headerArrowView.startAnimation(rotateUpAnimation);
                headerTipsTextView.setText(R.string.pull_to_refresh_release_label);
                break;
            case LV_LOADING:
                headerProgressBar.setVisibility(View.VISIBLE);
                headerArrowView.clearAnimation();
                headerArrowView.setVisibility(View.GONE);
                headerView.setVisibility(View.VISIBLE);
                headerTipsTextView.setText(R.string.pull_to_refresh_refreshing_label);
                break;
            case LV_LOCING:
                headerProgressBar.setVisibility(View.VISIBLE);
                headerArrowView.clearAnimation();
                headerArrowView.setVisibility(View.GONE);
                break;
            default:
                return;
        }
        this.headerState = state;
        Logger2.debug("", "loadingMoreState--2-->" + footerState);
    }

    // 显示头部并触发刷新
    public void refresh() {
        // A programmatic refresh needs a network connection. It reveals the header at padding 0
        // and then goes through the same gate as a pull; LV_LOADING in setHeaderState also makes
        // the header visible again after hideHeader.
        if (!NetworkUtils.isNetworkAvailable(context)) {
            ToastUtils.showToast(context, "请检查网络连接~");
            return;
        }

        headerView.setPadding(0, 0, 0, 0);

        notifyRefresh();
    }

    private void notifyRefresh() {
        // A refresh starts only with a listener set and no load-more in progress; the header moves
        // to LV_LOADING before onRefresh is called.
        if (refreshListener != null && footerState != ListViewFooterState.LV_LOADING) {
            setHeaderState(ListViewHeaderState.LV_LOADING);
            refreshListener.onRefresh();
        }
    }

    /**
     * 关闭header
     */
    public void animateHeaderHide() {
        // Always animates from padding 0 to fully hidden over 200 ms, whatever the current
        // padding. On the last frame the header returns to LV_NORMAL and the footer to LV_NORMAL
        // or LV_OVER, depending on noMoreData.
        animateHeaderPadding(0, -1 * headerHeight, true);
    }

    /**
     * Animate the top padding of the Header View from one value to another
     */
    private void animateHeaderPadding(final int from, final int to, final boolean resetState) {
        // Each frame sets the header's top padding to the animated value. The reset runs on the
        // frame whose value equals the target: for 0 to -150, that is the frame that reaches -150.
        ValueAnimator valueAnimator = ValueAnimator.ofInt(from, to);
        valueAnimator.setDuration(200);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                Integer value = (Integer) animation.getAnimatedValue();
                Logger2.error("", "animatedValue----->" + value);
                headerView.setPadding(0, value, 0, 0);
                // recover ListView when done
                if (value == to && resetState) {
                    setHeaderState(ListViewHeaderState.LV_NORMAL);

                    //数据未加载全
                    if (!noMoreData) {
                        setFooterState(ListViewFooterState.LV_NORMAL);
                    } else {
                        setFooterState(ListViewFooterState.LV_OVER);
                    }
                }
            }
        });
        valueAnimator.start();
    }

    /**
     * The immediate form of animateHeaderHide: it hides the header by padding and by visibility,
     * then restores the header and footer states.
     */
    public void hideHeader() {
        headerView.setPadding(0, -1 * headerHeight, 0, 0);
        headerView.setVisibility(View.GONE);
        setHeaderState(ListViewHeaderState.LV_NORMAL);

        if (!noMoreData) { // 数据未加载全
            setFooterState(ListViewFooterState.LV_NORMAL);
        } else {            // 数据已加全
            setFooterState(ListViewFooterState.LV_OVER);
        }
    }

    /**
     * noMoreData takes priority and forces LV_OVER; otherwise isOver decides, with true giving
     * LV_OVER and false giving LV_NORMAL. The noMoreData flag itself is not changed.
     */
    public void onLoadFinished(boolean isOver) {
        // if get all data done, will set "there is no more data"
        if (noMoreData) {
            setFooterState(ListViewFooterState.LV_OVER);
        } else {
            if (!isOver) {
                setFooterState(ListViewFooterState.LV_NORMAL);
            } else {
                setFooterState(ListViewFooterState.LV_OVER);
            }
        }
    }

    /**
     * The whole footer is shown only in LV_LOADING; in LV_NORMAL and LV_OVER it is GONE, so those
     * two differ mainly in the stored state, which gates load-more (LV_NORMAL only).
     */
    private void setFooterState(ListViewFooterState state) {
        switch (state) {
            case LV_NORMAL:
                footerView.setVisibility(View.GONE);
                loadMoreView.setVisibility(View.GONE);
                loadingLayout.setVisibility(View.GONE);
                loadMoreTextView.setVisibility(View.GONE);
                break;
            case LV_LOADING:
                footerView.setVisibility(View.VISIBLE);
                loadMoreView.setVisibility(View.VISIBLE);
                loadingLayout.setVisibility(View.VISIBLE);
                loadMoreTextView.setVisibility(View.GONE);
                loadMoreView.setVisibility(View.VISIBLE);
                loadingTextView.setVisibility(View.VISIBLE);
                loadingProgressBar.setVisibility(View.VISIBLE);
                break;
            case LV_OVER:
                footerView.setVisibility(View.GONE);
                loadingLayout.setVisibility(View.GONE);
                loadingLayout.setVisibility(View.GONE);
                loadMoreView.setVisibility(View.VISIBLE);
                loadMoreTextView.setVisibility(View.GONE);
                break;
            default:
                break;
        }
        this.footerState = state;
    }

    /**
     * load more when neither refreshing nor loading
     */
    public void loadMore() {
        // Without a network connection it shows a toast and resets the footer through
        // onLoadFinished(false). With a connection it starts a load only when the listener is set
        // and both header and footer are in LV_NORMAL.
        if (NetworkUtils.isNetworkAvailable(context)) {
            if (refreshListener != null && footerState == ListViewFooterState.LV_NORMAL
                    && headerState == ListViewHeaderState.LV_NORMAL) {
                setFooterState(ListViewFooterState.LV_LOADING);
                refreshListener.onLoadMore();
            }
        } else {
            ToastUtils.showToast(context, "请检查网络连接~");
            // update footer state
            onLoadFinished(false);
        }
    }

    /**
     * after scroll done,judge whether to load more
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

        // On idle, reaching the last position (the count includes the header and footer rows)
        // triggers the same gated load-more as loadMore; with only the header and footer present
        // this happens at once.
        if (scrollState == SCROLL_STATE_IDLE) {
            if (view.getLastVisiblePosition() == (view.getCount() - 1)) { // scroll bottom
                // check net work
                if (NetworkUtils.isNetworkAvailable(context)) {
                    // when header and footer are normally state
                    if (refreshListener != null && footerState == ListViewFooterState.LV_NORMAL
                            && headerState == ListViewHeaderState.LV_NORMAL) {
                        //设置底部为正在加载状态
                        setFooterState(ListViewFooterState.LV_LOADING);
                        refreshListener.onLoadMore();
                    }
                } else {
                    ToastUtils.showToast(context, "请检查网络连接~");
                    // update footer state
                    onLoadFinished(false);
                }
            }

            if (scrollListener != null) {
                // Uses firstVisibleItem from onScroll. For example, with 8 visible rows the
                // threshold is 8 * 3 - 1 = 23, so a first visible index of 15 gives 23 and reports
                // true.
                if (firstVisibleItem + visibleItemCount >= visibleItemCount * PRELOAD_COUNT - 1) {
                    scrollListener.onScrollBottom(true);
                } else {
                    scrollListener.onScrollBottom(false);
                }
            }

            isScrolling = false;

        } else if (scrollState == SCROLL_STATE_FLING) {
            isScrolling = true;
        }
    }

    /**
     * Stores the positions that touch handling and the idle checks use. During a fling, moving to
     * a higher first position calls onHide and moving to a lower one calls onShow. Outside a
     * fling, a child count of at least 1.5 times getCount() marks loading as finished, with no
     * more data.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
        this.firstVisibleItem = firstVisibleItem;

        this.visibleItemCount = visibleItemCount;

        if (isScrolling) {
            if (firstVisibleItem > lastFirstVisibleItem && hideTitleListener != null) {
                hideTitleListener.onHide();
            }
            if (firstVisibleItem < lastFirstVisibleItem && hideTitleListener != null) {
                hideTitleListener.onShow();
            }
        } else {
            // 子视图足够多时，标记为加载完成
            double threshold = getCount() * 1.5;

            if (getChildCount() >= threshold) {
                onLoadFinished(true);
            }
        }

        // Updated after the comparison, so the next callback compares against this position.
        if (firstVisibleItem != lastFirstVisibleItem) {
            lastFirstVisibleItem = firstVisibleItem;
        }

    }

    /**
     * Tapping the footer's load-more view uses the same listener and state gate as loadMore, but
     * with no network check.
     */
    @Override
    public void onClick(View v) {

        if (refreshListener != null && footerState == ListViewFooterState.LV_NORMAL
                && headerState == ListViewHeaderState.LV_NORMAL) {
            setFooterState(ListViewFooterState.LV_LOADING);
            refreshListener.onLoadMore();
        }

    }

    /**
     * LV_LOADING blocks pull tracking and load-more until animateHeaderHide or hideHeader returns
     * the header to LV_NORMAL.
     */
    private enum ListViewHeaderState {
        LV_NORMAL, //正常
        LV_PULL_REFRESH, //下拉中
        LV_RELEASE_REFRESH, //松开刷新
        LV_LOADING, //正在刷新
        LV_LOCING //锁定状态
    }

    /**
     * LV_NORMAL means idle with more data available, LV_LOADING means a load is running, and
     * LV_OVER means nothing more to load; only LV_NORMAL allows a new load.
     */
    private enum ListViewFooterState {
        LV_NORMAL,
        LV_LOADING,
        LV_OVER
    }


    /**
     * 修复listview的位置
     */
    public void resetStackFromBottom() {
        // Forcing the value to true first means the final setStackFromBottom(false) always changes
        // the value rather than repeating it; the list always ends up stacked from the top.
        if (!isStackFromBottom()) {
            setStackFromBottom(true);
        }
        setStackFromBottom(false);
    }

    /**
     * listview滚动底部
     */
    public interface ScrollBottomListener {
        /**
         * Called on every idle scroll state with the result of the PRELOAD_COUNT test.
         */
        void onScrollBottom(boolean isBottom);
    }

    /**
     * onRefresh comes from a released pull or from refresh(), and onLoadMore from the footer tap,
     * loadMore or an idle at the bottom. The header stays loading until animateHeaderHide or
     * hideHeader runs, and the footer stays loading until a footer update such as onLoadFinished.
     */
    public interface RefreshListener {

        void onRefresh();

        void onLoadMore();
    }

    /**
     * Receives fling direction from onScroll: onHide when the first visible position moves
     * forward, onShow when it moves back.
     */
    public interface HideTitleListener {
        void onHide();

        void onShow();
    }
}
