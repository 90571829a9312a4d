package com.scwang.smartrefresh.layout.d;

import com.scwang.smartrefresh.layout.api.RefreshLayout;

/**
 * Stand-in for SmartRefreshLayout 1.x OnRefreshListener (no registry serves it), named as the
 * project names it.
 */
public interface d_2 {
    /**
     * onRefresh.
     */
    void b(RefreshLayout refreshLayout);
}
