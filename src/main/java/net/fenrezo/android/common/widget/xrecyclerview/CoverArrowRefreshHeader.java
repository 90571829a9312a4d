/*
 * Variant of the refresh header whose headerView wraps its content and is slid up with a negative
 * top margin, so optional cover and banner views inside it are revealed as the drag grows. The
 * arrow container's own height carries the visible height, sitting coverHeight below the top.
 */
package net.fenrezo.android.common.widget.xrecyclerview;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import net.fenrezo.android.common.tools.ScreenUtils;

/**
 * 和ArrowRefreshHeader的区别在于 通过XML创建时Header高度是40dp(ArrowRefreshHeader header高度是测量高度)，
 * 并可设置覆盖view和banner view
 */

public class CoverArrowRefreshHeader extends ArrowRefreshHeader {

    private View bannerView;
    private View coverView;

    private int coverHeight = ScreenUtils.dpToPx(20f);

    public CoverArrowRefreshHeader(Context context) {
        super(context);
    }

    public CoverArrowRefreshHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Assigned after super, because the parent's init has already stored the measured height.
        this.headerHeight = (ScreenUtils.dpToPx(40f));
    }

    @Override
    public int getVisiableHeight() {
        // headerView wraps its content here, so the arrow container's height is the one that
        // tracks the drag.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) arrowContainer.getLayoutParams();
        return params.height;
    }

    @Override
    public void setVisiableHeight(int height) {
        if (height < 0) {
            height = 0;
        }
        LayoutParams lp = (LayoutParams) headerView.getLayoutParams();
        FrameLayout.LayoutParams lp2 = (FrameLayout.LayoutParams) arrowContainer.getLayoutParams();
        // Worked example with headerHeight 120 and coverHeight 60: height 100 gives deltaHeight
        // -80, so headerView is pulled up 80 pixels and the banner pushed down 80; from 180 upward
        // both margins are 0.
        int deltaHeight = height - headerHeight - coverHeight;
        lp.topMargin = deltaHeight > 0 ? 0 : deltaHeight;
        lp2.height = height;
        lp2.topMargin = coverHeight;
        if (bannerView != null) {
            FrameLayout.LayoutParams lp3 = (FrameLayout.LayoutParams) bannerView.getLayoutParams();
            lp3.topMargin = Math.abs(deltaHeight > 0 ? 0 : deltaHeight);
            bannerView.setLayoutParams(lp3);
        }
        headerView.setLayoutParams(lp);
        arrowContainer.setLayoutParams(lp2);
    }

    public void setCoverHeight(int coverHeight) {
        this.coverHeight = coverHeight;
    }

    @Override
    public boolean isOnTop(RecyclerView rv) {
        return true;
    }

    @Override
    void addHeaderView() {
        addView(headerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setCoverView(View coverView) {
        if (this.coverView != null) {
            headerView.removeView(this.coverView);
            this.coverView = null;
        }
        this.coverView = coverView;
        // Index 0 puts the cover behind the other children of headerView.
        headerView.addView(coverView, 0);
    }

    public void setBannerView(View bannerView, FrameLayout.LayoutParams layoutParams) {
        if (this.bannerView != null) {
            headerView.removeView(this.bannerView);
        }
        this.bannerView = bannerView;
        // Starts below the header and cover; setVisiableHeight resets this margin on each move.
        layoutParams.topMargin = getBannerHeight();
        headerView.addView(bannerView, layoutParams);

    }

    private int getBannerHeight() {
        return headerHeight + coverHeight;
    }
}
