/*
 * Changes the height of an activity's first content child as the window's visible frame grows and
 * shrinks, so content stays above the soft keyboard. install creates one instance, which registers
 * a global layout listener. The first layout pass captures the starting height. Each pass after
 * that calls possiblyResizeContent, which compares the visible frame with the root view height and
 * either shrinks the layout params or restores the captured height. When
 * StatusBarUtil.supportsTranslucent() is false, the constructor returns without registering
 * anything.
 */
package net.fenrezo.android.extension.component;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import net.fenrezo.android.common.tools.StatusBarUtil;

/**
 * 沉浸式状态栏下，根据可见区域的变化调整内容高度以适配软键盘。
 */
public class LayoutResizer {

    private View contentView;
    private int statusBarHeight;

    private FrameLayout.LayoutParams contentParams;
    private int originalHeight;
    /**
     * Lets only the first layout pass capture originalHeight, the height restored when no keyboard
     * is assumed.
     */
    private boolean firstRun = true;

    /**
     * Starts at 0, so the first layout pass always runs the resize check.
     */
    private int lastVisibleHeight;

    public static void install(Activity activity) {
        new LayoutResizer(activity);
    }

    private LayoutResizer(Activity activity) {
        if (!StatusBarUtil.supportsTranslucent()) {
            return;
        }
        statusBarHeight = StatusBarUtil.getStatusBarHeight();
        contentView = ((FrameLayout) activity.findViewById(android.R.id.content)).getChildAt(0);
        contentView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (firstRun) {
                    originalHeight = contentView.getHeight();
                    firstRun = false;
                }
                possiblyResizeContent();
            }
        });
        // Read after the listener is registered, which works because onGlobalLayout only runs on a
        // later layout pass.
        contentParams = (FrameLayout.LayoutParams) contentView.getLayoutParams();
    }


    private void possiblyResizeContent() {
        int visibleHeight = computeUsableHeight();
        // 只要可见高度有变化就修改一遍
        if (visibleHeight != lastVisibleHeight) {
            // 根布局高度
            int usableHeightSansKeyboard = contentView.getRootView().getHeight();
            // 假定键盘高度
            int heightDifference = usableHeightSansKeyboard - visibleHeight;
            if (heightDifference > (usableHeightSansKeyboard / 4)) {
                // 只要存在四分之一的假定键盘高度，就假定键盘弹出了
                // 调整内容控件高度，减去估算出来的键盘高度
                contentParams.height = usableHeightSansKeyboard - heightDifference + statusBarHeight;
            } else {
                // 取消调整，恢复高度
                contentParams.height = originalHeight;
            }
            // The relayout fires another global layout; updating lastVisibleHeight keeps that pass
            // from resizing again.
            contentView.requestLayout();
            lastVisibleHeight = visibleHeight;
        }
    }

    private int computeUsableHeight() {
        Rect r = new Rect();
        contentView.getWindowVisibleDisplayFrame(r);
        return (r.bottom - r.top);
    }
}
