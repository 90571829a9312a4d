/*
 * A tab bar built from pairs of drawable id and title. setTabs works out a width for each tab and
 * places one inflated item per tab side by side, using left margins inside this FrameLayout. Each
 * item's tag holds its index, so a click goes through onClick to selectTab, which highlights the
 * chosen tab, resets the previous one and reports to the TabCallback. Bitmap icons show a
 * grayscale copy when unselected and the original bitmap from the bitmaps list when selected;
 * other drawables rely on the image view's selected state.
 */
package net.fenrezo.android.ui.widget.custom;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.util.Pair;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.fenrezo.android.common.tools.CollectionUtils2;
import net.fenrezo.android.common.tools.ScreenUtils;
import net.fenrezo.android.common.tools.ViewUtils;
import net.fenrezo.android.core.image.ImageTools;
import net.fenrezo.android.ui.R;

public class IconTextTabLayout extends FrameLayout implements View.OnClickListener {
    private TabCallback callback;
    private List<Bitmap> bitmaps; // 资源图片标签
    private SparseArray<Pair<ImageView, TextView>> tabViews; // 标签容器
    /**
     * Measured on the first setTabs call and kept for every later call, even if the view is
     * resized.
     */
    private int tabWidth = 0; // 标签的宽度
    private int selectedIndex = -1; // 被选中的标签索引

    private int normalColor; // 普通颜色
    private int selectedColor; // 选中颜色

    private int imageWidth;
    private int imageHeight;
    private long lastClickTime = 0; // 最后一次点击的时间
    private static final int DOUBLE_CLICK_INTERVAL = 1000; // 多次点击的最大间隔
    /**
     * Set by the first repeat click on the selected tab; the next repeat click within
     * DOUBLE_CLICK_INTERVAL milliseconds fires onTabReselected.
     */
    private boolean awaitingDoubleTap;

