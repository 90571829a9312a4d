package com.oushangfeng.pinnedsectionitemdecoration.callback;

import android.view.View;

/**
 * Stand-in for the pinned-section item decoration's OnHeaderClickListener
 * (PinnedSectionItemDecoration, no registry serves it).
 */
public interface OnHeaderClickListener {
    /**
     * A click on the pinned header: the header's item view, its view id and its adapter position.
     */
    void onHeaderClick(View view, int id, int position);
}
