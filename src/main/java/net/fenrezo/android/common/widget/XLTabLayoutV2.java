/*
 * Horizontal tab strip: a LinearLayout of text tabs, each wrapped in a RelativeLayout with a badge
 * when badges are on, plus an underline indicator painted in onDraw. Tabs come from setTitles or
 * from the page titles of a bound ViewPager's adapter. AdapterChangeListener and
 * AdapterDataObserver rebuild them when the adapter is swapped or its data changes. Page scrolling
 * moves the indicator through indicatorOffset, page selection restyles tabs, and a tab click goes
 * through setCurrentPosition to the listener and the pager. Badges must be enabled before tabs are
 * built for the tabs to hold them, and pendingLayout defers selection after a rebuild until
 * onLayout.
 */
package net.fenrezo.android.common.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.SparseIntArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.fenrezo.android.common.R;
import net.fenrezo.android.common.redpoint.RE_FindRedNodes;
import net.fenrezo.android.common.redpoint.RedPointObserver;
import net.fenrezo.android.common.redpoint.RedPointTracker;
import net.fenrezo.android.common.tools.CollectionUtils2;
import net.fenrezo.android.common.tools.ScreenUtils;
import net.fenrezo.android.common.tools.ViewUtils;

/**
 * 带有导航效果的横向ScrollView.
 */
public class XLTabLayoutV2 extends HorizontalScrollView implements ViewPager.OnPageChangeListener, View.OnClickListener {

    /**
     * MODE_FIXED gives every tab averageWidth, and MODE_SCROLL lets tabs wrap their text plus
     * tabHorizontalPadding. MODE_AUTO is turned into one of those two by adjustTabMode only when
     * tabs come from an adapter; elsewhere it gets the same widths as MODE_FIXED.
     */
    public static final int MODE_FIXED = 0;
    public static final int MODE_SCROLL = 1;
    public static final int MODE_AUTO = 2;

    private OnTabClickListener tabClickListener;

    private Paint indicatorPaint;
    private boolean scrollable;
    private boolean clickEffectEnabled; //true有点击效果

    /**
     * Width given to each tab's layout params: averageWidth in non-scroll modes, or WRAP_CONTENT
     * in MODE_SCROLL.
     */
    public int itemWidth;
    private int tabCount;
    protected int averageWidth;        // 每个tab原来的平均宽度
    /**
     * Set when tabs are rebuilt after an adapter change, so populateTabs skips selectTab and
     * onLayout runs it once, after the new tabs have been measured and positioned.
     */
    private boolean pendingLayout;
    private AdapterChangeListener adapterChangeListener;
    /**
     * The tab highlighted last; scroll distances are measured from its x, so it must still hold
     * the previous tab while a new one is scrolled to.
     */
    private View selectedView;
    private AdapterDataObserver dataObserver = new AdapterDataObserver();
    protected LinearLayout tabContainer;
    protected ViewPager viewPager;
    protected List<CharSequence> tabTitles;
    /**
     * Coordinates of the last ACTION_UP in this view, handed to OnTabClickListener together with
     * the new index.
     */
    private float lastTouchX;
    private float lastTouchY;
    protected int currentPosition;
    protected int indicatorOffset; //选中tab的左上角坐标x
    private int indicatorHeight;
    /**
     * Stays 0 until a draw where the view's height gives a positive value, then that value is
     * reused by later draws.
     */
    private int indicatorY = 0;
    private int indicatorColor;
    /**
     * More tabs than this make the strip scrollable, and it caps the divisor in computeTabWidth;
     * defaults to 4.
     */
    private int visibleCount;
    private int defaultTotalWidth;
    private int tabMode;  // tab模式，有三种模式，自动，自适应和充满
    private int tabHorizontalPadding;  // tab左右侧padding

    private int textSize;

    protected int textNormalColor;
    protected int textSelectedColor;
    protected Drawable normalBackground;
    protected Drawable selectedBackground;

    private boolean dotMode = false;

    /**
     * Set to max(badgeSize, tabHorizontalPadding) when badges are enabled; used as the text's side
     * margins and to pull the badge back over the text's corner.
     */
    private int badgeMargin;
    // True after setTitles took the page listener off a pager that is still bound.
    private boolean pagerDetached;
    private int badgeSize;  // 红点尺寸
    private int badgeMinTextSize;
    private boolean badgeEnabled;
    private Drawable badgeBackground;   // 红点背景
    /**
     * Kept by tab index even for tabs that do not exist yet, so createTabView can add badges to
     * tabs built later.
     */
    private SparseIntArray badgeValues; // 对应的tab的badgeValue

