package me.dkzwm.widget.srl;

/**
 * Stand-in for SmoothRefreshLayout's refresh listener (no registry serves it), named as the
 * project names it.
 */
public interface e {
    /**
     * true when the header (refresh) was pulled, false when the footer (load more) was.
     */
    void b(boolean isRefresh);
}
