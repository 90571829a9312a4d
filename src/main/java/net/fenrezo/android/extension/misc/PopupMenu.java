/*
 * Shows an adapter's items in a PopupWindow, built through PopupMenuBuilder. The window is either
 * a dropdown under an anchor view or a full-screen sheet. The window is created once in the
 * constructor and rebuilt by show or showAt only if it is missing. For dropdowns, the window size
 * comes from measuring every item off-screen and then clamping to the anchor and the screen. When
 * clickToDismiss is set, each show wraps the adapter's item click listener so that a selection
 * closes the popup.
 */
package net.fenrezo.android.extension.misc;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.PopupWindow;

import com.chad.library.adapter.base.BaseQuickAdapter;

import net.fenrezo.android.common.tools.ActivityUtils;
import net.fenrezo.android.common.tools.ScreenUtils;
import net.fenrezo.android.common.tools.ViewUtils;
import net.fenrezo.android.extension.R;
import net.fenrezo.android.extension.recycler.BaseRecyclerAdapter;
import net.fenrezo.android.extension.recycler.XLRecyclerView;

public class PopupMenu {

    private final Context context;
    private final View anchorView;
    private final BaseRecyclerAdapter adapter;
    private final int popupWidth;
    private final int popupHeight;
    private final int offsetX;
    private final int offsetY;
    private final PopupPosition position;

    private PopupWindow popupWindow;
    private final boolean clickToDismiss;

    /**
     * Pixel gaps converted from dp once, when the class loads. gapSmall pads the top and bottom
     * and lifts the dropdown, and gapLarge pads the sides.
     */
    private static final int gapSmall = ScreenUtils.dpToPx(8.0F);
    private static final int gapLarge = ScreenUtils.dpToPx(12.0F);

    private PopupMenu(Context context,
                      View anchorView,
                      BaseRecyclerAdapter adapter,
                      boolean clickToDismiss,
                      int popupWidth,
                      int popupHeight,
                      int offsetX,
                      int offsetY,
                      PopupPosition position) {
        this.context = context;
        this.anchorView = anchorView;
        this.adapter = adapter;
        this.clickToDismiss = clickToDismiss;
        this.popupWidth = popupWidth;
        this.popupHeight = popupHeight;
        this.offsetX = offsetX;
        this.offsetY = offsetY;
        this.position = position;

        popupWindow = createWindow();
    }

    private PopupWindow createWindow() {
        // A null position, which is the builder default, also produces a dropdown.
        return PopupPosition.BOTTOM == position ? createBottomWindow() : createDropdownWindow();
    }

    /**
     * Shows nothing when the context is no longer alive. The sheet is centred with the raw
     * offsets, while the dropdown is raised by gapSmall.
     */
    public void show() {
        if (popupWindow == null) {
            popupWindow = createWindow();
        }
        if (ActivityUtils.isContextAlive(context)) {
            bindItemClick();
            if (PopupPosition.BOTTOM == position) {
                popupWindow.showAtLocation(anchorView, Gravity.CENTER, offsetX, offsetY);
            } else {
                popupWindow.showAsDropDown(anchorView, offsetX, offsetY - gapSmall);
            }
        }
    }

    /**
     * The gravity applies to whichever window was already built for the position, with the same
     * gapSmall lift as the dropdown.
     */
    public void showAt(int gravity) {
        if (popupWindow == null) {
            popupWindow = createWindow();
        }
        if (ActivityUtils.isContextAlive(context)) {
            bindItemClick();
            popupWindow.showAtLocation(anchorView, gravity, offsetX, offsetY - gapSmall);
        }
    }

