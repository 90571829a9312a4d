package net.fenrezo.android.common.widget.fling;

import android.view.View;

/**
 * A scrolling parent that takes part in its child's flings.
 */
public interface ScrollStateListener {
    /**
     * The child flung with this velocity.
     */
    void onChildFling(float velocity);

    /**
     * Whether the child may fling with this velocity now.
     */
    boolean canChildFling(float velocityY, View currentView);

    boolean isRefreshing();
}
