/*
 * Reports the current scroll offset; PullRefreshTouchListener treats 0 as the top.
 */
package net.fenrezo.android.ui.tools;

import java.io.Serializable;

public interface ScrollOffsetProvider extends Serializable {
    int getScrollOffset();
}