    public IconTextTabLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(context, attrs);
    }

    public IconTextTabLayout(Context context) {
        this(context, null, 0);
    }

    public IconTextTabLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        if (attrs != null) {
            TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.IconTextTabLayout);
            normalColor = array.getColor(R.styleable.IconTextTabLayout_itNormalColor, getResources()
                    .getColor(R.color.Grey_800));
            selectedColor = array.getColor(R.styleable.IconTextTabLayout_itSelectedColor, 0xFFFF5722);
            // getDimension returns pixels, and the cast truncates them to an int.
            imageWidth = (int) array.getDimension(R.styleable.IconTextTabLayout_imageWidth,
                    ScreenUtils.dpToPx(32.0f));
            imageHeight = (int) array.getDimension(R.styleable.IconTextTabLayout_imageHeight,
                    ScreenUtils.dpToPx(32.0f));
            array.recycle();
        } else {
            normalColor = getResources().getColor(R.color.Grey_800);
            selectedColor = 0xFFFF5722;
            imageWidth = ScreenUtils.dpToPx(32.0f);
            imageHeight = ScreenUtils.dpToPx(32.0f);
        }
    }

    public void setTabs(List<Pair<Integer, String>> tabArgs) {

        if (tabWidth == 0) {
            tabWidth = getWidth() > 0 ? getWidth() - getPaddingLeft() - getPaddingRight() : 0;
            if (tabWidth == 0) {
                // 如果布局仍然没有测量,这里只能采用这种办法获取宽度
                tabWidth = ScreenUtils.getScreenWidth() - getPaddingLeft() - getPaddingRight();
            }
        }
        int length = tabArgs.size();
        if (bitmaps != null) {
            bitmaps.clear();
        } else {
            bitmaps = new ArrayList<>(length);
        }
        if (tabViews != null) {
            // Old items and the selection are cleared so that indexes restart at 0; the callback
            // is kept.
            removeAllViews();
            tabViews.clear();
            selectedIndex = -1;
        } else {
            tabViews = new SparseArray<>(length);
        }

        // tabArgs must not be empty, since its size is a divisor; integer division with a width of
        // 1000 and 3 tabs gives 333 each, leaving 1 px unused.
        int tabTotalWidth = tabWidth / length;

        LayoutInflater inflater = LayoutInflater.from(getContext());

        for (int i = 0; i < tabArgs.size(); i++) {
            // Inflated without a parent, so addTab supplies the layout params when it adds the
            // item.
            addTab(inflater.inflate(R.layout.item_icon_text_tab_view, null),
                    i,
                    tabTotalWidth,
                    tabArgs.get(i).first,
                    tabArgs.get(i).second);
        }
    }

    public int getTabCount() {
        return tabViews == null ? 0 : tabViews.size();
    }

    public void setTabCallback(TabCallback callback) {
        this.callback = callback;
    }

    private void addTab(View tabView, int index, int tabWidth, int resId, String title) {
        // -1 is MATCH_PARENT for the height; each tab is placed by its left margin, so index 2
        // with a width of 333 starts at 666.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(tabWidth, -1);
        params.leftMargin = index * tabWidth;
        addView(tabView, params);

        // onClick reads this tag back to find which tab was pressed.
        tabView.setTag(index);
        Drawable drawable = getResources().getDrawable(resId);

        TextView titleView = (TextView) tabView.findViewById(R.id.tv_iconTextTab_text);
        titleView.setText(title);
        titleView.setTextColor(normalColor);

        ImageView imageView = (ImageView) tabView.findViewById(R.id.iv_iconTextTab_icon);
        // These params apply only if the icon's parent in the item layout is a LinearLayout.
        imageView.setLayoutParams(new LinearLayout.LayoutParams(imageWidth, imageHeight));
        if (drawable instanceof BitmapDrawable) {
            Bitmap bitmap = ((BitmapDrawable) getResources().getDrawable(resId)).getBitmap();

            // Indexes into bitmaps match tab indexes only when every tab icon is a BitmapDrawable,
            // because other icons add no entry.
            bitmaps.add(bitmap);// 加入未被染色的位图

            // An unselected bitmap tab shows a grayscale copy; highlightTab later swaps in the
            // stored original.
            imageView.setImageBitmap(ImageTools.toGrayscale(bitmap));
        } else {
            // These icons change look only through setSelected, and resetTab and highlightTab call
            // it only while bitmaps is empty.
            imageView.setImageResource(resId);
            imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        }

        ViewUtils.setBackgroundCompat(tabView, R.drawable.selector_transparent_gray);
        tabView.setOnClickListener(this);

        tabViews.put(index, new Pair<>(imageView, titleView));
    }

    public void selectTab(int tabIndex) {
        // The callback must be set before selectTab is called directly, because it is used below
        // without a null check; onClick checks it.
        if (CollectionUtils2.isEmpty(tabViews)) return;
        // No tab is selected yet, after construction or setTabs, so there is no previous tab to
        // reset.
        if (selectedIndex < 0) {
            highlightTab(tabIndex);
            callback.onTabSelected(tabIndex);
            selectedIndex = tabIndex;
        } else {
            if (selectedIndex == tabIndex) {
                //双击一样的元素
                long clickTime = System.currentTimeMillis();
                // With tab 1 selected, a click on it at 0 ms sets awaitingDoubleTap, a click at
                // 600 ms fires onTabReselected and clears it, and a click at 1200 ms sets it
                // again.
                if (awaitingDoubleTap && ((clickTime - lastClickTime) < DOUBLE_CLICK_INTERVAL)) {
                    callback.onTabReselected(tabIndex);
                    awaitingDoubleTap = false;
                } else {
                    awaitingDoubleTap = true;
                }
                lastClickTime = clickTime;

            } else {
                // Switching tabs clears any pending double tap, so a single click on the new tab
                // cannot count as the second click.
                resetTab(selectedIndex);
                awaitingDoubleTap = false;
                highlightTab(tabIndex);
                callback.onTabSelected(tabIndex);
            }
            selectedIndex = tabIndex;
        }
    }

    @Override
    public void onClick(View v) {
        if (callback != null) {
            int newPosition;
            Object attach = v.getTag();

            if (attach != null) {
                // addTab sets every tag to an Integer index; a view without a tag is ignored.
                newPosition = (Integer) attach;
            } else {
                return;
            }
            selectTab(newPosition);
        }
    }

    void resetTab(int oldPosition) {
        Pair<ImageView, TextView> tuple = tabViews.get(oldPosition);
        // An empty bitmaps list means no tab icon was a bitmap, so the selected state drives the
        // icon's look.
        if (bitmaps.isEmpty()) {
            tuple.first.setSelected(false);
        } else {
            Bitmap bitmap = ImageTools.toGrayscale(bitmaps.get(oldPosition));
            tuple.first.setImageBitmap(bitmap);
        }
        tuple.second.setTextColor(normalColor);
    }

    void highlightTab(int newPosition) {
        Pair<ImageView, TextView> tuple = tabViews.get(newPosition);
        if (bitmaps.isEmpty()) {
            tuple.first.setSelected(true);
        } else {
            tuple.first.setImageBitmap(bitmaps.get(newPosition));
        }
        tuple.second.setTextColor(selectedColor);
    }

    public interface TabCallback {

        void onTabSelected(int index);

        void onTabReselected(int index);
    }
}
