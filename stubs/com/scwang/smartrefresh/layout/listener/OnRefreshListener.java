package com.scwang.smartrefresh.layout.listener;

import com.scwang.smartrefresh.layout.api.RefreshLayout;

/**
 * Stand-in for SmartRefreshLayout 1.x OnRefreshListener (no registry serves it).
 */
public interface OnRefreshListener {
    void onRefresh(RefreshLayout refreshLayout);
}
