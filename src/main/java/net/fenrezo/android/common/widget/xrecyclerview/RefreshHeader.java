package net.fenrezo.android.common.widget.xrecyclerview;

/**
 * The pull-to-refresh header of {@link XRecyclerView}.
 */
public interface RefreshHeader {
    /**
     * Back to the hidden, idle state.
     */
    void reset();

    /**
     * The finger moved by delta pixels while the list is at its top.
     */
    void onMove(float delta);

    /**
     * The finger left; returns whether the header went into its refreshing state.
     */
    boolean onRelease();
}
