/*
 * ViewPager with two independent touch switches. noScroll blocks paging gestures while page
 * content still gets touches, and allEnable set to false swallows every touch before it reaches
 * the pager or its children.
 */
package net.fenrezo.android.ui.widget.custom;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 可关闭滑动的 ViewPager：noScroll 时不能左右滑动翻页；allEnable 为 false 时整页（含子 View）都不响应触摸
 */
public class NoScrollViewPager extends ViewPager {

    private boolean noScroll;
    private boolean allEnable = true;

    public NoScrollViewPager(Context context) {
        super(context);
    }

    public NoScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setNoScroll(boolean noScroll) {
        this.noScroll = noScroll;
    }

    public void setAllEnable(boolean allEnable) {
        this.allEnable = allEnable;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Returning false without dispatching means neither the pager nor any child sees the
        // event.
        return allEnable && super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Never intercepting leaves child views their touches, and with onTouchEvent also
        // refusing, swipes cannot turn pages.
        return !noScroll && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return !noScroll && super.onTouchEvent(ev);
    }
}
