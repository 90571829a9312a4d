/*
 * Builds a paged emoji keyboard: setEmojiList cuts a flat list into pages of row times column
 * cells, ends each page with a backspace cell, and hands the pages to a ViewPager with a page
 * indicator. Each page is an EmojiconGridView made by the inner adapter. A tapped cell either
 * inserts its emoji at the cursor of the EditText passed to bindEditText or sends a delete key
 * press to it. Call bindEditText before taps are expected, because taps are ignored while no
 * EditText is bound. Each grid's scroll state is kept in an array indexed by page and reapplied
 * when the pager rebuilds that page.
 */
package net.fenrezo.android.ui.emojicon;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

import net.fenrezo.android.common.base.XLBaseSwipeBackActivity;
import net.fenrezo.android.common.tools.ScreenUtils;
import net.fenrezo.android.ui.R;
import net.fenrezo.android.ui.emojicon.emoji.Emojicon;
import net.fenrezo.android.ui.emojicon.ids.IdGenerator;
import net.fenrezo.android.ui.widget.imageSwitch.PageIndicator;

public class EmojiPageView extends LinearLayout {
    /**
     * Marker text for the backspace cell. EmojiconAdapter draws it as an icon, and the click
     * handler turns it into a delete key press.
     */
    public static final String BACKSPACE_KEY = "BACKSPACE";
    private static final int DEFAULT_ROWS = 3;
    private static final int DEFAULT_COLUMNS = 8;
    private ViewPager viewPager;
    private PageIndicator indicator;
    /**
     * Added on attach and removed on detach, so the pager keeps no reference to it while this view
     * is off-window.
     */
    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    };

    public EmojiPageView(Context context) {
        super(context);
        initView(context);
    }

    public EmojiPageView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public EmojiPageView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        setOrientation(VERTICAL);
        setBackgroundColor(Color.parseColor("#f7f7f9"));
        LayoutInflater.from(context).inflate(R.layout.view_emoji_page, this);
        viewPager = (ViewPager) findViewById(R.id.vp_emoji_page);
        // Hands the pager to the host swipe-back activity's ignore list, so horizontal drags over
        // the pager are left to the pager. Hosts of any other type skip this.
        if (getContext() instanceof XLBaseSwipeBackActivity) {
            XLBaseSwipeBackActivity ctx = (XLBaseSwipeBackActivity) getContext();
            ctx.addIgnoredViews(new View[]{viewPager});
        }
        indicator = (PageIndicator) findViewById(R.id.view_indicator);
    }

    /**
     * Uses the pages exactly as given, with no padding or backspace cell, and keeps the grid's own
     * column count because this adapter's numColumns stays 0.
     */
    public void setEmojiPages(@NonNull List<EmojiconPage> pages) {
        viewPager.setAdapter(new EmojiGridPagerAdapter(getContext(), pages));
        indicator.setViewPager(viewPager);
    }

    public void setEmojiList(@NonNull List<Emojicon> emojiconList) {
        setEmojiList(emojiconList, DEFAULT_ROWS, DEFAULT_COLUMNS);
    }

    private EditText editText;

    public void bindEditText(EditText editText) {
        this.editText = editText;
        EmojiconHelper.addEmojiWatcher(editText);
    }

    /**
     * row times column must be at least 2, since pageEmojiCount is used as a divisor. An empty
     * list gives zero pages.
     */
    public void setEmojiList(@NonNull List<Emojicon> emojiconList, int row, int column) {
        int totalCount = emojiconList.size();
        // The last cell of every page is reserved for the backspace key
        int pageEmojiCount = column * row - 1;
        // This is a ceiling division. With the default 3 by 8 grid, pageEmojiCount is 23, and 50
        // emojis give 50/23 = 2 with remainder 4, so 3 pages.
        int pageCount = totalCount % pageEmojiCount == 0 ? totalCount / pageEmojiCount : (totalCount / pageEmojiCount) + 1;
        List<EmojiconPage> pages = new ArrayList<>(pageCount);
        List<Emojicon> emojiconPage;
        for (int pagerIndex = 0; pagerIndex < pageCount; pagerIndex++) {
            emojiconPage = new ArrayList<>();
            // The end index is clamped to totalCount so the last page takes only what is left. In
            // the 50-emoji case that is subList(46, 50), which holds 4 emojis.
            emojiconPage.addAll(emojiconList.subList(pagerIndex * pageEmojiCount, (pagerIndex + 1) * pageEmojiCount > totalCount ? totalCount : (pagerIndex + 1) * pageEmojiCount));
            // Null entries fill a short last page up to 23 cells, so the backspace still lands in
            // the final cell. The adapter draws nulls blank, and the click handler ignores them.
            if (emojiconPage.size() < column * row - 1) {
                for (int i = emojiconPage.size(); i < column * row - 1; i++) {
                    emojiconPage.add(null);
                }
            }
            emojiconPage.add(new Emojicon(BACKSPACE_KEY));
            pages.add(new EmojiconPage(emojiconPage.toArray(new Emojicon[emojiconPage.size()])));
        }
        viewPager.setAdapter(new EmojiGridPagerAdapter(getContext(), pages, column));
        indicator.setViewPager(viewPager);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        viewPager.addOnPageChangeListener(pageChangeListener);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        viewPager.removeOnPageChangeListener(pageChangeListener);
    }

    /**
     * Makes one grid view per page on demand. It keeps each page's saved state in savedStates,
     * indexed by position, across destroy and re-create and across the pager's own saveState and
     * restoreState.
     */
    class EmojiGridPagerAdapter extends PagerAdapter {
        private Context context;
        private final List<EmojiconPage> pages;
        private EmojiconGridView.SavedState[] savedStates;
        /**
         * A value of 0 means the grid keeps its own column count. It is set only by the
         * three-argument constructor.
         */
        private int numColumns;

        public EmojiGridPagerAdapter(Context context, @NonNull List<EmojiconPage> pages) {
            this.context = context;
            this.pages = pages;
            savedStates = new EmojiconGridView.SavedState[pages.size()];
        }

        public EmojiGridPagerAdapter(Context context, @NonNull List<EmojiconPage> pages, int column) {
            this.context = context;
            this.pages = pages;
            savedStates = new EmojiconGridView.SavedState[pages.size()];
            this.numColumns = column;
        }

        @Override
        public int getCount() {
            return pages.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            final EmojiconPage emojiconPage = pages.get(position);
            EmojiconGridView gridView = new EmojiconGridView(context);
            // restoreHierarchyState finds state by view id, so each grid needs a unique id. API 18
            // and up uses the platform generator, and older versions use IdGenerator.
            if (Build.VERSION.SDK_INT > 17) {
                gridView.setId(View.generateViewId());
            } else {
                gridView.setId(IdGenerator.next());
            }
            gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
            container.addView(gridView);
            if (numColumns != 0) {
                gridView.setNumColumns(numColumns);
            }
            gridView.setPadding(0, ScreenUtils.dpToPx(12.0F), 0, 0);
            gridView.setEmojiData(emojiconPage.getEmojis(), false);
            // State saved in destroyItem for this position is given back under the new grid's id.
            if (savedStates[position] != null) {
                SparseArray<Parcelable> mSavedState = new SparseArray<>(1);
                mSavedState.put(gridView.getId(), savedStates[position]);
                gridView.restoreHierarchyState(mSavedState);
            }
            gridView.setOnEmojiconClickedListener(new EmojiconGridView.OnEmojiconClickedListener() {
                @Override
                public void onEmojiconClicked(Emojicon emojicon) {
                    // Taps are ignored when no EditText is bound or the cell is a null padding
                    // cell.
                    if (editText != null && emojicon != null) {
                        if (BACKSPACE_KEY.equals(emojicon.getText())) {
                            // A matching down and up pair of delete key events makes the EditText
                            // remove text just as a key press would.
                            KeyEvent event = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL);
                            KeyEvent event1 = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL);
                            editText.onKeyDown(KeyEvent.KEYCODE_DEL, event);
                            editText.onKeyUp(KeyEvent.KEYCODE_DEL, event1);
                        } else {
                            EmojiconHelper.insertEmojicon(editText, emojicon);
                        }

                    }
                }
            });
            return gridView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            EmojiconGridView gridView = (EmojiconGridView) object;
            // The grid's state is captured here so instantiateItem can restore it if the page
            // comes back.
            savedStates[position] = (EmojiconGridView.SavedState) gridView.onSaveInstanceState();
            container.removeView((View) object);
        }

        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
            // Keeps the indicator's page count in step with the adapter.
            if (indicator != null) {
                indicator.refresh();
            }
        }

        @Override
        public Parcelable saveState() {
            Bundle bundle = new Bundle();
            // restoreState reads this array back under the same "states" key.
            bundle.putParcelableArray("states", savedStates);
            return bundle;
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {
            // A null state leaves the current savedStates unchanged. Otherwise the array is
            // replaced, and its length is taken from the restored bundle.
            if (state != null) {
                Bundle bundle = (Bundle) state;
                bundle.setClassLoader(loader);
                Parcelable[] parcelables = bundle.getParcelableArray("states");
                savedStates = new EmojiconGridView.SavedState[parcelables.length];
                for (int i = 0; i < parcelables.length; i++) {
                    savedStates[i] = (EmojiconGridView.SavedState) parcelables[i];
                }
            }
            super.restoreState(state, loader);
        }

    }
}
