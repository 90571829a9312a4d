package net.fenrezo.android.common.widget.scroll;

import android.view.View;

/**
 * A scrolling parent that a list asks before it starts its own pull. A parent that does not say
 * otherwise is never touched and always lets the child drag, as if there were no parent.
 */
public interface ScrollChildCallback {
    default boolean isTouching() {
        return false;
    }

    default boolean allowChildDrag(float distance, View child) {
        return true;
    }
}
