/*
 * Shows a horizontal row of single-line text tabs, draws a sliding underline beneath the selected
 * tab and optional colored dots beside tab titles, and keeps the selection in step with a
 * ViewPager. bindViewPager reads the adapter's page titles, builds one TextView per title through
 * populateTabs, then selects and underlines the pager's current item. setupWithViewPager also adds
 * a page listener, so scrolling moves the underline by tabWidth per page and page selection
 * recolors the tabs. A tab click goes the other way and moves the pager. The underline and dot
 * drawing assume the tabs sit side by side, each tabWidth wide, starting at x 0.
 */
package net.fenrezo.android.common.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.fenrezo.android.common.R;
import net.fenrezo.android.common.tools.CollectionUtils2;
import net.fenrezo.android.common.tools.ScreenUtils;
import net.fenrezo.android.common.tools.ViewUtils;

@Deprecated
public class XLTabLayout extends LinearLayout {
    /**
     * Dot radius and the dot center's distance from the top, converted to pixels once when the
     * class loads.
     */
    private static final int redDotRadius = ScreenUtils.dpToPx(4);
    private static final int redDotCenterY = ScreenUtils.dpToPx(15);
    protected ViewPager viewPager;
    /**
     * 正常tab颜色
     */
    protected int normalTextColor;
    /**
     * 选中tab颜色
     */
    protected int selectedTextColor;
    protected int currentPosition;
    protected ArrayList<String> tabTitles;
    private int indicatorColor;
    /**
     * Cached y of the underline. A value of 0 means it has not been computed yet; see
     * drawIndicator.
     */
    private int indicatorY = 0;
    /**
     * Parallel lists: entry i of redDotPositions is drawn with entry i of redDotColors. The same
     * position may appear more than once, and each entry draws its own dot, with later ones on
     * top.
     */
    private ArrayList<Integer> redDotPositions = new ArrayList<>();
    private ArrayList<Integer> redDotColors = new ArrayList<>();
    private TabClickListener tabClickListener;
    /**
     * Coordinates of the last ACTION_UP seen by dispatchTouchEvent, in this layout's coordinates,
     * which are handed to TabClickListener.
     */
    private float lastTouchX, lastTouchY;
    private int textSize;
    protected Drawable normalBackground;
    protected Drawable selectedBackground;
    /**
     * 指定tab宽度，默认不指定，平分屏幕宽度
     */
    protected int tabWidth;
    /**
     * Left x of the underline, which spans tabWidth pixels from here.
     */
    protected int indicatorOffset;
    private int indicatorHeight;
    private Paint indicatorPaint;
    /**
     * Null until populateTabs chooses from the API level (21 and above gets the selectable
     * background). setShowRipple sets it explicitly.
     */
    private Boolean rippleEnabled;
    private int lastScrollState;

    public XLTabLayout(Context context) {
        this(context, null);
    }

