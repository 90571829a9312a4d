package net.fenrezo.android.common.widget.ui;

import android.support.v7.widget.RecyclerView;
import android.view.ViewParent;

import net.fenrezo.android.common.widget.fling.ScrollStateListener;

/**
 * Shares a list's flings with the nearest {@link ScrollStateListener} above it: while that parent
 * refreshes, flings are dropped; when it does not let the list fling, the fling goes to the
 * parent instead; otherwise the list flings as usual.
 */
public class FlingHelper extends RecyclerView.OnFlingListener {
    private RecyclerView recyclerView;

    public void attachToRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        recyclerView.setOnFlingListener(this);
    }

    @Override
    public boolean onFling(int velocityX, int velocityY) {
        ScrollStateListener parent = findParent();
        if (parent == null) {
            return false;
        }
        if (parent.isRefreshing()) {
            return true;
        }
        if (!parent.canChildFling(velocityY, recyclerView)) {
            parent.onChildFling(velocityY);
            return true;
        }
        return false;
    }

    private ScrollStateListener findParent() {
        ViewParent parent = recyclerView.getParent();
        while (parent != null && !(parent instanceof ScrollStateListener)) {
            parent = parent.getParent();
        }
        return (ScrollStateListener) parent;
    }
}
