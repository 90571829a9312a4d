/*
 * Wraps a PopupWindow around either a caller-supplied view or a layout inflated from a resource
 * id, with size, gravity and offsets fixed at build time. PopupBuilder gathers the options, and
 * build() constructs the window at once, calling ViewCreatedListener before an optional
 * wrap-height measurement. The same window can be shown three ways: centered and full screen, at
 * the configured gravity, or as a drop-down under the anchor. Each way shows the window only while
 * the context is alive. The window is focusable and outside-touchable and has a background, so a
 * tap outside closes it.
 */
package net.fenrezo.android.common.tools;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.support.annotation.LayoutRes;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import net.fenrezo.android.common.R;


public class CustomPopup {
    private final Context context;
    private final View anchor;
    private final int width;
    private final int height;
    private final int xOffset;
    private final int yOffset;
    private final ViewCreatedListener viewListener;

    /**
     * A non-null customView wins; otherwise layoutRes is inflated.
     */
    private View customView;
    private int layoutRes;
    private int gravity;
    private boolean wrapHeight;
    private PopupWindow.OnDismissListener dismissListener;

    private PopupWindow popup;

    private CustomPopup(Context context, View anchor, View customView, int layoutRes, int gravity,
                        int width, int height, int xOffset, int yOffset, boolean wrapHeight,
                        PopupWindow.OnDismissListener dismissListener, ViewCreatedListener viewListener) {

        this.context = context;
        this.anchor = anchor;
        this.customView = customView;
        this.layoutRes = layoutRes;
        this.gravity = gravity;
        this.width = width;
        this.height = height;
        this.xOffset = xOffset;
        this.yOffset = yOffset;
        this.wrapHeight = wrapHeight;
        this.viewListener = viewListener;
        this.dismissListener = dismissListener;

        popup = createPopup();
    }

    public void showFullscreen() {
        if (popup == null) {
            popup = createPopup();
        }

        // The window object is kept, so this MATCH_PARENT size stays in force for every later
        // show.
        popup.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        popup.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        ViewUtils.setLayoutInScreen(popup, true);
        if (ActivityUtils.isContextAlive(context)) {
            popup.showAtLocation(anchor, Gravity.CENTER, xOffset, yOffset);
        }
    }

    public void showAtGravity() {
        if (popup == null) {
            popup = createPopup();
        }
        // Turns layout-in-screen off again on the shared window, but width and height keep their
        // last values, so after showFullscreen they remain MATCH_PARENT.
        ViewUtils.setLayoutInScreen(popup, false);
        if (ActivityUtils.isContextAlive(context)) {
            popup.showAtLocation(anchor, gravity, xOffset, yOffset);
        }
    }

    public void showAsDropDown() {
        if (popup == null) {
            popup = createPopup();
        }
        if (ActivityUtils.isContextAlive(context)) {
            // Offsets are relative to the anchor's bottom-left corner, as
            // PopupWindow.showAsDropDown defines, and the layout-in-screen flag keeps its last
            // setting.
            popup.showAsDropDown(anchor, xOffset, yOffset);
        }
    }

    public void dismiss() {
        if (popup != null) {
            popup.dismiss();
        }
    }

    private PopupWindow createPopup() {
        // A supplied view is used directly, so it must not already have a parent. A layout is
        // inflated with a null parent, which drops its root layout params. One of the two must be
        // set before build().
        View root = customView == null ? LayoutInflater.from(context).inflate(layoutRes, null) : customView;
        final PopupWindow popupWindow = new PopupWindow(root, width, height, true);
        popupWindow.setAnimationStyle(R.style.xlWindowAlphaAnimation);
        // Outside touches plus a background drawable let a tap outside the content dismiss this
        // focusable window.
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new ColorDrawable());
        if (dismissListener != null) {
            popupWindow.setOnDismissListener(dismissListener);
        }

        // The listener runs before the wrap-height measurement, so views it adds or changes count
        // toward the measured height.
        if (viewListener != null) {
            viewListener.onViewCreated(root, popupWindow);
        }

        // Measuring with UNSPECIFIED both ways gives the content's natural height, which replaces
        // the configured one; a builder height of 600 is ignored when wrapHeight is true.
        if (wrapHeight) {
            root.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            popupWindow.setHeight(root.getMeasuredHeight());
        }

        return popupWindow;
    }

    //
    // Builder
    //
    public static class PopupBuilder {
        private Context context;
        private View anchor;
        private View customView;
        /**
         * Offsets default to 0.
         */
        private int width, height, xOffset, yOffset;
        private int layoutRes;
        private int gravity;
        private boolean wrapHeight;
        private ViewCreatedListener viewListener;
        private PopupWindow.OnDismissListener dismissListener;

        public PopupBuilder(View anchor) {
            // The context comes from the anchor through ViewUtils.getViewContext.
            this(ViewUtils.getViewContext(anchor), anchor);
        }

        public PopupBuilder(Context context, View anchor) {
            this.context = context;
            this.anchor = anchor;
            this.gravity = Gravity.CENTER;
            this.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            this.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        }

        public PopupBuilder setCustomView(View customView) {
            // Setting a view clears layoutRes, and setLayoutRes clears the view, so the last call
            // wins.
            this.customView = customView;
            layoutRes = 0;
            return this;
        }

        public PopupBuilder setLayoutRes(@LayoutRes int layoutRes) {
            this.layoutRes = layoutRes;
            customView = null;
            return this;
        }

        /**
         * 默认值：{@code Gravity.CENTER}
         */
        public PopupBuilder setGravity(int gravity) {
            this.gravity = gravity;
            return this;
        }

        /**
         * 默认值：WRAP_CONTENT
         */
        public PopupBuilder setWidth(int width) {
            this.width = width;
            return this;
        }

        /**
         * 默认值：WRAP_CONTENT
         */
        public PopupBuilder setHeight(int height) {
            this.height = height;
            return this;
        }

        public PopupBuilder setXOffset(int xOffset) {
            this.xOffset = xOffset;
            return this;
        }

        public PopupBuilder setYOffset(int yOffset) {
            this.yOffset = yOffset;
            return this;
        }

        public PopupBuilder setWrapHeight(boolean wrapHeight) {
            this.wrapHeight = wrapHeight;
            return this;
        }

        public PopupBuilder setViewListener(ViewCreatedListener viewListener) {
            this.viewListener = viewListener;
            return this;
        }

        public PopupBuilder setOnDismissListener(PopupWindow.OnDismissListener dismissListener) {
            this.dismissListener = dismissListener;
            return this;
        }

        public CustomPopup build() {
            // Every build() creates a fresh window, but a custom view is the same instance each
            // time.
            return new CustomPopup(context, anchor, customView, layoutRes, gravity, width, height,
                    xOffset, yOffset, wrapHeight, dismissListener, viewListener);
        }
    }

    //
    // Listeners
    //
    public interface ViewCreatedListener {
        /**
         * Called once per window, before it is shown; a handler can keep popupWindow to dismiss it
         * from its own click listeners.
         */
        void onViewCreated(View contentView, PopupWindow popupWindow);
    }
}
