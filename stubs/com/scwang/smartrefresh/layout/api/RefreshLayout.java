package com.scwang.smartrefresh.layout.api;

/**
 * Stand-in for SmartRefreshLayout 1.x RefreshLayout (no registry serves it): the layout as its
 * listeners and headers see it.
 */
public interface RefreshLayout {
    boolean isRefreshing();

    RefreshLayout finishRefresh();

    RefreshLayout finishLoadMore();
}