    public XLTabLayoutV2(final Context context, AttributeSet attrs) {
        super(context, attrs);

        setHorizontalScrollBarEnabled(false);
        setOverScrollMode(OVER_SCROLL_NEVER);

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.XLTabLayoutV2);
        textNormalColor = typedArray.getColor(R.styleable.XLTabLayoutV2_text_normal_color, getResources().getColor(R.color.gray_darkest));
        textSelectedColor = typedArray.getColor(R.styleable.XLTabLayoutV2_text_selected_color, getResources().getColor(R.color.orange));
        indicatorColor = typedArray.getColor(R.styleable.XLTabLayoutV2_tab_indicator_color, textSelectedColor); //默认indicator跟选中颜色相同
        textSize = (int) typedArray.getDimension(R.styleable.XLTabLayoutV2_text_size, ScreenUtils.spToPx(14.0F));
        normalBackground = typedArray.getDrawable(R.styleable.XLTabLayoutV2_text_bg_normal_color);
        selectedBackground = typedArray.getDrawable(R.styleable.XLTabLayoutV2_text_bg_selected_color);
        indicatorHeight = (int) typedArray.getDimension(R.styleable.XLTabLayoutV2_tab_indicator_height, ScreenUtils.dpToPx(2.0F));
        visibleCount = typedArray.getInt(R.styleable.XLTabLayoutV2_tab_indicator_visible_count, 4);

        int screenWidth = ScreenUtils.getScreenWidth();
        screenWidth -= typedArray.getDimensionPixelSize(R.styleable.XLTabLayoutV2_tab_horizontal_margin, 0);
        defaultTotalWidth = typedArray.getDimensionPixelSize(R.styleable.XLTabLayoutV2_xlTab_default_total_width, screenWidth);

        clickEffectEnabled = typedArray.getBoolean(R.styleable.XLTabLayoutV2_tab_item_click_effect, true);
        tabHorizontalPadding = typedArray.getDimensionPixelSize(R.styleable.XLTabLayoutV2_tab_item_horizontal_padding, 0);
        tabMode = typedArray.getInteger(R.styleable.XLTabLayoutV2_tab_item_mode, MODE_FIXED);

        badgeSize = typedArray.getDimensionPixelSize(R.styleable.XLTabLayoutV2_xlTab_badge_size, TabBadgeView.DEFAULT_BADGE_SIZE);
        badgeMinTextSize = typedArray.getDimensionPixelSize(R.styleable.XLTabLayoutV2_xlTab_badge_min_textsize, 20);
        if (typedArray.hasValue(R.styleable.XLTabLayoutV2_xlTab_badge_bg)) {
            badgeBackground = typedArray.getDrawable(R.styleable.XLTabLayoutV2_xlTab_badge_bg);
        } else {
            badgeBackground = TabBadgeView.getDefaultBackground(getContext());
        }

        typedArray.recycle();

        applyDefaultPadding();

        indicatorPaint = new Paint();
        indicatorPaint.setAntiAlias(true);
        indicatorPaint.setStyle(Paint.Style.FILL);
        // A ViewGroup skips onDraw by default; this turns it on so the indicator in drawIndicator
        // is painted.
        setWillNotDraw(false);

        adapterChangeListener = new AdapterChangeListener();

