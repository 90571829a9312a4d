/*
 * Lays out a row of equal-width tabs inside a FrameLayout, each tab inflated with an icon and a
 * text and placed by its left margin. setTabs clears any old tabs, works out the total width,
 * divides it by the tab count and hands each item to addTabView, which adds the view and records a
 * TabEntry keyed by the item id. A click goes through onClick, handleClick, selectTab and
 * selectEntry. selectEntry sets the view's selected state, which drives the text ColorStateList
 * and the icon StateListDrawable, tracks selectedIndex and reports to the TabCallback. A second
 * click on the already selected tab within a second is reported as a reselection.
 */
package net.fenrezo.android.ui.widget.custom;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.fenrezo.android.common.redpoint.RedPointImageView;
import net.fenrezo.android.common.tools.CollectionUtils2;
import net.fenrezo.android.common.tools.ScreenUtils;
import net.fenrezo.android.common.tools.ViewUtils;
import net.fenrezo.android.core.image.ImageTools;
import net.fenrezo.android.ui.R;

/**
 * 等分宽度的 tabLayout，配置图标和文字
 */

public class IconTextTableLayout extends FrameLayout implements View.OnClickListener {

    /**
     * Window in milliseconds: a click on the selected tab counts as a reselection only if the
     * previous click on it came less than this long before.
     */
    private static final int DOUBLE_CLICK_INTERVAL = 1000;

    /**
     * Index of the selected tab, or -1 when none is selected; clearTabs resets it.
     */
    private int selectedIndex = -1;

    /**
     * Icon size in pixels, 32dp unless set by attributes.
     */
    private int imageWidth, imageHeight;
    private int textSize;
    /**
     * When true, tabs show centered text only and the icon is gone.
     */
    private boolean hideImage;
    /**
     * Top padding handed to each icon's red point, fixed at 2dp.
     */
    private int pointTopPadding;
    /**
     * Built in initAttributes: the selected color applies under state_selected, the normal color
     * otherwise.
     */
    private ColorStateList textColors;

    /**
     * Tab entries keyed by TabItem id. A duplicate id replaces the earlier entry in the map, while
     * the earlier view stays added.
     */
    private Map<String, TabEntry> tabs;
    /**
     * Total width shared by all tabs; once nonzero it is kept and is not recomputed by later
     * setTabs calls.
     */
    private int tabWidth = 0;

    private TabCallback tabCallback;

    /**
     * Set by a single click on the selected tab; a second click within DOUBLE_CLICK_INTERVAL then
     * counts as a reselection.
     */
    private boolean clickPending;
    private long lastClickTime = 0L;

    public IconTextTableLayout(Context context) {
        this(context, null);
    }

