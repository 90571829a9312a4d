/*
 * Shows a row of page titles for a ViewPager, with a sliding highlight view behind the selected
 * title and optional small dots beside titles. setupWithViewPager registers a page listener and,
 * until the view has a size, defers to onSize, which calls rebuild. rebuild stacks a background
 * strip, the slider and one TextView per page, and records the right edge of each title's text for
 * dot placement. Page scrolls move the slider by tabWidth times the fractional page position, a
 * page selection recolors the titles and hides that page's dot, and a click on a title sets the
 * pager's current item.
 */
package net.fenrezo.android.ui.widget.tab.shadow;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import net.fenrezo.android.common.tools.CollectionUtils2;
import net.fenrezo.android.common.tools.NumberUtils;
import net.fenrezo.android.common.tools.ScreenUtils;
import net.fenrezo.android.common.tools.ViewUtils;
import net.fenrezo.android.ui.R;

public class ShadowTabIndicator extends FrameLayout implements View.OnClickListener, ViewUtils.SizeCallback {
    private ViewPager viewPager;
    private PagerAdapter adapter;
    /**
     * Keyed by tab index; titleViews and titleCenterX are refilled by each buildTabs, while
     * pointViews holds dots created lazily by showPoint.
     */
    private SparseArray<TextView> titleViews;
    private SparseArray<Integer> titleCenterX;
    private SparseArray<View> pointViews;
    private View slider;
    /**
     * Content size with this view's padding removed; both stay 0 until onSize stores them, which
     * decides whether setupWithViewPager can rebuild at once.
     */
    private int width = 0;
    private int height = 0;
    /**
     * Shared by buildTabs and both slider movements, so tab layout and slider steps use the same
     * pixel width.
     */
    private int tabWidth;
    /**
     * Read only by onSize, which reapplies it after each rebuild.
     */
    private int currentPosition = 0;


    private Context context;

    //<editor-fold desc="attrs">
    private int textSize;
    private int pointViewSize;
    private int tabPaddingHorizontal;
    private int tabPaddingVertical;
    private int textColorNormal;
    private int textColorSelected;
    private Drawable backgroundDrawableSelected;
    private int backgroundColorNormal;
    private int backgroundColorSelected;
    private Drawable pointBackgroundDrawable;
    private int pointTop;
//</editor-fold>

    public ShadowTabIndicator(Context context) {
        this(context, null, 0);
    }

    public ShadowTabIndicator(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ShadowTabIndicator(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.ShadowTabIndicator);
        textSize = array.getDimensionPixelSize(R.styleable.ShadowTabIndicator_si_textSize, ScreenUtils.spToPx(14.0F));
        pointViewSize = array.getDimensionPixelSize(R.styleable.ShadowTabIndicator_si_pointViewSize, ScreenUtils.dpToPx(13.0F));
        tabPaddingHorizontal = array.getDimensionPixelSize(R.styleable.ShadowTabIndicator_si_tabPaddingHorizontal, ScreenUtils.dpToPx(4.0F));
        tabPaddingVertical = array.getDimensionPixelSize(R.styleable.ShadowTabIndicator_si_tabPaddingVertical, ScreenUtils.dpToPx(4.0F));
        textColorNormal = array.getColor(R.styleable.ShadowTabIndicator_si_textColorNormal, Color.argb(127, 255, 255, 255));
        textColorSelected = array.getColor(R.styleable.ShadowTabIndicator_si_textColorSelected, Color.parseColor("#212121"));
        backgroundDrawableSelected = array.getDrawable(R.styleable.ShadowTabIndicator_si_backgroundDrawableSelected);
        backgroundColorNormal = array.getColor(R.styleable.ShadowTabIndicator_si_backgroundColorNormal, Color.argb(51, 255, 255, 255));
        backgroundColorSelected = array.getColor(R.styleable.ShadowTabIndicator_si_backgroundColorSelected, Color.WHITE);
        pointBackgroundDrawable = array.getDrawable(R.styleable.ShadowTabIndicator_si_pointBackgroundDrawable);
        array.recycle();
        // Baseline for dots: with tabPaddingVertical 8 and pointViewSize 26, pointTop is (int)(8 +
        // 16.07) = 24, and showPoint sets the top margin to 24 - 26 = -2.
        pointTop = (int) (tabPaddingVertical + pointViewSize * .618f);
    }

