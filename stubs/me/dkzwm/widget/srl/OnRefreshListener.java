package me.dkzwm.widget.srl;

/**
 * Stand-in for SmoothRefreshLayout's refresh listener (no registry serves it).
 */
public interface OnRefreshListener {
    /**
     * true when the header (refresh) was pulled, false when the footer (load more) was.
     */
    void onRefreshBegin(boolean isRefresh);
}
