/*
 * Reports the soft keyboard showing and hiding by watching the height of the window's visible
 * frame on every global layout of the activity's content view. The first nonzero height is kept as
 * the height with no keyboard. On each later change, a shorter frame is reported as a shown
 * keyboard whose height is the difference. The original height, a taller frame, or a difference
 * equal to the status bar height is reported as hidden with height 0.
 */
package net.fenrezo.android.ui.tools;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;

import net.fenrezo.android.common.tools.StatusBarUtil;

public class SoftKeyboardListener implements ViewTreeObserver.OnGlobalLayoutListener {
    private static final String TAG = "ListenerHandler";

    private View contentView;             //Activity的最顶级View
    private int originalHeight;            //原始contentview的高度
    private int lastHeight;                //最后一次获取到的contentView的高度
    private OnKeyboardChangeListener listener;
    private Rect visibleFrame = new Rect();

    /**
     * A null activity leaves nothing registered; changes that arrive before setListener are not
     * reported.
     */
    public SoftKeyboardListener(Activity activity) {
        if (activity == null) {
            Log.i(TAG, "contextObj is null");
            return;
        }
        contentView = findContentView(activity);
        if (contentView != null) {
            registerLayoutListener();
        }
    }

    public void setListener(OnKeyboardChangeListener listener) {
        this.listener = listener;
    }

    //获取Activity的最顶级View
    private View findContentView(Activity contextObj) {
        return contextObj.findViewById(android.R.id.content);
    }

    private void registerLayoutListener() {
        contentView.getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    @Override
    public void onGlobalLayout() {
        contentView.getWindowVisibleDisplayFrame(visibleFrame);
        int currHeight = visibleFrame.height();
        if (currHeight == 0) {
            Log.i(TAG, "currHeight is 0");
            // Skipped so the baseline is never taken from a frame with no height.
            return;
        }
        boolean hasChange = false;
        if (lastHeight == 0) {
            lastHeight = currHeight;
            // If the keyboard is already open at the first layout, that shorter height becomes the
            // baseline.
            originalHeight = currHeight;
        } else {
            if (lastHeight != currHeight) {
                hasChange = true;
                lastHeight = currHeight;
            } else {
                hasChange = false;
            }
        }
        if (hasChange) {
            boolean isKeyboardShown;
            int softKeyHeight;
            if (originalHeight == currHeight) {
                isKeyboardShown = false;
                softKeyHeight = 0;
            } else {
                isKeyboardShown = true;
                // Example: a baseline of 1920 and a current height of 1100 report shown with 820;
                // going back to 1920 reports hidden with 0.
                softKeyHeight = originalHeight - currHeight;
            }

            // A shrink equal to the status bar height, such as 63 when the bar is 63, is reported
            // as hidden.
            if (softKeyHeight < 0 || softKeyHeight == StatusBarUtil.getStatusBarHeight()) {
                isKeyboardShown = false;
                softKeyHeight = 0;
            }

            if (listener != null) {
                listener.onKeyboardChanged(isKeyboardShown, softKeyHeight);
            }
        }
    }

    //释放资源
    public void unregisterLayoutListener() {
        // removeOnGlobalLayoutListener exists only from API 16.
        if (contentView != null && Build.VERSION.SDK_INT >= 16) {
            contentView.getViewTreeObserver()
                    .removeOnGlobalLayoutListener(this);
        }
    }

    //回调接口
    public interface OnKeyboardChangeListener {
        void onKeyboardChanged(boolean isShow, int keyboardHeight);
    }

}
