/*
 * Turns a RecyclerView's vertical scrolling into show and hide events. Each scroll delta is added
 * to a running total, and the listener is told once each time the total crosses the threshold in
 * either direction. attach and detach register this object itself as the scroll listener; the
 * total and the state persist across them.
 */
package net.fenrezo.android.common.tools;

import android.support.v7.widget.RecyclerView;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 辅助Recyclerview上下滑动状态的工具类
 *
 * 滑动一定距离后显示或隐藏
 */

public class BaseRecyclerScrollHelper extends RecyclerView.OnScrollListener {
    public static final int STATE_SHOW = 0;
    public static final int STATE_HIDE = 1;

    @Retention(RetentionPolicy.SOURCE)
    public @interface StateType {
    }

    protected int mThreshold = 0;
    protected ScrollVisibilityListener mListener;
    private RecyclerView mRecyclerView;
    private int mTotalDy;
    /**
     * Starts as shown, so the first event fired can only be onHide.
     */
    private int mState = STATE_SHOW;

    public BaseRecyclerScrollHelper(RecyclerView recyclerView, int threshold) {
        this.mRecyclerView = recyclerView;
        this.mThreshold = threshold;
    }

    public void setListener(ScrollVisibilityListener l) {
        this.mListener = l;
    }

    public void attach() {
        if (mRecyclerView != null) {
            mRecyclerView.addOnScrollListener(this);
        }
    }

    public void detach() {
        if (mRecyclerView != null) {
            mRecyclerView.removeOnScrollListener(this);
        }
    }

    // 滚动回调：累计纵向滑动距离
    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        // Positive dy moves toward later items. The total is never reset, so it tracks the net
        // distance scrolled since creation.
        mTotalDy += dy;
        dispatchVisibility();
    }

    protected void dispatchVisibility() {
        // Without a listener the state is not updated either, so a crossing that happens meanwhile
        // is reported later only if it still holds.
        if (mListener == null) {
            return;
        }

        // The test is inclusive. With threshold 200, deltas of 150 and then 80 reach 230 and fire
        // onHide; a later -50 drops the total to 180 and fires onShow. A threshold of 0 hides on
        // the first callback even when dy is 0.
        if (mTotalDy >= mThreshold) {
            if (mState == STATE_SHOW) {
                mState = STATE_HIDE;
                mListener.onHide();
            }
        } else {
            if (mState == STATE_HIDE) {
                mState = STATE_SHOW;
                mListener.onShow();
            }
        }
    }

    public int getState() {
        return mState;
    }

    /**
     * 滑动越过阈值时的显示/隐藏回调
     */
    public interface ScrollVisibilityListener {
        void onShow();

        void onHide();
    }
}
