package com.scwang.smartrefresh.layout.api;

/**
 * Stand-in for SmartRefreshLayout 1.x RefreshKernel (no registry serves it): what a header is
 * handed when the layout takes it; the project's header uses none of its members.
 */
public interface RefreshKernel {
}
