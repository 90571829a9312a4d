/*
 * Shows a list of TitledValue items as a menu in one of two styles chosen by Position: a drop-down
 * list sized to its measured content, or a window-filling sheet of stacked text options separated
 * by gray dividers. PopupMenuBuilder collects the items, size, offsets and listener, and build()
 * creates the window at once through createPopup. Picking an item reports its value and label to
 * ItemSelectListener and then dismisses the window. show() centers a sheet, or drops the list
 * under the anchor shifted up by VERTICAL_OFFSET; nothing is shown once the context is no longer
 * alive.
 */
package net.fenrezo.android.common.tools;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import net.fenrezo.android.common.R;
import net.fenrezo.android.common.component.TitledValue;

import java.util.List;

public class PopupMenu {
    /**
     * 8 dp, used to raise the drop-down and, doubled, as padding added to the measured list
     * height.
     */
    private static final int VERTICAL_OFFSET = ScreenUtils.dpToPx(8.0F);
    /**
     * 12 dp, added on each side of the widest item and kept free on each side when the width is
     * capped to the screen.
     */
    private static final int HORIZONTAL_PADDING = ScreenUtils.dpToPx(12.0F);

    private final Context context;
    private final View anchor;

    /**
     * Stored as given, not copied; both styles read it, and clicks index into it by list position.
     */
    private final List<TitledValue> items;
    private final int width;
    private final int height;
    private final int xOffset;
    private final int yOffset;
    private final ItemSelectListener itemListener;
    private final Position position;

    private PopupWindow popup;

    private PopupMenu(Context context, View anchor, List<TitledValue> items,
                      int width, int height, int xOffset, int yOffset, ItemSelectListener itemListener,
                      Position position) {

        this.context = context;
        this.anchor = anchor;
        this.items = items;
        this.width = width;
        this.height = height;
        this.xOffset = xOffset;
        this.yOffset = yOffset;
        this.itemListener = itemListener;
        this.position = position;

        popup = createPopup();
    }

    private PopupWindow createPopup() {
        // Any position other than BOTTOM, null included, gets the drop-down.
        return Position.BOTTOM == position ? createBottomSheet() : createDropdown();
    }

    public void show() {
        if (popup == null) {
            popup = createPopup();
        }

        if (ActivityUtils.isContextAlive(context)) {
            if (Position.BOTTOM == position) {
                popup.showAtLocation(anchor, Gravity.CENTER, xOffset, yOffset);
            } else {
                // With yOffset 0, the list appears VERTICAL_OFFSET higher than a plain drop-down
                // would.
                popup.showAsDropDown(anchor, xOffset, yOffset - VERTICAL_OFFSET);
            }
        }
    }

    public void showAtGravity(int gravity) {
        if (popup == null) {
            popup = createPopup();
        }
        if (ActivityUtils.isContextAlive(context)) {
            // Uses showAtLocation for either style, with the same VERTICAL_OFFSET subtraction;
            // gravity is relative to the anchor's window.
            popup.showAtLocation(anchor, gravity, xOffset, yOffset - VERTICAL_OFFSET);
        }
    }

    public boolean isShowing() {
        // False before the first show and after dismiss.
        return popup != null && popup.isShowing();
    }

    public void dismiss() {
        if (popup != null) {
            popup.dismiss();
        }
    }


    private PopupWindow createDropdown() {
        // The WRAP_CONTENT sizes are replaced later by populateDropdownList from measured values.
        View root = LayoutInflater.from(context).inflate(R.layout.pop_menu_list, null);
        final PopupWindow popupWindow = new PopupWindow(root, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setAnimationStyle(R.style.xlWindowAlphaAnimation);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new ColorDrawable());

        populateDropdownList(root, popupWindow);

        return popupWindow;
    }

    private void populateDropdownList(View root, final PopupWindow popupWindow) {
        ListView lvMenu = (ListView) root.findViewById(R.id.lv_pop_menu_list);
        // getView reuses convertView when one is offered, binds the label, and shows the red-point
        // view only for checked items.
        ArrayAdapter<TitledValue> adapter = new ArrayAdapter<TitledValue>(context, R.layout.pop_menu_list_item, items) {
            @Override
            @NonNull
            public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
                if (convertView == null) {
                    convertView = LayoutInflater.from(getContext()).inflate(R.layout.pop_menu_list_item, null);
                }

                TextView tvLabel = (TextView) convertView.findViewById(R.id.tv_item_pop_menu);
                tvLabel.setText(getItem(position).getLabel());

                convertView.findViewById(R.id.view_red_point).setVisibility(getItem(position).isChecked() ? View.VISIBLE : View.GONE);

                return convertView;
            }
        };

