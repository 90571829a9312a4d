/*
 * Wraps a plain header view so the controller can drive it. Drag deltas pass through unscaled, and
 * there is no pull cap, so the controller stops at the refresh trigger. The header is never
 * floating, so it always springs back on release. Each offset resizes the wrapped view to its
 * original height plus the pull.
 */
package net.fenrezo.android.ui.widget.stickylayout.header;

import android.view.View;
import android.view.ViewGroup;

import net.fenrezo.android.ui.widget.stickylayout.StickyDefaults;

/**
 * Description：header不是RefreshHeader时使用的默认实现
 */
public class DefaultRefreshHeader implements RefreshHeader {
    private int baseHeight;
    private int currentHeight;
    private View headerView;

    public DefaultRefreshHeader(View headerView) {
        this.headerView = headerView;
        // Read once here, so the view should be measured before wrapping; otherwise the base
        // height is 0.
        this.baseHeight = this.headerView.getMeasuredHeight();
        this.currentHeight = this.baseHeight;
    }

    @Override
    public boolean canPull() {
        return true;
    }

    @Override
    public int consumeScroll(int offsetY) {
        return offsetY;
    }

    @Override
    public void onRefreshComplete() {
    }

    @Override
    public int getMaxScrollHeight() {
        return -1;
    }

    @Override
    public int getRefreshTipHeight() {
        return StickyDefaults.DEFAULT_STICKY_HEIGHT;
    }

    @Override
    public void onRefreshStart() {
    }

    @Override
    public int getRefreshHeight() {
        return StickyDefaults.DEFAULT_STICKY_HEIGHT;
    }

    @Override
    public boolean isFloating() {
        return false;
    }

    @Override
    public void setOffset(int offsetY) {
        ViewGroup.LayoutParams params = headerView.getLayoutParams();
        currentHeight = baseHeight + offsetY;
        params.height = currentHeight;
        headerView.setLayoutParams(params);
    }

    @Override
    public boolean isPreparing() {
        // True whenever the view is taller or shorter than its starting height.
        return currentHeight != baseHeight;
    }
}
