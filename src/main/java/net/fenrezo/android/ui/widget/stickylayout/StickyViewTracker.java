/*
 * Attaches one PullRefreshTouchListener to each tracked XRecyclerView, keyed by the view so the
 * same view is never attached twice. It serves as the listeners' ScrollOffsetProvider by reporting
 * the sticky layout's scrollY. isAtTop tells whether a view is scrolled to its start.
 */
package net.fenrezo.android.ui.widget.stickylayout;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import java.util.HashMap;

import net.fenrezo.android.common.widget.xrecyclerview.XRecyclerView;
import net.fenrezo.android.ui.tools.PullRefreshTouchListener;
import net.fenrezo.android.ui.tools.ScrollOffsetProvider;

public class StickyViewTracker implements ScrollOffsetProvider {
    private HashMap<View, PullRefreshTouchListener> viewTrackers;
    private StickyNavLayout stickyNavLayout;

    public StickyViewTracker(StickyNavLayout stickyNavLayout) {
        viewTrackers = new HashMap<>();
        this.stickyNavLayout = stickyNavLayout;
    }

    public void trackView(View view) {
        if (view instanceof XRecyclerView && !viewTrackers.containsKey(view)) {
            PullRefreshTouchListener tracker = new PullRefreshTouchListener(this, (XRecyclerView) view);
            viewTrackers.put(view, tracker);
            tracker.attach();
        }
    }

    /**
     * Views that are not an XRecyclerView always count as at the top. An XRecyclerView is at the
     * top only with a LinearLayoutManager whose first visible position is the first real item (1
     * when a refresh header occupies 0) and whose top sits at the top padding.
     */
    public static boolean isAtTop(View view) {
        if (view instanceof XRecyclerView) {
            XRecyclerView recycler = (XRecyclerView) view;
            RecyclerView.LayoutManager layoutManager = recycler.getLayoutManager();
            if ((layoutManager instanceof LinearLayoutManager)) {
                LinearLayoutManager manager = (LinearLayoutManager) layoutManager;
                int firstVisible = manager.findFirstVisibleItemPosition();
                if (firstVisible == (recycler.getRefreshHeader() == null ? 0 : 1)
                        && manager.findViewByPosition(firstVisible).getTop() == recycler.getPaddingTop()) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    /**
     * Only empties the map, so a later trackView on the same view creates and attaches a new
     * listener.
     */
    public void clearTrackers() {
        viewTrackers.clear();
    }

    @Override
    public int getScrollOffset() {
        return stickyNavLayout.getScrollY();
    }
}