    /**
     * Each show wraps whatever listener is installed at that moment, including a wrapper from an
     * earlier show, so the chain gains one layer per show. dismiss runs before the original
     * listener.
     */
    private void bindItemClick() {
        if (clickToDismiss) {
            final BaseQuickAdapter.OnItemClickListener originalListener = adapter.getOnItemClickListener();
            adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                    dismiss();
                    if (originalListener != null) {
                        originalListener.onItemClick(adapter, view, position);
                    }
                }
            });
        }
    }

    public boolean isShowing() {
        return popupWindow != null && popupWindow.isShowing();
    }

    /**
     * Only hides the window. It is kept, so show can display it again without rebuilding.
     */
    public void dismiss() {
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
    }

    private PopupWindow createDropdownWindow() {
        View popView = LayoutInflater.from(context).inflate(R.layout.ext_pop_menu_rv, null);
        // The window is focusable, and with a background set and outside touches enabled, a tap
        // outside the dropdown dismisses it.
        final PopupWindow window = new PopupWindow(popView, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, true);
        window.setAnimationStyle(R.style.xlWindowAlphaAnimation);
        window.setOutsideTouchable(true);
        window.setBackgroundDrawable(new ColorDrawable());
        sizeWindow(popView, window);
        return window;
    }

    /**
     * For example, items measured at 200px wide with gapLarge 36 give an estimated width of 272.
     * An unspecified width then becomes max(272, anchor width). A popupHeight of 0 becomes the
     * room below the anchor, say 1920 - 1500 = 420. Content of 500 plus 2 × gapSmall 24 is 548,
     * which exceeds 420, so the height is capped at 420.
     */
    private void sizeWindow(View popView, PopupWindow window) {
        final XLRecyclerView rvList = (XLRecyclerView) popView.findViewById(R.id.rv_pop_list);
        rvList.setAdapter(adapter);
        final int[] contentSize = measureContent(adapter);
        final int estimatedWidth = gapLarge * 2 + contentSize[0];
        final Rect screenRect = ViewUtils.getScreenRect(anchorView);
        int height = popupHeight;
        int width = popupWidth;
        if (height == 0) {  // 未指定高度，填充满anchorView下方
            height = ScreenUtils.getScreenHeight() - screenRect.bottom;
        }
        // 设置宽度
        if (width == 0 || width == WindowManager.LayoutParams.WRAP_CONTENT) {  // 宽度未指定
            window.setWidth(Math.max(estimatedWidth, screenRect.width()));  // 填充满anchorView
        } else {  // 已指定宽度
            window.setWidth(Math.max(estimatedWidth, width));
        }
        // 设置高度
        if (height > 0 && height < contentSize[1] + gapSmall * 2) { // 空间不够显示所有popupWindow
            window.setHeight(height);
        } else {  // 空间足够，全部显示出来
            window.setHeight(contentSize[1] + gapSmall * 2);
        }
    }

    /**
     * Lays out every item once with unbounded specs to find the widest item and the summed height.
     * The width is capped at the screen width minus both side gaps.
     */
    private int[] measureContent(RecyclerView.Adapter menuAdapter) {
        int[] result = new int[2];
        int maxWidth = 0;
        int totalHeight = 0;

        int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);

        int itemCount = menuAdapter.getItemCount();
        int type;
        int lastType = 0;
        RecyclerView.ViewHolder vh = null;
        FrameLayout container = null;
        for (int i = 0; i < itemCount; i++) {
            type = menuAdapter.getItemViewType(i);
            // A view holder is reused while consecutive items share a type, and a new one is
            // created when the type changes. The first item always gets one, because vh starts
            // null.
            if (type != lastType) {
                lastType = type;
                vh = null;
            }

            if (container == null) {
                // Serves only as the parent that createViewHolder inflates into. It is never
                // attached to the screen.
                container = new FrameLayout(context);
            }
            if (vh == null) {
                vh = menuAdapter.createViewHolder(container, type);
            }
            menuAdapter.bindViewHolder(vh, i);

            View itemView = vh.itemView;
            itemView.measure(widthMeasureSpec, heightMeasureSpec);
            int itemWidth = itemView.getMeasuredWidth();
            int itemHeight = itemView.getMeasuredHeight();
            maxWidth = itemWidth > maxWidth ? itemWidth : maxWidth;
            totalHeight = totalHeight + itemHeight;
        }

        result[0] = Math.min(maxWidth, ScreenUtils.getScreenWidth() - gapLarge * 2);
        result[1] = totalHeight;

        return result;
    }

    /**
     * Fills the screen. A tap on the root view outside the option list dismisses the sheet, and no
     * content measuring is done.
     */
    private PopupWindow createBottomWindow() {
        View popView = LayoutInflater.from(context).inflate(R.layout.ext_pop_menu_bottom, null);
        final PopupWindow window = new PopupWindow(popView, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT, true);
        window.setAnimationStyle(R.style.xlWindowAlphaAnimation);
        window.setOutsideTouchable(true);
        window.setBackgroundDrawable(new ColorDrawable());
        popView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                window.dismiss();
            }
        });
        bindOptions(popView, window);
        return window;
    }

    private void bindOptions(View popView, PopupWindow window) {
        XLRecyclerView optionContainer = (XLRecyclerView) popView.findViewById(R.id.rv_option_container);
        optionContainer.setAdapter(adapter);
    }

    public enum PopupPosition {
        DROPDOWN,
        BOTTOM
    }

    /**
     * dismissOnSelect defaults to true. A width and height of 0 ask sizeWindow to derive them, and
     * an unset position means a dropdown.
     */
    public static class PopupMenuBuilder {
        private final Context context;
        private final View anchorView;
        private final BaseRecyclerAdapter adapter;
        private boolean dismissOnSelect = true;
        private int width;
        private int height;
        private int offsetX;
        private int offsetY;
        private PopupPosition position;

        public PopupMenuBuilder(Context context, View anchorView, BaseRecyclerAdapter adapter) {
            this.context = context;
            this.anchorView = anchorView;
            this.adapter = adapter;
        }

        /**
         * The context is taken from the anchor, so the anchor must not be null.
         */
        public PopupMenuBuilder(View anchorView, BaseRecyclerAdapter adapter) {
            this(anchorView.getContext(), anchorView, adapter);
        }

        public PopupMenuBuilder setDismissOnSelect(boolean dismissOnSelect) {
            this.dismissOnSelect = dismissOnSelect;
            return this;
        }

        public PopupMenuBuilder setWidth(int width) {
            this.width = width;
            return this;
        }

        public PopupMenuBuilder setHeight(int height) {
            this.height = height;
            return this;
        }

        public PopupMenuBuilder setOffsetX(int offsetX) {
            this.offsetX = offsetX;
            return this;
        }

        public PopupMenuBuilder setOffsetY(int offsetY) {
            this.offsetY = offsetY;
            return this;
        }

        public PopupMenuBuilder setPosition(PopupPosition position) {
            this.position = position;
            return this;
        }

        public PopupMenu build() {
            return new PopupMenu(context,
                    anchorView,
                    adapter,
                    dismissOnSelect,
                    width,
                    height,
                    offsetX,
                    offsetY,
                    position);
        }
    }
}
