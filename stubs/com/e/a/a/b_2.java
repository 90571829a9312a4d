package com.e.a.a;

import android.view.View;

/**
 * Stand-in for the pinned-section item decoration's OnHeaderClickListener
 * (PinnedSectionItemDecoration, no registry serves it), named as the project names it.
 */
public interface b_2 {
    /**
     * A click on the pinned header: the header's item view, its view id and its adapter position.
     */
    void a(View view, int id, int position);
}
