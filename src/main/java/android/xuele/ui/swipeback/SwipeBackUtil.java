package android.xuele.ui.swipeback;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;

/**
 * Helpers for {@link SwipeBackLayout}.
 */
public final class SwipeBackUtil {

    private SwipeBackUtil() {
    }

    /**
     * Size of the navigation bar over the window: its height when it sits at the bottom, else its
     * width on the right; 0 when it is hidden.
     */
    public static int getNavigationBarOffset(Activity activity, boolean bottom) {
        View decor = activity.getWindow().getDecorView();
        Rect visible = new Rect();
        decor.getWindowVisibleDisplayFrame(visible);
        int offset = bottom ? decor.getBottom() - visible.bottom : decor.getRight() - visible.right;
        return Math.max(0, offset);
    }
}