        lvMenu.setAdapter(adapter);
        lvMenu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (itemListener != null) {
                    // The clicked position indexes into items, the same list that backs the
                    // adapter.
                    TitledValue item = items.get(position);
                    itemListener.onItemSelected(item.getValue(), item.getLabel());
                }
                popupWindow.dismiss();
            }
        });

        int[] dimensions = measureContent(adapter);
        // For example, a widest item of 200 px and a HORIZONTAL_PADDING of 36 px give 272 px.
        int listWidth = dimensions[0] + HORIZONTAL_PADDING * 2;

        // 0 (the builder default) and WRAP_CONTENT both mean fit the content. Any other width acts
        // as a minimum: with the example above, 150 gives 272, 400 gives 400, and MATCH_PARENT
        // (-1) gives 272.
        if (width == 0 || width == ViewGroup.LayoutParams.WRAP_CONTENT) {
            popupWindow.setWidth(listWidth);
        } else {
            popupWindow.setWidth(Math.max(listWidth, width));
        }

        // A positive height is used only when it is below the padded content height, so it acts as
        // a cap. With content 500 and VERTICAL_OFFSET 24, the padded height is 548: a height of
        // 300 gives 300, and 0 or 700 gives 548.
        if (height > 0 && height < dimensions[1] + VERTICAL_OFFSET * 2) {
            popupWindow.setHeight(height);
        } else {
            popupWindow.setHeight(dimensions[1] + VERTICAL_OFFSET * 2);
        }
    }

    /**
     * Returns {width, height}: the widest item, capped at the screen width minus both paddings,
     * and the sum of all item heights, each measured unconstrained. One throwaway FrameLayout is
     * the parent for every getView call.
     */
    private int[] measureContent(ListAdapter adapter) {
        int[] dimensions = new int[2];

        int maxWidth = 0;
        int totalHeight = 0;
        View itemView = null;
        int type = 0;
        int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        FrameLayout frameLayout = null;
        int count = adapter.getCount();
        for (int i = 0; i < count; ++i) {
            int positionType = adapter.getItemViewType(i);
            // A view of one type cannot be reused for another, so the reused view is dropped when
            // the type changes.
            if (positionType != type) {
                type = positionType;
                itemView = null;
            }

            if (frameLayout == null) {
                frameLayout = new FrameLayout(context);
            }

            itemView = adapter.getView(i, itemView, frameLayout);
            itemView.measure(widthMeasureSpec, heightMeasureSpec);

            int itemWidth = itemView.getMeasuredWidth();
            int itemHeight = itemView.getMeasuredHeight();

            maxWidth = itemWidth > maxWidth ? itemWidth : maxWidth;
            totalHeight += itemHeight;
        }

        // This cap keeps listWidth at or below the screen width once the padding is added back.
        dimensions[0] = Math.min(maxWidth, ScreenUtils.getScreenWidth() - HORIZONTAL_PADDING * 2);
        dimensions[1] = totalHeight;

        return dimensions;
    }

    private PopupWindow createBottomSheet() {
        View root = LayoutInflater.from(context).inflate(R.layout.pop_menu_bottom, null);
        final PopupWindow popupWindow = new PopupWindow(root, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, true);
        popupWindow.setAnimationStyle(R.style.xlWindowAlphaAnimation);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new ColorDrawable());

        // A tap that reaches the root, outside any option, closes the sheet without notifying the
        // listener.
        root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });

        populateBottomOptions(root, popupWindow);

        return popupWindow;
    }

    private void populateBottomOptions(View root, final PopupWindow popupWindow) {
        LinearLayout llContainer = (LinearLayout) root.findViewById(R.id.ll_option_container);
        int count = items.size();
        for (int i = 0; i < count; ++i) {
            final TitledValue item = items.get(i);
            // Inflated with the container as parent but not attached, so the item's XML layout
            // params are kept for addView.
            TextView tvLabel = (TextView) LayoutInflater.from(context).inflate(R.layout.pop_menu_bottom_item, llContainer, false);
            tvLabel.setText(item.getLabel());
            tvLabel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemListener != null) {
                        itemListener.onItemSelected(item.getValue(), item.getLabel());
                    }
                    popupWindow.dismiss();
                }
            });
            llContainer.addView(tvLabel);

            // Dividers go only between options: n items produce n - 1 one-pixel gray lines, and
            // one item or an empty list produces none.
            if (i != count - 1) {
                View divider = new View(context, null);
                divider.setBackgroundColor(Color.GRAY);
                llContainer.addView(divider, ViewGroup.LayoutParams.MATCH_PARENT, 1);
            }
        }
    }


    //
    // Builder
    //
    public static class PopupMenuBuilder {
        private Context context;
        private View anchor;
        private List<TitledValue> items;
        /**
         * All four default to 0, which the width and height rules treat as fit to content.
         */
        private int width, height, xOffset, yOffset;
        private ItemSelectListener itemListener;
        private Position position;

        public PopupMenuBuilder(Context context, View anchor) {
            this.context = context;
            this.anchor = anchor;
            // The style defaults to the drop-down.
            this.position = Position.DROPDOWN;
        }

        public PopupMenuBuilder setItems(List<TitledValue> items) {
            this.items = items;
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

        public PopupMenuBuilder setXOffset(int xOffset) {
            this.xOffset = xOffset;
            return this;
        }

        public PopupMenuBuilder setYOffset(int yOffset) {
            this.yOffset = yOffset;
            return this;
        }

        public PopupMenuBuilder setItemListener(ItemSelectListener itemListener) {
            this.itemListener = itemListener;
            return this;
        }

        public PopupMenuBuilder setPosition(Position position) {
            this.position = position;
            return this;
        }

        public PopupMenu build() {
            return new PopupMenu(context, anchor, items, width, height, xOffset, yOffset, itemListener, position);
        }
    }


    //
    // Listeners
    //
    public interface ItemSelectListener {
        /**
         * Receives the chosen item's value and label just before the window is dismissed.
         */
        void onItemSelected(String value, String label);
    }


    //
    // Enums
    //
    public enum Position {
        DROPDOWN, BOTTOM
    }


}
