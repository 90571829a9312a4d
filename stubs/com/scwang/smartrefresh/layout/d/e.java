package com.scwang.smartrefresh.layout.d;

/**
 * Stand-in for SmartRefreshLayout 1.x OnRefreshLoadMoreListener (no registry serves it), named as
 * the project names it.
 */
public interface e extends d_2, b_2 {
}
