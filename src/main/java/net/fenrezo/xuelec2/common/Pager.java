/*
 * Tracks list paging state: the page the caller is on, the total page and item counts, and a page
 * size of 15 unless set otherwise. Callers ask nextPage for the page to request, then record the
 * server's answer with setPageInfo or setPageState, and check isLastPage to stop loading more.
 */
package net.fenrezo.xuelec2.common;

import java.io.Serializable;

public class Pager implements Serializable {
    private final static int DEFAULT_PAGE_SIZE = 15;

    private int currentPage = 1;

    private int pageCount;
    private int totalCount;
    private int pageSize = DEFAULT_PAGE_SIZE;

    public Pager() {

    }

    public Pager(int pageSize) {
        this.pageSize = pageSize;
    }

    /**
     * Only computes the number and changes no state; the page becomes current when setPageInfo or
     * setPageState records it.
     */
    public int nextPage(boolean isRefresh) {
        return isRefresh ? 1 : currentPage + 1;
    }

    public void setPageInfo(int currentPage, int totalCount, int pageSize) {
        // The page count is rounded up: totalCount 31 with pageSize 15 gives ceil(2.07) = 3;
        // pageSize must be positive for the division to make sense.
        setPageState(currentPage, (int) Math.ceil(totalCount / (double) pageSize), totalCount, pageSize);
    }

    public void setPageState(int currentPage, int pageCount, int totalCount, int pageSize) {
        this.currentPage = currentPage;
        this.pageCount = pageCount;
        this.totalCount = totalCount;
        this.pageSize = pageSize;
    }

    public int getCurrentPage() {
        return currentPage;
    }

    public int getPageSize() {
        return pageSize;
    }

    public int getPageCount() {
        return pageCount;
    }

    public int getTotalCount() {
        return totalCount;
    }

    /**
     * Before any page info is set, pageCount is 0 and currentPage 1, so this returns true.
     */
    public boolean isLastPage() {
        return currentPage >= pageCount;
    }
}
