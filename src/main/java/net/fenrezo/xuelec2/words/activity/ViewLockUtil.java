/*
 * Has one static helper. Calling lock replaces any touch listener already set on the pager.
 */
package net.fenrezo.xuelec2.words.activity;

import android.annotation.SuppressLint;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;

/**
 * 锁定 ViewPager：不能手动滑动翻页，只能由代码切换
 */
final class ViewLockUtil {

    private ViewLockUtil() {
    }

    @SuppressLint("ClickableViewAccessibility")
    static void lock(ViewPager viewPager) {
        viewPager.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning true consumes every touch event, so a swipe never reaches the pager,
                // while setCurrentItem still changes pages.
                return true;
            }
        });
    }
}