    public XLTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.XLTabLayoutV2);
        normalTextColor = typedArray.getColor(R.styleable.XLTabLayoutV2_text_normal_color,
                getResources().getColor(R.color.gray_darkest));
        selectedTextColor = typedArray.getColor(R.styleable.XLTabLayoutV2_text_selected_color,
                getResources().getColor(R.color.orange));
        indicatorColor = typedArray.getColor(R.styleable.XLTabLayoutV2_tab_indicator_color, selectedTextColor);
        textSize = (int) typedArray.getDimension(R.styleable.XLTabLayoutV2_text_size, ScreenUtils.spToPx(14));
        normalBackground = typedArray.getDrawable(R.styleable.XLTabLayoutV2_text_bg_normal_color);
        selectedBackground = typedArray.getDrawable(R.styleable.XLTabLayoutV2_text_bg_selected_color);
        // Reads -1 when the attribute is absent, which populateTabs treats as a request to split
        // the screen width evenly.
        tabWidth = (int) typedArray.getDimension(R.styleable.XLTabLayoutV2_xlTab_width, -1);
        indicatorHeight = (int) typedArray.getDimension(R.styleable.XLTabLayoutV2_tab_indicator_height,
                ScreenUtils.dpToPx(2));
        typedArray.recycle();

        indicatorPaint = new Paint();
        indicatorPaint.setAntiAlias(true);
        indicatorPaint.setStyle(Paint.Style.FILL);
        setWillNotDraw(false);
    }

    /**
     * Rebuilds every tab from the titles. An empty list returns before anything is removed, so the
     * old tabs stay. A width of 0 or less becomes the screen width divided by the tab count, for
     * example 1080 / 4 = 270, and later calls keep that width until it is cleared.
     */
    protected void populateTabs(List<String> tabTitles) {
        if (CollectionUtils2.isEmpty(tabTitles)) {
            return;
        }
        removeAllViews();
        if (tabWidth <= 0) {
            tabWidth = ScreenUtils.getScreenWidth() / tabTitles.size();
        }
        LayoutParams tabParams = new LayoutParams(tabWidth, LayoutParams.MATCH_PARENT);
        TypedArray typedArray = null;
        if (rippleEnabled == null) {
            rippleEnabled = Build.VERSION.SDK_INT >= 21;
        }
        if (rippleEnabled) {
            // One themed attribute array serves every tab and is recycled once, after the loop.
            typedArray = ViewUtils.getSelectableBackground(getContext());
        }
        for (String title : tabTitles) {
            TextView tab = new TextView(getContext());
            tab.setText(title);
            tab.setSingleLine(true);
            tab.setEllipsize(TextUtils.TruncateAt.END);
            if (typedArray != null) {
                ViewUtils.setBackgroundFromArray(tab, typedArray);
            } else {
                tab.setBackgroundResource(R.drawable.selector_transparent_gray_circle);
            }
            styleTab(tab, tabParams);
            addView(tab, tabParams);
        }
        if (typedArray != null) {
            typedArray.recycle();
        }
        // Listeners are attached only after all tabs exist, because each one captures its child
        // index.
        setTabClickListeners();
    }

    /**
     * 设置水波纹效果
     */
    public void setShowRipple(boolean show) {
        // Stored so that a later populateTabs or resetTabColors makes the same choice.
        rippleEnabled = show;
        for (int i = 0; i < getChildCount(); i++) {
            View childAt = getChildAt(i);
            if (childAt instanceof TextView) {
                if (show) {
                    ViewUtils.setTransparentGrayBackground(new View[]{childAt});
                } else {
                    childAt.setBackgroundColor(Color.TRANSPARENT);
                }
            }
        }
        // Reselecting puts the selected text color and background back on the current tab, since
        // the loop above replaced every tab's background.
        selectTab(currentPosition);
    }

    protected void styleTab(TextView view, LayoutParams layoutParams) {
        view.setClickable(true);
        view.setGravity(Gravity.CENTER);
        view.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        view.setTextColor(normalTextColor);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawIndicator(canvas);
        if (!CollectionUtils2.isEmpty(redDotPositions)) {
            // positions and colors are added in pairs by setRedDot
            for (int i = 0; i < redDotPositions.size(); i++) {
                drawRedDot(redDotPositions.get(i), redDotColors.get(i), canvas);
            }
        }
    }

    protected void drawIndicator(Canvas canvas) {
        if (indicatorY == 0) {
            // The Y position is computed once and cached while it is 0, so a later height change
            // does not move the indicator. The stroke is centered on this Y: with height 100 and
            // indicatorHeight 4, Y is 98 and the stroke spans 96 to 100.
            indicatorY = getHeight() - indicatorHeight / 2;
        }
        indicatorPaint.setColor(indicatorColor);
        indicatorPaint.setStrokeWidth(indicatorHeight);
        // Example: tabWidth 270 and indicatorOffset 405 draw from x 405 to 675, halfway between
        // tabs 1 and 2.
        canvas.drawLine(indicatorOffset, indicatorY, tabWidth + indicatorOffset, indicatorY, indicatorPaint);
        canvas.save();
    }

    public void setRedDot(int position, int color) {
        if (redDotPositions == null) {
            redDotPositions = new ArrayList<>();
        }
        // Appends without looking for an existing entry for this position; clearRedDots is the
        // only way to remove dots.
        redDotPositions.add(position);
        if (redDotColors == null) {
            redDotColors = new ArrayList<>();
        }
        redDotColors.add(color);
        invalidate();
    }

    public void clearRedDots() {
        if (null != redDotPositions) {
            redDotPositions.clear();
        }
        if (null != redDotColors) {
            redDotColors.clear();
        }
        invalidate();
    }

    /**
     * Places the dot just past the right end of the centered title. With tabWidth 200, a title 80
     * px wide leaves a 60 px gap on each side. For position 1 the title ends at 200 * 2 - 60 =
     * 340, and with an 8 px radius the center lands at 348, so the circle's left edge touches the
     * end of the title.
     */
    public void drawRedDot(int position, int color, Canvas canvas) {
        // Borrows the underline's paint. drawIndicator sets its own color again on every draw, so
        // this color does not carry over to the underline.
        indicatorPaint.setColor(color);
        // The position must be the index of an existing tab.
        TextView tab = (TextView) getChildAt(position);

        // tab的真实宽度，可能为默认的屏幕均分或者手动指定的tabWidth
        Paint tabPaint = tab.getPaint();
        float tabTitleWidth = tabPaint.measureText(tab.getText().toString());
        float tabGapOnRight = (tabWidth - tabTitleWidth) / 2.0F;

        float dotOriginX = tabWidth * (position + 1) - tabGapOnRight + redDotRadius;

        canvas.drawCircle(dotOriginX, redDotCenterY, redDotRadius, indicatorPaint);
    }

    public void setupWithViewPager(ViewPager viewPager) {
        bindViewPager(viewPager);
        this.viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // positionOffset is the fraction scrolled toward the next page, so the underline
                // slides smoothly between tabs.
                updateIndicatorOffset(position, positionOffset);
            }

            @Override
            public void onPageSelected(int position) {
                currentPosition = position;
                // The position is recorded even while the layout is disabled, so a later
                // selectTab(currentPosition), as in setShowRipple, catches up.
                if (isEnabled()) {
                    selectTab(position);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }


    /**
     * Builds the tabs and syncs the current item, but adds no page listener, so the underline does
     * not follow later scrolls unless setupWithViewPager is used. A null pager returns without
     * changing anything. The pager must already have its adapter.
     */
    public void bindViewPager(ViewPager viewPager) {
        if (viewPager == null) {
            return;
        }
        this.viewPager = viewPager;

        PagerAdapter adapter = this.viewPager.getAdapter();

        int len = adapter.getCount();
        tabTitles = new ArrayList<>(len);
        for (int i = 0; i < len; i++) {
            // A page without a title gets an empty tab label.
            String title = adapter.getPageTitle(i) == null ? "" : adapter.getPageTitle(i).toString();
            tabTitles.add(title);
        }

        populateTabs(tabTitles);

        int currentItem = viewPager.getCurrentItem();
        this.viewPager.setCurrentItem(currentItem);

        this.currentPosition = currentItem;
        selectTab(currentItem);
        // An offset of 0 puts the underline directly under the current tab without waiting for a
        // scroll callback.
        updateIndicatorOffset(currentItem, 0);
    }

    /**
     * 复原颜色
     */
    public void resetTabColors() {
        // Background choice: normalBackground when one is given. Otherwise, if a selected
        // background exists, the default background from populateTabs is restored to undo it. With
        // neither set, the background is left as is.
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof TextView) {
                TextView tab = (TextView) child;
                tab.setTextColor(normalTextColor);
                if (normalBackground != null) {
                    child.setBackgroundDrawable(normalBackground);
                } else if (selectedBackground != null) {
                    // Put back the background populateTabs gave the tab.
                    if (Boolean.TRUE.equals(rippleEnabled)) {
                        TypedArray array = ViewUtils.getSelectableBackground(getContext());
                        ViewUtils.setBackgroundFromArray(child, array);
                        array.recycle();
                    } else {
                        child.setBackgroundResource(R.drawable.selector_transparent_gray_circle);
                    }
                }
            }
        }
    }

    /**
     * Resets every tab first, then highlights one. A position outside the tab range matches no
     * child, so all tabs are left in normal style.
     */
    public void selectTab(int position) {
        resetTabColors();

        View child = getChildAt(position);
        if (child instanceof TextView) {
            TextView tab = (TextView) child;
            tab.setTextColor(selectedTextColor);
            if (selectedBackground != null) {
                child.setBackgroundDrawable(selectedBackground);
            }
            scrollToTab(tab);
        }
    }

    /**
     * Treats the screen width as the visible width of the scroll parent. Example: with screen 1080
     * and scrollX 0, a tab 300 wide at x 900 ends at 1200, past 1080. It therefore scrolls to 900
     * - 1080 + 300 = 120, which aligns the tab's right edge with the screen's.
     */
    private void scrollToTab(TextView tab) {
        if (getParent() instanceof HorizontalScrollView) {
            HorizontalScrollView parent = (HorizontalScrollView) getParent();
            parent.setOverScrollMode(OVER_SCROLL_NEVER);
            //是否右边没有show完整
            if (parent.getScrollX() + ScreenUtils.getScreenWidth() - tab.getWidth() < tab.getX()) {
                int dx = (int) (tab.getX() - ScreenUtils.getScreenWidth() + tab.getWidth());
                parent.smoothScrollTo(dx <= 0 ? 0 : dx, 0);
            }

            //是否左边没有show完整
            if (parent.getScrollX() > tab.getX()) {
                parent.smoothScrollTo((int) tab.getX(), 0);
            }
        }
    }

    public int getCurrentPosition() {
        return currentPosition;
    }

    private void setTabClickListeners() {
        int tabCount = getChildCount();
        for (int i = 0; i < tabCount; i++) {
            // Copied into a final local so that each listener keeps its own index.
            final int tabIndex = i;
            View tabView = getChildAt(i);
            tabView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    onTabClick(tabIndex);
                }
            });
        }
    }

    /**
     * 处理tab的点击事件
     */
    protected void onTabClick(int index) {
        // The listener is told first, with the coordinates of the release that triggered this
        // click. The pager then moves, and after setupWithViewPager this reselects the tab through
        // onPageSelected.
        if (tabClickListener != null) {
            tabClickListener.onTabClicked(index, lastTouchX, lastTouchY);
        }
        if (viewPager != null) {
            viewPager.setCurrentItem(index);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Recorded before children receive the event, so the values are already in place when the
        // child's click handler calls onTabClick.
        if (ev.getAction() == MotionEvent.ACTION_UP) {
            lastTouchX = ev.getX();
            lastTouchY = ev.getY();
        }
        return super.dispatchTouchEvent(ev);
    }

    public void updateIndicatorOffset(int position, float positionOffset) {
        // Example: tabWidth 270, position 1 and offset 0.5 give 405, which puts the underline
        // halfway to tab 2.
        indicatorOffset = (int) (tabWidth * (position + positionOffset));
        invalidate();
    }

    public void setTabClickListener(TabClickListener tabClickListener) {
        this.tabClickListener = tabClickListener;
    }

    /**
     * With bReForm, the title is dropped and all tabs are rebuilt at an equal share of the screen
     * width. Otherwise only the view is removed, and tabWidth and the titles stay unchanged.
     * Positions at or past the tab count are ignored.
     */
    public void removeTab(int position, boolean bReForm) {
        if (position < getChildCount()) {
            if (bReForm) {
                tabWidth = 0;
                tabTitles.remove(position);
                populateTabs(tabTitles);
            } else {
                removeViewAt(position);
            }
        }

    }

    /**
     * Makes the next populateTabs split the screen width evenly again.
     */
    public void clearTabWidth() {
        tabWidth = 0;
    }

    public interface TabClickListener {
        /**
         * index is the clicked tab; pointX and pointY are the last release coordinates within this
         * layout.
         */
        void onTabClicked(int index, float pointX, float pointY);
    }
}
