/*
 * Contract the sticky header controller uses to scale drags, cap and gate pulls, and signal
 * refresh start and end.
 */
package net.fenrezo.android.ui.widget.stickylayout.header;

/**
 * 刷新Header需求接口
 *
 */
public interface RefreshHeader {
    /**
     * 当前是否可以继续下拉
     *
     * @return true 则可以继续
     */
    boolean canPull();

    /**
     * 刷新开始，回调方法
     */
    void onRefreshStart();

    /**
     * 消费节点滚动距离并且比例缩放后，头部实际移动距离
     **/
    int consumeScroll(int offsetY);

    /**
     * 刷新完成
     */
    void onRefreshComplete();

    /**
     * 可以滑动的最大高度, 小于0不限制
     */
    int getMaxScrollHeight();

    /**
     * Receives the pull distance beyond the rest offset, 0 when closed.
     */
    void setOffset(int offsetY);

    /**
     * 触发刷新高度
     */
    int getRefreshHeight();

    /**
     * 头部需要显示内容时的高度
     */
    int getRefreshTipHeight();

    boolean isFloating();

    boolean isPreparing();
}