    public void setupWithViewPager(ViewPager viewPager) {
        if (viewPager != null) {
            this.viewPager = viewPager;
            this.adapter = viewPager.getAdapter();
            // A new listener is added on every call, and the adapter is captured once here, so
            // later adapter swaps on the pager are not seen.
            this.viewPager.addOnPageChangeListener(new PageChangeListener());
            //视图尺寸有效，直接重建，否则监听视图尺寸
            if (width != 0 && height != 0) {
                rebuild();
            } else {
                ViewUtils.onSizeReady(this, this);
            }
        }
    }

    public void rebuild() {
        // Children are added in drawing order: background first, slider over it, titles on top;
        // dots added later by showPoint draw above all of them.
        removeAllViews();
        buildBackground();
        buildSlider();
        buildTabs();
    }

    private void buildTabs() {
        int count = adapter.getCount();
        titleViews = new SparseArray<>(count);
        titleCenterX = new SparseArray<>(count);
        pointViews = new SparseArray<>(count);
        int left = this.tabPaddingHorizontal;
        // Tabs split the width inside the horizontal padding evenly: width 1000, padding 12 and 4
        // pages give (1000 - 24) / 4 = 244, and the remainder of the integer division stays unused
        // at the right.
        tabWidth = count == 0 ? 0 : (width - this.tabPaddingHorizontal * 2) / count;
        for (int i = 0; i < count; i++) {
            // A null page title becomes an empty string, so measureText below gets 0 and the dot
            // sits at the tab center.
            String title = adapter.getPageTitle(i) == null ? "" : adapter.getPageTitle(i).toString();
            TextView tv = new TextView(this.context);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            tv.setTextColor(textColorNormal);
            tv.setText(title);
            tv.setGravity(Gravity.CENTER);
            LayoutParams lp = new LayoutParams(tabWidth, height - tabPaddingVertical * 2);
            lp.leftMargin = left;
            lp.topMargin = tabPaddingVertical;
            // The Integer index stored here is what onClick parses back into a page number.
            tv.setTag(i);
            tv.setOnClickListener(this);
            addView(tv, lp);
            // Center of the tab plus half the text width, that is, the right edge of the centered
            // text: tabWidth 244, left 12 and text 60 px wide give 122 + 12 + 30 = 164.
            int centerX = (int) (tabWidth / 2 + left + tv.getPaint().measureText(title) / 2);
            //让红点跟随文本动
            this.titleCenterX.put(i, centerX);
            this.titleViews.put(i, tv);

            left += tabWidth;
        }
        // Starts with tab 0 highlighted; onSize then applies the stored currentPosition.
        if (count > 0) this.titleViews.get(0).setTextColor(textColorSelected);
    }

    private void buildBackground() {
        View backgroundView = new View(context);
        backgroundView.setBackgroundColor(backgroundColorNormal);
        // Covers the same area as the row of tabs, so unselected tabs show this color behind their
        // text.
        LayoutParams bgvLp = new LayoutParams(width - tabPaddingHorizontal * 2, height - tabPaddingVertical * 2);
        bgvLp.leftMargin = tabPaddingHorizontal;
        bgvLp.topMargin = tabPaddingVertical;
        addView(backgroundView, bgvLp);
    }

    private void buildSlider() {
        this.slider = new View(context);
        int count = adapter.getCount();
        int sliderTabWidth = count == 0 ? 0 : (width - tabPaddingHorizontal * 2) / count;
        // Same per-tab width as buildTabs, plus the horizontal padding on both sides and the full
        // height, so at x 0 it covers tab 0 and extends into the padding around it; moves are in
        // steps of tabWidth.
        LayoutParams slp = new LayoutParams(sliderTabWidth + tabPaddingHorizontal * 2, height);
        addView(slider, slp);
        // A configured drawable takes precedence over the selected color.
        if (this.backgroundDrawableSelected != null) {
            slider.setBackgroundDrawable(this.backgroundDrawableSelected);
        } else {
            slider.setBackgroundColor(this.backgroundColorSelected);
        }
    }