        // The one direct child a HorizontalScrollView allows; every tab is a direct child of this
        // container, which onClick and all index lookups rely on.
        tabContainer = new LinearLayout(context);
        tabContainer.setOrientation(LinearLayout.HORIZONTAL);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        addView(tabContainer, params);
    }

    public XLTabLayoutV2(Context context) {
        this(context, null);
    }

    public void enableBadges() {
        setEnableBadge(true);
    }

    /**
     * 调整tab模式
     *
     * @param tabsCount tab数目
     */
    public void adjustTabMode(int tabsCount) {
        // With visibleCount 4, five tabs select MODE_SCROLL and four select MODE_FIXED; afterwards
        // tabMode no longer holds MODE_AUTO, so later rebuilds keep the mode chosen here.
        int newTabMode = tabsCount > visibleCount ? MODE_SCROLL : MODE_FIXED;
        setTabMode(newTabMode);
    }

    /**
     * 设置tab模式
     */
    public void setTabMode(int tabMode) {
        this.tabMode = tabMode;
        applyDefaultPadding();
    }

    /**
     * Only fills in padding that is still 0, so an explicit padding is kept, and the 20 dp default
     * stays after switching back to a fixed mode.
     */
    private void applyDefaultPadding() {
        //如果tab是滚动模式并且没设置tab间距，给出默认间距:20dp
        if (tabMode == MODE_SCROLL && tabHorizontalPadding == 0) {
            tabHorizontalPadding = ScreenUtils.dpToPx(20.0F);
        }
    }

    private void setEnableBadge(boolean badgeEnabled) {
        this.badgeEnabled = badgeEnabled;
        if (badgeEnabled) {
            // Computed only when badges are switched on, so a later padding change from setTabMode
            // leaves it unchanged; badgeSize 60 and padding 0 give 60.
            badgeMargin = Math.max(badgeSize, tabHorizontalPadding);
        }
    }

    public void enableDotBadges() {
        this.dotMode = true;
    }

    /**
     * Stores the value, then updates or adds the badge on an existing tab. Tabs built before
     * badges were enabled are bare TextViews, so only an error is logged for them. A value of 0 or
     * less hides the badge.
     */
    public void setBadgeValue(int tabIndex, int value) {
        if (tabIndex < 0) {
            return;
        }

        if (!badgeEnabled) {
            setEnableBadge(true);
        }

        if (badgeValues == null) {
            badgeValues = new SparseIntArray();
        }
        badgeValues.put(tabIndex, value);

        if (tabIndex < tabContainer.getChildCount()) {
            View view = tabContainer.getChildAt(tabIndex);
            if (view instanceof ViewGroup) {
                View badgeView = view.findViewById(R.id.xl_tab_layout_badge);
                if (!(badgeView instanceof TabBadgeView)) {
                    TabBadgeView tabBadgeView = createBadgeView();
                    ((ViewGroup) view).addView(tabBadgeView);
                    badgeView = tabBadgeView;
                }
                ((TabBadgeView) badgeView).setBadgeCount(value);
            } else {
                net.fenrezo.android.core.ui.Logger2.errorMessage("setBadgeValue() called after bindData or viewPager");
            }
        }
    }

    /**
     * Replaces the tabs with a copy of the given titles, and a null list leaves tabTitles empty;
     * the selection stays at currentPosition, clamped to the new tab count.
     */
    public void setTitles(List<String> titles) {
        if (viewPager != null) {
            // The pager stays referenced (a tab click still changes the page), but its page
            // scrolling no longer moves the indicator over these titles.
            viewPager.removeOnPageChangeListener(this);
            pagerDetached = true;
        }
        tabTitles = titles != null ? new ArrayList<CharSequence>(titles) : new ArrayList<CharSequence>();
        populateTitles(titles);
        updateSelection(currentPosition, true);
    }

    /**
     * Makes the pager's adapter the tab source: page scrolling moves the indicator, page selection
     * restyles tabs, and adapter swaps or data changes rebuild the tabs. A null pager unbinds and
     * clears all tabs.
     */
    public void bindViewPager(ViewPager viewPager) {
        //同一个ViewPager不重复绑定
        if (this.viewPager == viewPager && !pagerDetached) {
            // Rebinding the same pager is skipped only while it is fully attached; after setTitles
            // detached it, this call restores the page listener and rebuilds the tabs from the
            // adapter.
            return;
        }

        // Removes this view's listeners and observer from the previous pager first, so they are
        // never registered twice.
        unbindViewPager();

        if (viewPager == null) {
            clearTabs();
            return;
        }

        this.viewPager = viewPager;
        viewPager.addOnPageChangeListener(this);
        viewPager.addOnAdapterChangeListener(adapterChangeListener);

        PagerAdapter adapter = this.viewPager.getAdapter();

        if (adapter != null) {
            try {
                // Android's DataSetObservable throws when an observer is registered twice or
                // unregistered while absent; unregistering first, with both failures caught,
                // leaves dataObserver registered once.
                adapter.unregisterDataSetObserver(dataObserver);
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                adapter.registerDataSetObserver(dataObserver);
            } catch (Exception e) {
                e.printStackTrace();
            }
            populateFromAdapter(adapter);
        } else {
            clearTabs();
        }
    }

    /**
     * Rebuilds tabTitles in place from the adapter's page titles, using an empty string for null
     * ones. It then creates the tab views with the width the current mode needs and selects the
     * pager's current item.
     */
    private void populateFromAdapter(@Nullable PagerAdapter adapter) {
        int count = adapter != null ? adapter.getCount() : 0;
        if (tabTitles == null) {
            tabTitles = new ArrayList<>(count);
        } else {
            tabTitles.clear();
        }

        this.tabCount = count;
        if (count > 0) {
            for (int i = 0; i < count; i++) {
                CharSequence title = adapter.getPageTitle(i);
                tabTitles.add(title != null ? title : "");
            }

            if (tabMode == MODE_AUTO) {
                adjustTabMode(tabTitles.size());
            }

            if (tabMode == MODE_SCROLL) {
                populateTabs(viewPager, ViewGroup.LayoutParams.WRAP_CONTENT);
            } else {
                int tabsWidth = getWidth();
                if (tabsWidth <= 0) {
                    tabsWidth = defaultTotalWidth;
                }
                computeTabWidth(tabsWidth);
                populateTabs(viewPager, averageWidth);
            }
        } else {
            tabContainer.removeAllViews();
        }
    }

    /**
     * Builds the tab views and takes currentPosition from the pager, so the highlight follows the
     * page the pager already shows.
     */
    private void populateTabs(ViewPager viewPager, int itemWidth) {
        addTabViews(tabTitles, itemWidth);
        int vpPosition = viewPager.getCurrentItem();
        this.viewPager.setCurrentItem(vpPosition);
        currentPosition = vpPosition;

        // update indicator offset
        if (pendingLayout) {
            // While a rebuild is pending, the new tabs have no measured widths or positions, so
            // selecting now would compute offsets of 0; onLayout does it instead.
            return;
        }

        selectTab(vpPosition);
    }

    /**
     * smoothScrollToTab must run before updateSelection, because it measures the distance from the
     * previous selectedView, which updateSelection then replaces.
     */
    private void selectTab(int position) {
        smoothScrollToTab(position);
        updateSelection(position, false);
        updateIndicatorOffset(position, 0);
    }

    /**
     * 滚动页面到position对应的tab
     *
     * @param position viewPager对应tab位置
     */
    private void smoothScrollToTab(int position) {
        // Only when scrollable, scrolls by the target tab's x minus the previous selection's x (0
        // if none); selected at 200 and target at 500 scroll right by 300.
        if (!scrollable) {
            return;
        }
        position = clampIndex(position);
        View clickedView = tabContainer.getChildAt(position);
        if (clickedView == null) {
            return;
        }
        float currentPos = selectedView == null ? 0 : selectedView.getX();
        int dstX = (int) (clickedView.getX() - currentPos);
        if (dstX != 0) {
            smoothScrollBy(dstX, 0);
        }
    }

    /**
     * Clears pagerDetached and removes the page listener, data observer and adapter listener from
     * the old pager; the tab views are left in place.
     */
    private void unbindViewPager() {
        pagerDetached = false;
        if (viewPager != null) {
            viewPager.removeOnPageChangeListener(this);
            PagerAdapter adapter = viewPager.getAdapter();
            if (adapter != null) {
                try {
                    adapter.unregisterDataSetObserver(dataObserver);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            viewPager.removeOnAdapterChangeListener(adapterChangeListener);
            viewPager = null;
        }
    }

    private void clearTabs() {
        if (tabTitles != null) {
            tabTitles.clear();
        }
        tabCount = 0;
        tabContainer.removeAllViews();
    }

    /**
     * Runs the selection deferred by pendingLayout once, after super.onLayout has measured and
     * positioned the rebuilt tabs.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (pendingLayout) {
            pendingLayout = false;
            selectTab(currentPosition);
        }
    }

    /**
     * Builds tabs from a plain title list; unlike populateFromAdapter, it does not resolve
     * MODE_AUTO and does not touch the selection.
     */
    protected void populateTitles(List<? extends CharSequence> titles) {
        tabCount = CollectionUtils2.isEmpty(titles) ? 0 : titles.size();

        if (tabCount == 0) {
            tabContainer.removeAllViews();
            return;
        }

        if (tabMode == MODE_SCROLL) {
            addTabViews(titles, ViewGroup.LayoutParams.WRAP_CONTENT);
        } else {
            // 非滚动模式下按平均宽度指定tab宽度
            int tabsWidth = getWidth();
            if (tabsWidth <= 0) {
                tabsWidth = defaultTotalWidth;
            }
            computeTabWidth(tabsWidth);
            addTabViews(titles, averageWidth);
        }
    }

    protected void addTabViews(List<? extends CharSequence> titles, int itemWidth) {
        tabContainer.removeAllViews();
        // Depends only on tab count, not on tabMode: with visibleCount 4, five tabs make the strip
        // scrollable and four do not.
        scrollable = tabCount > visibleCount;
        this.itemWidth = itemWidth;

        if (tabCount == 0) {
            return;
        }

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(itemWidth, ViewGroup.LayoutParams.MATCH_PARENT);

        View[] tabs = new View[tabCount];
        for (int i = 0; i < tabCount; i++) {
            View tabView = createTabView(titles.get(i), i);
            tabContainer.addView(tabView, params);
            tabs[i] = tabView;
        }

        // The selector goes on every tab; resetTabStyles and updateSelection may replace it when
        // normal or selected backgrounds are set.
        if (clickEffectEnabled) {
            ViewUtils.setBackgroundsCompat(R.drawable.transparent_gray_selector, tabs);
        }
    }

    /**
     * 创建一个tab view
     */
    @NonNull
    private View createTabView(CharSequence title, int tabIndex) {
        // With badges on, the text is centred in a RelativeLayout with badgeMargin on both sides
        // for the badge, and tabHorizontalPadding is unused. Without badges, the padded TextView
        // itself is the tab.
        View view;
        TextView textView = new TextView(getContext());
        textView.setId(R.id.xl_tab_layout_text);
        textView.setText(title);
        textView.setSingleLine(true);
        textView.setEllipsize(TextUtils.TruncateAt.END);
        textView.setTextColor(textNormalColor);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        textView.setGravity(Gravity.CENTER);

        if (badgeEnabled) {
            RelativeLayout.LayoutParams textParams = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            textParams.setMargins(badgeMargin, 0, badgeMargin, 0);
            textParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
            textView.setLayoutParams(textParams);

            RelativeLayout item = new RelativeLayout(getContext());
            item.addView(textView);
            view = item;
        } else {
            textView.setPadding(tabHorizontalPadding, 0, tabHorizontalPadding, 0);
            view = textView;
        }

        //显示红点
        if (badgeEnabled && badgeValues != null && badgeValues.get(tabIndex, 0) > 0) {
            // Only positive stored values get a badge here; setBadgeValue adds one later if
            // needed.
            TabBadgeView badgeView = createBadgeView();
            badgeView.setBadgeCount(badgeValues.get(tabIndex));
            ((ViewGroup) view).addView(badgeView);
        }

        view.setClickable(true);
        view.setOnClickListener(this);
        return view;
    }

    /**
     * Places the badge right of the text and top-aligned. Negative margins then pull it left by
     * badgeMargin plus 3 dp and up by two fifths of badgeSize, so it overlaps the text's upper
     * right corner; badgeSize 50 lifts it by 20 px.
     */
    private TabBadgeView createBadgeView() {
        RelativeLayout.LayoutParams badgeParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        badgeParams.addRule(RelativeLayout.ALIGN_TOP, R.id.xl_tab_layout_text);
        badgeParams.addRule(RelativeLayout.RIGHT_OF, R.id.xl_tab_layout_text);
        badgeParams.setMargins(-badgeMargin - ScreenUtils.dpToPx(3.0F), -badgeSize * 2 / 5, 0, 0);

        TabBadgeView badgeView = new TabBadgeView(getContext(), badgeSize, badgeBackground);
        badgeView.setId(R.id.xl_tab_layout_badge);
        badgeView.setGravity(Gravity.CENTER);
        badgeView.setLayoutParams(badgeParams);
        badgeView.setTextSize(TypedValue.COMPLEX_UNIT_PX, badgeSize);
        badgeView.setTextColor(Color.WHITE);
        badgeView.setMinTextSize(badgeMinTextSize);

        if (dotMode) {
            badgeView.setDotMode();
        }
        return badgeView;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawIndicator(canvas);
    }

    /**
     * Divides the width among at most visibleCount tabs and at least one: 1080 px with three tabs
     * gives 360, with six tabs and visibleCount 4 gives 270, and with no tabs keeps 1080.
     */
    private void computeTabWidth(int width) {
        averageWidth = width / Math.max(Math.min(tabCount, visibleCount), 1);
    }

    /**
     * 绘制indicator
     */
    protected void drawIndicator(Canvas canvas) {
        if (tabContainer.getChildCount() == 0) {
            return;
        }

        int tab = clampIndex(currentPosition);
        if (indicatorY <= 0) {
            // The stroke is centred on y, so with height 120 and indicatorHeight 6 it lands at y
            // 117 and covers 114 to 120.
            indicatorY = getHeight() - indicatorHeight / 2;
        }
        // MODE_FIXED uses averageWidth; other modes use the measured width of the current tab,
        // including any padding.
        final int indicatorWidth = tabMode == MODE_FIXED ? averageWidth : tabContainer.getChildAt(tab).getMeasuredWidth();
        // tabHorizontalPadding is subtracted here and added back in drawLine, so the line runs
        // from paddingLeft + indicatorOffset across indicatorWidth; with padding 0, offset 300 and
        // width 200, it spans x 300 to 500.
        final int offset = getPaddingLeft() - tabHorizontalPadding + indicatorOffset;
        indicatorPaint.setColor(indicatorColor);
        indicatorPaint.setStrokeWidth(indicatorHeight);

        canvas.drawLine(tabHorizontalPadding + offset, indicatorY,
                indicatorWidth + offset + tabHorizontalPadding, indicatorY, indicatorPaint);
    }


    /**
     * Fills tabs from the pager and attaches the page listener, removing it first so it is not
     * added twice. No adapter or data observers are registered, so adapter changes do not rebuild
     * the tabs.
     */
    @Deprecated
    public void setupWithViewPager(ViewPager viewPager) {
        populateFromPager(viewPager);
        this.viewPager.removeOnPageChangeListener(this);
        this.viewPager.addOnPageChangeListener(this);
        pagerDetached = false;
    }

    @Deprecated
    public void populateFromPager(ViewPager viewPager) {
        if (viewPager != null) {
            this.viewPager = viewPager;
            PagerAdapter adapter = this.viewPager.getAdapter();
            int tabCount = adapter.getCount();
            tabTitles = new ArrayList<>(tabCount);
            for (int i = 0; i < tabCount; i++) {
                CharSequence title = adapter.getPageTitle(i);
                tabTitles.add(title != null ? title : "");
            }
            this.tabCount = tabTitles.size();

            if (tabMode == MODE_SCROLL) {
                populateLegacyTabs(viewPager, ViewGroup.LayoutParams.WRAP_CONTENT);
            } else {
                int tabsWidth = getWidth();
                if (tabsWidth <= 0) {
                    tabsWidth = defaultTotalWidth;
                }
                computeTabWidth(tabsWidth);
                populateLegacyTabs(viewPager, averageWidth);
            }
        }
    }

    /**
     * Unlike populateTabs, this selects immediately with scrolling and does not wait for
     * pendingLayout.
     */
    @Deprecated
    private void populateLegacyTabs(ViewPager viewPager, int itemWidth) {
        addTabViews(tabTitles, itemWidth);
        int position = viewPager.getCurrentItem();
        this.viewPager.setCurrentItem(position);
        currentPosition = position;
        updateSelection(position, true);

        // update indicator offset
        updateIndicatorOffset(position, 0);
    }

    /**
     * Gives every tab the normal text colour. Backgrounds change only when normalBackground or
     * selectedBackground is set; with only selectedBackground, a tab returns to the click selector
     * or to none.
     */
    public void resetTabStyles() {
        for (int i = 0; i < tabContainer.getChildCount(); i++) {
            View tab = tabContainer.getChildAt(i);
            if (badgeEnabled) {
                View textView = tab.findViewById(R.id.xl_tab_layout_text);
                if (textView instanceof TextView) {
                    ((TextView) textView).setTextColor(textNormalColor);
                }
            } else if (tab instanceof TextView) {
                ((TextView) tab).setTextColor(textNormalColor);
            }

            if (normalBackground != null) {
                tab.setBackgroundDrawable(normalBackground);
            } else if (selectedBackground != null) {
                if (clickEffectEnabled) {
                    tab.setBackgroundResource(R.drawable.transparent_gray_selector);
                } else {
                    tab.setBackgroundDrawable(null);
                }
            }
        }
    }

    /**
     * Hook for the selected tab's background; the default returns selectedBackground whatever the
     * position.
     */
    protected Drawable getTabBackground(int selectedPosition) {
        return selectedBackground;
    }

    /**
     * Restyles all tabs and then highlights the clamped position; when there are no tabs, nothing
     * is highlighted.
     */
    public void updateSelection(int position, boolean scroll) {
        position = clampIndex(position);
        resetTabStyles();

        View selectedItem = tabContainer.getChildAt(position);
        if (selectedItem == null) {
            return;
        }

        // Scrolling must happen before selectedView is replaced, because scrollToView measures
        // from the previous selection.
        if (scroll) {
            scrollToView(selectedItem);
        }
        selectedView = selectedItem;

        if (badgeEnabled) {
            View textView = selectedView.findViewById(R.id.xl_tab_layout_text);
            if (textView instanceof TextView) {
                ((TextView) textView).setTextColor(textSelectedColor);
            }
        } else if (selectedItem instanceof TextView) {
            ((TextView) selectedItem).setTextColor(textSelectedColor);
        }

        if (selectedBackground != null) {
            selectedItem.setBackgroundDrawable(getTabBackground(position));
        }

        //当viewpager未设置时，需要手动调整indicator原点
        if (viewPager == null) {
            indicatorOffset = (int) selectedItem.getX();
            invalidate();
        }
    }

    private void scrollToView(View view) {
        if (!scrollable || selectedView == null) {
            return;
        }

        int dstX = (int) (view.getX() - selectedView.getX());
        if (dstX != 0) {
            smoothScrollBy(dstX, 0);
        }
    }

    public int getCurrentPosition() {
        return currentPosition;
    }

    /**
     * Stores the index unchecked; it is clamped wherever tabs are looked up. The listener hears
     * first, with the last touch point, then the pager is moved; its page callbacks restyle the
     * tabs unless setTitles detached it.
     */
    public void setCurrentPosition(int currentItem) {
        currentPosition = currentItem;
        if (tabClickListener != null) {
            tabClickListener.onTabChanged(currentItem, lastTouchX, lastTouchY);
        }
        if (viewPager != null) {
            viewPager.setCurrentItem(currentItem);
            if (pagerDetached) {
                // No onPageSelected reaches this layout now, so the highlight moves here.
                updateSelection(currentItem, true);
                updateIndicatorOffset(currentItem, 0);
            }
        } else {
            updateSelection(currentItem, true);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Recorded before super dispatches the event, so the coordinates are already set when a
        // tab's click reaches setCurrentPosition.
        if (ev.getAction() == MotionEvent.ACTION_UP) {
            lastTouchX = ev.getX();
            lastTouchY = ev.getY();
        }
        return super.dispatchTouchEvent(ev);
    }

    private int clampIndex(int index) {
        // Only caps the upper end: with five tabs 7 becomes 4, no tabs give 0, and negative
        // indexes pass through, where getChildAt returns null.
        index = tabContainer.getChildCount() <= 0 ? 0 : Math.min(index, tabContainer.getChildCount() - 1);
        return index;
    }

    public void updateIndicatorOffset(int position, float positionOffset) {
        computeIndicatorOffset(position, positionOffset);
        invalidate();
    }

    /**
     * Sums the measured widths of earlier tabs and adds the scroll fraction of the current one:
     * widths 200, 250, 300 at position 1 with fraction 0.4 give 200 + 100 = 300.
     */
    private void computeIndicatorOffset(int position, float positionOffset) {
        if (tabContainer.getChildCount() == 0) {
            return;
        }

        int tabIndex = clampIndex(position);
        // The last tab has nothing to its right, so the fraction is dropped to keep the indicator
        // from sliding past it.
        if (tabIndex == tabContainer.getChildCount() - 1) {
            positionOffset = 0;
        }

        View view = tabContainer.getChildAt(tabIndex);
        if (view != null) {
            indicatorOffset = (int) ((view.getMeasuredWidth()) * positionOffset);
        }
        indicatorOffset += getTabsWidthBefore(tabIndex);
    }

    /**
     * Uses measured widths, so it returns 0 before the tabs have been measured.
     */
    private int getTabsWidthBefore(int tabIndex) {
        int width = 0;
        for (int i = 0; i < tabIndex; i++) {
            width += tabContainer.getChildAt(i).getMeasuredWidth();
        }
        return width;
    }

    public void setTabClickListener(OnTabClickListener tabClickListener) {
        this.tabClickListener = tabClickListener;
    }

    /**
     * MODE_SCROLL removes only that view, while other modes rebuild all tabs with widths for the
     * new count. Removing a tab after the current one keeps the selection; otherwise the index
     * moves back one, so current 3 minus tab 1 gives 2, and 0 stays 0.
     */
    public void removeTab(int index) {
        if (index >= tabContainer.getChildCount()) {
            return;
        }
        tabTitles.remove(index);
        if (tabMode == MODE_SCROLL) {
            tabContainer.removeViewAt(index);
        } else {
            populateTitles(tabTitles);
        }
        if (index > currentPosition) {
            return;
        }

        if (currentPosition > 0) {
            currentPosition--;
        }
        indicatorOffset = getTabsWidthBefore(currentPosition);
        invalidate();

        updateSelection(currentPosition, false);
    }

    public void setSelectedColor(int selectedColor) {
        this.textSelectedColor = selectedColor;
    }

    public void setIndicatorColor(int color) {
        indicatorColor = color;
    }

    @Override
    public void onClick(View v) {
        if (v.getParent() == tabContainer) {
            setCurrentPosition(tabContainer.indexOfChild(v));
        }
    }

    //----------------------------------------ViewPager.OnPageChangeListener-------------------------------------//

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        updateIndicatorOffset(position, positionOffset);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageSelected(int position) {
        currentPosition = position;
        // A disabled layout still tracks the position but does not restyle or scroll the tabs.
        if (isEnabled()) {
            updateSelection(position, true);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        computeIndicatorOffset(currentPosition, 0);
    }

    /**
     * Badge drawn as a fixed badgeSize square whatever its text; it starts hidden and is shown
     * either by setBadgeCount or by red-point changes from its RedPointTracker.
     */
    @SuppressLint("AppCompatCustomView")
    private static class TabBadgeView extends AutoResizeTextView implements RedPointObserver {

        public static final int DEFAULT_BADGE_SIZE = ScreenUtils.dpToPx(20.0F);
        private int badgeSize;
        private RedPointTracker redPointHelper = new RedPointTracker();
        private boolean dotMode = false;

        public TabBadgeView(Context context, int badgeSize, Drawable badgeBackground) {
            super(context);

            this.badgeSize = badgeSize;
            int padding = ScreenUtils.dpToPx(2.5);
            setPadding(padding, padding, padding, padding);
            setVisibility(GONE);

            ViewCompat.setBackground(this, badgeBackground);
        }

        public static Drawable getDefaultBackground(Context context) {
            return ContextCompat.getDrawable(context, R.drawable.common_bg_xltablayout_badge);
        }

        public void setDotMode() {
            this.dotMode = true;
        }

        /**
         * 0 or less hides the badge; dot mode shows a single space so only the background is
         * visible, and otherwise counts above 99 read 99+.
         */
        public void setBadgeCount(int badgeCount) {
            if (badgeCount <= 0) {
                setVisibility(GONE);
                return;
            }

            String text;
            if (dotMode) {
                text = " ";
            } else {
                text = badgeCount > 99 ? "99+" : String.valueOf(badgeCount);
            }
            setText(text);
            setVisibility(VISIBLE);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            setMeasuredDimension(badgeSize, badgeSize);
        }

        //指定红点对应的key
        @Override
        public void setRedNodeTypes(final String... types) {
            redPointHelper.setKeys(types);
            redPointHelper.registerObserver(this);
        }

        @Override
        protected void onAttachedToWindow() {
            super.onAttachedToWindow();
            redPointHelper.registerObserver(this);
        }

        @Override
        protected void onDetachedFromWindow() {
            redPointHelper.unregisterObserver(this);
            super.onDetachedFromWindow();
        }

        @Override
        public void onRedNodesChanged(@NonNull List<RE_FindRedNodes.RedNodeItem> allItems) {
            redPointHelper.setNodes(allItems);
            setVisibility(redPointHelper.hasVisibleNode() ? VISIBLE : GONE);
        }
    }

    /**
     * Always unregisters the observer from the old adapter. A change on the bound pager registers
     * it on the new adapter and rebuilds the tabs after layout; a change on any other pager
     * detaches both listeners from it.
     */
    private class AdapterChangeListener implements ViewPager.OnAdapterChangeListener {
        @Override
        public void onAdapterChanged(@NonNull ViewPager viewPager, @Nullable PagerAdapter oldAdapter, @Nullable PagerAdapter newAdapter) {
            if (oldAdapter != null) {
                try {
                    oldAdapter.unregisterDataSetObserver(dataObserver);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (XLTabLayoutV2.this.viewPager == viewPager) {
                if (newAdapter != null) {
                    try {
                        newAdapter.registerDataSetObserver(dataObserver);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    pendingLayout = true;
                    populateFromAdapter(newAdapter);
                } else {
                    clearTabs();
                }
            } else {
                net.fenrezo.android.core.ui.Logger2.warn("XLTabLayoutV2", "[onAdapterChanged] mViewPager != viewPager");
                viewPager.removeOnAdapterChangeListener(this);
                viewPager.removeOnPageChangeListener(XLTabLayoutV2.this);
            }
        }
    }

    /**
     * Rebuilds the tabs from the bound pager's adapter whenever it reports changed or invalidated
     * data, and clears them when no adapter is left.
     */
    private class AdapterDataObserver extends DataSetObserver {
        @Override
        public void onChanged() {
            notifyTabsChanged();
        }

        @Override
        public void onInvalidated() {
            notifyTabsChanged();
        }

        private void notifyTabsChanged() {
            PagerAdapter adapter = viewPager != null ? viewPager.getAdapter() : null;
            if (adapter != null) {
                pendingLayout = true;
                populateFromAdapter(adapter);
            } else {
                clearTabs();
            }
        }
    }

    /**
     * Receives the new tab index and the last ACTION_UP point in this layout's coordinates, before
     * the pager moves.
     */
    public interface OnTabClickListener {
        void onTabChanged(int currentPosition, float touchX, float touchY);
    }

    /**
     * 设置某个位置的红点类型
     *
     * @param position  位置
     * @param redPoints 红点
     */
    public void setBadgeTexts(int position, String... redPoints) {
        // Like setBadgeValue, but gives the badge red-point keys instead of a count; nothing is
        // stored, so a tab that does not exist yet gets no badge when it is built later.
        if (position < 0) {
            return;
        }

        if (!badgeEnabled) {
            setEnableBadge(true);
        }

        if (position < tabContainer.getChildCount()) {
            View view = tabContainer.getChildAt(position);
            if (view instanceof ViewGroup) {
                View badgeView = view.findViewById(R.id.xl_tab_layout_badge);
                if (!(badgeView instanceof TabBadgeView)) {
                    TabBadgeView tabBadgeView = createBadgeView();
                    ((ViewGroup) view).addView(tabBadgeView);
                    badgeView = tabBadgeView;
                }
                ((TabBadgeView) badgeView).setRedNodeTypes(redPoints);
            } else {
                net.fenrezo.android.core.ui.Logger2.errorMessage("setBadgeValue() called after bindData or viewPager");
            }
        }
    }
}
