/*
 * Builds a horizontally scrolling row of text tabs with a colored underline under the selected
 * one. setTabs rebuilds a LinearLayout of TextViews inside this scroll view and gives each a click
 * listener. A tap, or setSelected, goes through onTabClicked, which recolors the tabs, scrolls the
 * tab into view, moves the indicator and then notifies the listener. onDraw draws the underline
 * after the normal content from indicatorX, indicatorY and tabWidth. Colors, text size, padding
 * and margins come from styled attributes with fallbacks.
 */
package net.fenrezo.android.ui.widget.custom;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Build;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import net.fenrezo.android.common.tools.CollectionUtils2;
import net.fenrezo.android.common.tools.ScreenUtils;
import net.fenrezo.android.common.tools.ViewUtils;
import net.fenrezo.android.ui.R;

public class ScrollTabLayout extends HorizontalScrollView {

    /**
     * Sole child of this scroll view; holds one TextView per tab, in list order.
     */
    private LinearLayout container;
    /**
     * Last tab clicked or selected; null until then, so the indicator keeps the initial tabWidth.
     */
    private View selectedView;

    /**
     * Left edge of the indicator: the tab's x inside the container plus the left padding.
     */
    protected int indicatorX;
    //选中小游标
    private int indicatorY = 0;

    private int normalTextColor;
    private int selectedTextColor;
    private int indicatorColor;
    private int textSize;
    private int indicatorHeight;
    /**
     * Length of the indicator line; starts at the styled value (-1 when unset) and is replaced by
     * the selected tab's measured width on each draw once a tab is selected.
     */
    protected int tabWidth;
    private int tabMargin;
    private int tabPadding;

    private Paint paint;

    private OnTabClickListener tabClickListener;
    protected ViewPager viewPager;

    public ScrollTabLayout(Context context) {
        this(context, null);
    }