    public void showPoint(int num) {
        // Hiding every known dot first leaves only the dot for num visible after this call.
        hideAllPoints();
        LayoutParams lp = null;
        View pointView = pointViews.get(num);
        if (pointView == null) {
            pointView = new View(context);
            addView(pointView);
        } else {
            pointView.setVisibility(VISIBLE);
            ViewGroup.LayoutParams pLp = pointView.getLayoutParams();
            if (pLp != null && pLp instanceof LayoutParams) {
                lp = (LayoutParams) pLp;
            }
        }
        pointViews.put(num, pointView);

        if (lp == null) {
            lp = new LayoutParams(pointViewSize, pointViewSize);
        } else {
            lp.width = pointViewSize;
            lp.height = pointViewSize;
        }
        lp.topMargin = pointTop - pointViewSize;
        // Uses the x recorded by buildTabs, so showPoint works only after a rebuild, for an index
        // that rebuild created; the dot starts at the right edge of the title text.
        lp.leftMargin = this.titleCenterX.get(num);
        pointView.setLayoutParams(lp);

        if (this.pointBackgroundDrawable != null) {
            pointView.setBackgroundDrawable(this.pointBackgroundDrawable);
        } else {
            pointView.setBackgroundColor(Color.BLACK);
        }
    }

    public void hideAllPoints() {
        // Walks the stored keys rather than 0..count, since dots exist only for indexes that
        // showPoint has used.
        for (int i = 0; i < pointViews.size(); i++) {
            hidePoint(pointViews.keyAt(i));
        }
    }

    public void hidePoint(int num) {
        if (CollectionUtils2.isEmpty(pointViews)) return;
        View pointView = pointViews.get(num);
        if (pointView != null)
            pointView.setVisibility(GONE);
    }

    private void selectTab(int p) {
        if (CollectionUtils2.isEmpty(titleViews)) return;
        for (int i = 0; i < titleViews.size(); i++) {
            int key = titleViews.keyAt(i);
            if (key == p)
                titleViews.get(key).setTextColor(textColorSelected);
            else
                titleViews.get(key).setTextColor(textColorNormal);
        }
        // Snaps the slider to the tab's step; onPageScrolled handles the in-between positions.
        slider.setTranslationX(tabWidth * p);
    }

    @Override
    public void onSize(int width, int height) {
        // Subtracting padding makes width and height the content area that all the build methods
        // lay out in.
        this.width = width - getPaddingLeft() - getPaddingRight();
        this.height = height - getPaddingTop() - getPaddingBottom();
        rebuild();
        // rebuild resets the highlight to tab 0, so the stored position is pushed back to the
        // pager and applied to titles and dots here.
        this.viewPager.setCurrentItem(this.currentPosition);
        this.onPageChanged(this.currentPosition);
    }

    @Override
    public void onClick(View v) {
        Object tag = v.getTag();
        if (tag != null) {
            // The tag is the Integer set in buildTabs; parsing its text yields the page index.
            int p = NumberUtils.parseIntOrZero(tag.toString());
            this.viewPager.setCurrentItem(p);
        }
    }

    private class PageChangeListener extends ViewPager.SimpleOnPageChangeListener {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            if (ShadowTabIndicator.this.slider != null) {
                // Follows the drag: tabWidth 244 at position 1 with offset 0.5 gives (int)(244 *
                // 1.5) = 366 px.
                int f = (int) (tabWidth * (position + positionOffset));
                slider.setTranslationX(f);
            }
        }

        @Override
        public void onPageSelected(int position) {
            super.onPageSelected(position);
            onPageChanged(position);
        }
    }

    private void onPageChanged(int position) {
        selectTab(position);
        hidePoint(position);
    }

    /**
     * Only stores the value; nothing moves until the next onSize.
     */
    public void setCurrentPosition(int currentPosition) {
        this.currentPosition = currentPosition;
    }
}
