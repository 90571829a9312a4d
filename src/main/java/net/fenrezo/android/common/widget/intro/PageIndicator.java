package net.fenrezo.android.common.widget.intro;

/**
 * Shows which page of a pager is on screen.
 */
public interface PageIndicator {
    void setCurrentPage(int page);
}
