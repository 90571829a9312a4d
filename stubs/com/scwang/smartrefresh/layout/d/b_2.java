package com.scwang.smartrefresh.layout.d;

import com.scwang.smartrefresh.layout.api.RefreshLayout;

/**
 * Stand-in for SmartRefreshLayout 1.x OnLoadMoreListener (no registry serves it), named as the
 * project names it.
 */
public interface b_2 {
    /**
     * onLoadMore.
     */
    void a(RefreshLayout refreshLayout);
}
