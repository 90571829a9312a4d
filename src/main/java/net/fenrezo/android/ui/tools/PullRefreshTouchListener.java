/*
 * Turns pull-to-refresh on an XRecyclerView on or off as the finger moves down, allowing it only
 * when the provider reports a scroll offset of 0.
 */
package net.fenrezo.android.ui.tools;

import android.view.MotionEvent;
import android.view.View;

import net.fenrezo.android.common.widget.xrecyclerview.XRecyclerView;

public class PullRefreshTouchListener implements View.OnTouchListener {

    private float lastTouchY = 0;
    private ScrollOffsetProvider scrollProvider;
    private XRecyclerView recyclerView;

    public PullRefreshTouchListener(ScrollOffsetProvider provider, XRecyclerView rv) {
        scrollProvider = provider;
        recyclerView = rv;
    }

    public void attach() {
        recyclerView.setOnTouchListener(this);
    }

    public void detach() {
        recyclerView.setOnTouchListener(null);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        int action = event.getAction();
        if (action == MotionEvent.ACTION_DOWN) {
            lastTouchY = event.getY();
        }

        if (action == MotionEvent.ACTION_MOVE) {

            // Compares against the previous event, not the press: down at y 300 then a move to 310
            // counts as downward, and upward moves leave the setting unchanged.
            boolean movedDown = event.getY() > lastTouchY;
            lastTouchY = event.getY();

            if (movedDown) {
                recyclerView.setPullRefreshEnabled(scrollProvider.getScrollOffset() == 0);
            }
        }
        // Returning false lets the recycler view handle every event itself.
        return false;
    }

}