    public IconTextTableLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public IconTextTableLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(context, attrs);
    }

    /**
     * With no attrs, hideImage stays false and the selected color keeps the literal default, while
     * the normal color falls back to Grey_800.
     */
    private void initAttributes(Context context, AttributeSet attrs) {
        int selectedColor = 0xFFFF5722, normalColor;
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.IconTextTabLayout);
            imageWidth = (int) a.getDimension(R.styleable.IconTextTabLayout_imageWidth, ScreenUtils.dpToPx(32));
            imageHeight = (int) a.getDimension(R.styleable.IconTextTabLayout_imageHeight, ScreenUtils.dpToPx(32));
            textSize = (int) a.getDimension(R.styleable.IconTextTabLayout_textSize, ScreenUtils.spToPx(11));
            hideImage = a.getBoolean(R.styleable.IconTextTabLayout_hideImage, false);

            normalColor = a.getColor(R.styleable.IconTextTabLayout_itNormalColor, getResources().getColor(R.color.Grey_800));
            selectedColor = a.getColor(R.styleable.IconTextTabLayout_itSelectedColor, selectedColor);
            a.recycle();
        } else {
            imageWidth = ScreenUtils.dpToPx(32);
            imageHeight = ScreenUtils.dpToPx(32);
            textSize = ScreenUtils.spToPx(11);
            normalColor = getResources().getColor(R.color.Grey_800);
        }

        // ColorStateList uses the first state set that matches, so the empty catch-all set has to
        // come after state_selected.
        int[][] stateSet = {{android.R.attr.state_selected}, {}};
        int[] colors = {selectedColor,
                        normalColor
        };

        textColors = new ColorStateList(stateSet, colors);

        pointTopPadding = ScreenUtils.dpToPx(2);
    }

    /**
     * A null or empty list leaves the layout cleared. Each call rebuilds every view and entry, and
     * it drops the current selection.
     */
    public void setTabs(List<TabItem> data) {
        clearTabs();
        if (data == null || data.isEmpty()) {
            return;
        }

        // Before layout getWidth() can be 0, so the screen width minus padding is used instead.
        // For example, a 1080px screen with no padding and 4 tabs gives 270px per tab.
        if (tabWidth == 0) {//实时测量可能宽度为0,待优化
            tabWidth = getWidth() > 0 ? getWidth() - getPaddingLeft() - getPaddingRight() : 0;
            if (tabWidth == 0) {
                tabWidth = ScreenUtils.getScreenWidth() - getPaddingLeft() - getPaddingRight();
            }
        }

        int len = data.size();

        if (tabs == null) {
            // A capacity of len with load factor 1 gives a resize threshold of at least len, so
            // adding the tabs does not rehash.
            tabs = new HashMap<>(len, 1);
        }

        // Integer division drops the remainder: 1080 / 7 gives 154px per tab, leaving 2px unused
        // on the right.
        int tabWidth = this.tabWidth / len;
        LayoutInflater inflater = LayoutInflater.from(getContext());
        for (int i = 0; i < len; i++) {
            addTabView(i, tabWidth, data.get(i), inflater);
        }
    }

    /**
     * Tab i sits at left margin i * tabWidth. Views are added in index order, so child index
     * equals tab index, which selectChild and setChildSelected rely on.
     */
    protected void addTabView(int i, int tabWidth, @NonNull TabItem tab, LayoutInflater inflater) {
        View view = inflater.inflate(R.layout.item_icon_text_tab_view, this, false);
        LayoutParams lp = new LayoutParams(tabWidth, ViewGroup.LayoutParams.MATCH_PARENT);
        lp.leftMargin = i * tabWidth;
        // handleClick reads this String tag back to find the tab entry.
        view.setTag(tab.id);
        addView(view, lp);

        TextView tv = (TextView) view.findViewById(R.id.tv_iconTextTab_text);
        RedPointImageView iconView = (RedPointImageView) view.findViewById(R.id.iv_iconTextTab_icon);
        // Copies the tab root's selected state down, so the text color and the icon state list
        // follow selection.
        tv.setDuplicateParentStateEnabled(true);
        iconView.setDuplicateParentStateEnabled(true);

        tv.setTextColor(textColors);
        tv.setText(tab.title);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

        if (hideImage) {//只显示文字
            iconView.setVisibility(GONE);
            // Uses the text's parent from the inflated layout as a LinearLayout, to center the
            // text when no icon is shown.
            LinearLayout parent = (LinearLayout) tv.getParent();
            parent.setGravity(Gravity.CENTER);
            parent.setPadding(getPaddingLeft(), 0, getPaddingRight(), 0);
        } else {
            iconView.setLayoutParams(new LinearLayout.LayoutParams(imageWidth, imageHeight));
            iconView.setPointTopPadding(pointTopPadding);
            iconView.setRedNodeTypes(tab.getLabels());
            BitmapDrawable selectedIcon = null;

            Drawable icon = null;
            // An iconRes of -1 means no icon, as set by the TabItem(id) constructor.
            if (tab.iconRes != -1) {
                icon = getResources().getDrawable(tab.iconRes);
            }
            // Bitmap icons show the original when selected and a grayscale copy in every other
            // state. The selected state is added before the empty one because the first match
            // wins.
            if (icon instanceof BitmapDrawable) {
                selectedIcon = (BitmapDrawable) icon;
                Bitmap bitmap = selectedIcon.getBitmap();
                bitmap = ImageTools.toGrayscale(bitmap);
                BitmapDrawable pressIcon = new BitmapDrawable(getResources(), bitmap);
                StateListDrawable out = new StateListDrawable();
                out.addState(new int[]{android.R.attr.state_selected}, selectedIcon);
                out.addState(new int[]{}, pressIcon);
                iconView.setImageDrawable(out);
            } else {
                iconView.setImageResource(tab.iconRes);
                iconView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            }
        }

        ViewUtils.setBackgroundCompat(view, R.drawable.selector_transparent_gray);

        // Every tab root routes its clicks to this layout's onClick.
        view.setOnClickListener(this);
        TabEntry et = new TabEntry(i, tab, view);
        tabs.put(tab.id, et);
    }

    /**
     * Only acts when entries exist. It also clears the double-click state so that a click from old
     * tabs cannot pair with one on new tabs.
     */
    private void clearTabs() {
        if (tabs != null && tabs.size() > 0) {
            removeAllViews();
            tabs.clear();
            selectedIndex = -1;
            lastClickTime = 0L;
            clickPending = false;
        }
    }

    public int getTabCount() {
        return tabs == null ? 0 : tabs.size();
    }

    public void setTabCallback(TabCallback tabCallback) {
        this.tabCallback = tabCallback;
    }

    /**
     * Returns null when there are no tabs or the id is unknown.
     */
    public TabItem getTab(String identifier) {
        if (CollectionUtils2.isEmpty(tabs)) {
            return null;
        }
        TabEntry entry = tabs.get(identifier);
        return entry == null ? null : entry.item;
    }

    /**
     * Forces the red point on a tab's icon on or off; does nothing for an unknown id or when no
     * tabs exist.
     */
    public void setShowRedPoint(String identifier, boolean isShow) {
        if (CollectionUtils2.isEmpty(tabs)) return;
        TabEntry entry = tabs.get(identifier);
        if (entry == null) return;

        View view = entry.view;
        if (view == null) return;

        RedPointImageView imageView = (RedPointImageView) view.findViewById(R.id.iv_iconTextTab_icon);
        if (imageView != null) {
            imageView.setForceShowPoint(isShow);
        }
    }

    @Override
    public void onClick(View v) {
        handleClick(v);
    }

    /**
     * Only views carrying a String tag, which tab roots get in addTabView, are handled. The result
     * is whether a tab entry was found and processed.
     */
    private boolean handleClick(View v) {
        if (v != null && v.getTag() instanceof String) {
            String tag = (String) v.getTag();
            return selectTab(tag);
        }
        return false;
    }

    /**
     * Child index equals tab index. An out-of-range index gives a null child, and the call then
     * returns false.
     */
    public boolean selectChild(int i) {
        View childAt = getChildAt(i);
        return handleClick(childAt);
    }

    /**
     * Returns false when no tabs exist or the id matches none.
     */
    public boolean selectTab(String identify) {
        return !CollectionUtils2.isEmpty(tabs) && selectEntry(tabs.get(identify));
    }

    /**
     * Returns true for any non-null entry. The first selection and a change of tab notify
     * onTabSelected, while a click on the current tab only feeds double-click detection.
     */
    private boolean selectEntry(TabEntry entry) {
        boolean selected = false;
        if (entry != null) {
            int index = entry.index;
            if (selectedIndex < 0) {
                setViewSelected(entry.view, true);
                notifyTabSelected(entry.view, index, entry);
                selectedIndex = index;
                selected = true;
            } else if (selectedIndex != index) {
                // Deselects the old tab by child index, which works because children were added in
                // tab order.
                setChildSelected(selectedIndex, false);
                setViewSelected(entry.view, true);
                notifyTabSelected(entry.view, index, entry);
                selectedIndex = index;
                clickPending = false;
                selected = true;
            } else {
                // Example: clicks on the selected tab at 0ms and 600ms. The first sets
                // clickPending, and the second is within 1000ms, so it reports a reselection and
                // clears pending. A third click at 1500ms sets pending again.
                long now = System.currentTimeMillis();
                if (clickPending && ((now - lastClickTime) < DOUBLE_CLICK_INTERVAL)) {
                    //双击当前标签
                    notifyTabReselected(entry.view, index, entry);
                    clickPending = false;
                } else {
                    clickPending = true;
                }
                lastClickTime = now;

                selectedIndex = index;
                selected = true;
            }
        }
        return selected;
    }

    /**
     * Protected so subclasses can change how selection is reported; does nothing without a
     * callback.
     */
    protected void notifyTabSelected(View v, int idx, TabEntry entry) {
        if (tabCallback != null) {
            tabCallback.onTabSelected(v, idx, entry == null ? null : entry.item);
        }
    }

    protected void notifyTabReselected(View v, int idx, TabEntry entry) {
        if (tabCallback != null) {
            tabCallback.onTabReselected(v, idx, entry == null ? null : entry.item);
        }
    }

    private void setViewSelected(View view, boolean selected) {
        view.setSelected(selected);
    }

    private void setChildSelected(int childIndex, boolean selected) {
        View child = getChildAt(childIndex);
        if (child != null) {
            setViewSelected(child, selected);
        }
    }

    /**
     * Describes one tab. The id keys the tab map and is the view tag, iconRes -1 means no icon,
     * and labels go to the red point types. The tag is caller data that the layout never reads.
     */
    public static class TabItem {
        private final String id;
        private final String title;
        private final int iconRes;
        private String[] labels;
        private Object tag;

        public TabItem(@NonNull String id) {
            this.id = id;
            this.iconRes = -1;
            this.title = "";
        }

        public TabItem(@NonNull String id, @DrawableRes int icon, String title) {
            this.id = id;
            this.iconRes = icon;
            this.title = title;
        }

        public TabItem(@NonNull String id, @DrawableRes int icon, String title, String... labels) {
            this.id = id;
            this.iconRes = icon;
            this.title = title;
            this.labels = labels;
        }

        public String getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }

        public void setTag(Object tag) {
            this.tag = tag;
        }

        public Object getTag() {
            return tag;
        }

        public String[] getLabels() {
            return this.labels;
        }
    }

    /**
     * Links a tab's position, its root view and its item for selection and red point updates.
     */
    private static class TabEntry {
        private final int index;
        private final View view;
        private final TabItem item;

        TabEntry(int i, TabItem item, View v) {
            this.index = i;
            this.item = item;
            this.view = v;
        }
    }

    /**
     * selectEntry calls onTabSelected for a new selection and onTabReselected for a double click
     * on the current tab.
     */
    public interface TabCallback {
        void onTabSelected(View v, int idx, TabItem item);

        void onTabReselected(View v, int idx, TabItem item);
    }
}