    public ScrollTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        container = new LinearLayout(getContext());
        // WRAP_CONTENT width lets the row grow wider than this view so that it can be scrolled.
        addView(container, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));

        container.setOrientation(LinearLayout.HORIZONTAL);

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.XLTabLayoutV2);
        normalTextColor = typedArray.getColor(R.styleable.XLTabLayoutV2_text_normal_color, getResources().getColor(R.color.gray_darkest));
        selectedTextColor = typedArray.getColor(R.styleable.XLTabLayoutV2_text_selected_color, getResources().getColor(R.color.orange));
        indicatorColor = typedArray.getColor(R.styleable.XLTabLayoutV2_tab_indicator_color, selectedTextColor);
        textSize = (int) typedArray.getDimension(R.styleable.XLTabLayoutV2_text_size, ScreenUtils.spToPx(14));
        tabWidth = (int) typedArray.getDimension(R.styleable.XLTabLayoutV2_xlTab_width, -1.0F);
        tabPadding = (int) typedArray.getDimension(R.styleable.XLTabLayoutV2_tab_horizontal_padding, ScreenUtils.dpToPx(15));
        tabMargin = (int) typedArray.getDimension(R.styleable.XLTabLayoutV2_tab_horizontal_margin, ScreenUtils.dpToPx(10));
        typedArray.recycle();

        indicatorHeight = ScreenUtils.dpToPx(2);
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);

        // Ensures onDraw runs, which is where the indicator is painted.
        setWillNotDraw(false);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawIndicator(canvas);
    }

    /**
     * Recolors only the current tab at once; the others keep normalTextColor.
     */
    public void setSelectedColor(int selectedColor) {
        this.selectedTextColor = selectedColor;
        if (selectedView instanceof TextView) {
            ((TextView) selectedView).setTextColor(selectedColor);
        }
        postInvalidate();
    }

    public void setIndicatorColor(int indicatorColor) {
        this.indicatorColor = indicatorColor;
        postInvalidate();
    }

    protected void drawIndicator(Canvas canvas) {
        if (selectedView != null) {
            tabWidth = selectedView.getMeasuredWidth();
        }
        if (indicatorY == 0) {
            // This is computed once, on the first draw, from the height at that moment. Example:
            // height 100px, indicatorHeight 4px gives y = 100 - 2 = 98.
            indicatorY = getHeight() - indicatorHeight / 2;
        }
        paint.setColor(indicatorColor);
        paint.setStrokeWidth(indicatorHeight);
        // The stroke is centered on indicatorY, so half the line height lies above it and half
        // below.
        canvas.drawLine(indicatorX, indicatorY, indicatorX + tabWidth, indicatorY, paint);
        canvas.save();

    }

    public void setOnItemClickListener(OnTabClickListener listener) {
        this.tabClickListener = listener;
    }

    /**
     * Behaves exactly like a tap, including scrolling and the listener callback; index must name
     * an existing tab because the child view is used directly.
     */
    public void setSelected(int index) {
        onTabClicked(container.getChildAt(index), index);
    }

    public void setTabs(List<String> tabs) {

        // When CollectionUtils2 reports the list empty, the current tabs stay as they are rather
        // than being cleared.
        if (CollectionUtils2.isEmpty(tabs)) {
            return;
        }

        container.removeAllViews();
        TypedArray selectableBackground = null;
        // On API 21 and above each tab takes its background from the array ViewUtils returns;
        // below that, or when none is returned, a fixed selector drawable is used.
        boolean isContainRipple = Build.VERSION.SDK_INT >= 21;
        if (isContainRipple) {
            selectableBackground = ViewUtils.getSelectableBackground(getContext());
        }

        int count = tabs.size();
        String text;
        for (int i = 0; i < count; i++) {
            text = tabs.get(i);
            TextView tv = new TextView(getContext());
            tv.setText(text);
            tv.setPadding(tabPadding, 0, tabPadding, 0);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
            // Neighbors get a 2 * tabMargin gap while the first and last tabs sit flush with the
            // row's ends; with tabMargin 10px and three tabs the left|right margins are 0|10,
            // 10|10, 10|0. A single tab takes this first branch.
            if (i == 0) {
                params.setMargins(0, 0, tabMargin, 0);
            } else if (i == count - 1) {
                params.setMargins(tabMargin, 0, 0, 0);
            } else {
                params.setMargins(tabMargin, 0, tabMargin, 0);
            }

            if (selectableBackground != null) {
                ViewUtils.setBackgroundFromArray(tv, selectableBackground);
            } else {
                tv.setBackgroundResource(R.drawable.selector_transparent_gray_circle);
            }

            styleTab(tv);
            container.addView(tv, params);
        }

        // Recycled only after the loop because every tab read its background from the same array.
        if (selectableBackground != null) {
            selectableBackground.recycle();
        }
        // Listeners are bound after all tabs are added; each captures its own index.
        bindTabClickListeners();
    }

    /**
     * Overridable hook for per-tab styling; the size is applied in pixels because textSize was
     * read as a pixel dimension.
     */
    protected void styleTab(TextView tv) {
        tv.setClickable(true);
        tv.setGravity(Gravity.CENTER);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        tv.setTextColor(normalTextColor);
    }

    private void resetTabColors() {
        View childAt;
        for (int i = 0; i < container.getChildCount(); i++) {
            childAt = container.getChildAt(i);
            if (childAt instanceof TextView) {
                ((TextView) childAt).setTextColor(normalTextColor);
            }
        }
    }

    /**
     * Resets every tab first, so only the tab at position keeps the selected color.
     */
    protected void highlightTab(int position) {
        resetTabColors();

        View childAt = container.getChildAt(position);
        if (childAt instanceof TextView) {
            ((TextView) childAt).setTextColor(selectedTextColor);
        }
    }

    private void bindTabClickListeners() {
        View childAt;
        int count = container.getChildCount();
        for (int i = 0; i < count; i++) {
            final int position = i;
            childAt = container.getChildAt(i);
            childAt.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    onTabClicked(v, position);
                }
            });

        }
    }

    /**
     * Colors and selectedView are updated and the indicator is moved before the listener runs, so
     * the listener sees the new state.
     */
    private void onTabClicked(View v, int position) {
        highlightTab(position);
        selectedView = v;
        //选中项靠近可见区域边缘时滚动
        if (getScrollX() + ScreenUtils.getScreenWidth() - v.getWidth() - getPaddingRight() - getPaddingLeft() < v.getX()) {
            // Scrolls right by one tab width when the tab starts past the visible width minus its
            // own width; with scrollX 0, screen 1080px, no padding and tab width 200px the
            // threshold is 880, so a tab at x 900 scrolls 200px right.
            smoothScrollBy(v.getWidth(), 0);
        }
        // Scrolls left by one tab width when the tab starts before the visible left edge, for
        // example scrollX 400 with a tab at x 300.
        if (getScrollX() + getPaddingLeft() > v.getX()) {
            smoothScrollBy(-v.getWidth(), 0);
        }
        updateIndicatorPosition(position);

        if (tabClickListener != null) {
            tabClickListener.onTabClick(position);
        }
    }

    public void updateIndicatorPosition(int position) {
        // Uses the tab's position in the container, not on screen, so the line drawn in onDraw
        // moves with the scrolled content.
        indicatorX = (int) container.getChildAt(position).getX() + getPaddingLeft();
        invalidate();
    }

    //Tab点击监听
    public interface OnTabClickListener {
        void onTabClick(int position);
    }
}
