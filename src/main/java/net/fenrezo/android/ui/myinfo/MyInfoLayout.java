/*
 * Lays out tappable icon entries in a grid with a fixed number of columns, sized from the screen
 * width, placing each child at absolute coordinates with setX/setY. Each add call appends one
 * MyInfoView at the slot given by the running item count. When that slot starts a new row, the
 * call also adds the gray vertical dividers for the row and the horizontal divider under it.
 * onMeasure derives the height from the same count, and clearItems resets the count along with the
 * views. The click listener is copied onto each item when it is added, so setItemClick must come
 * before the add calls.
 */
package net.fenrezo.android.ui.myinfo;

import android.content.Context;
import android.support.annotation.DrawableRes;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import net.fenrezo.android.common.tools.CollectionUtils2;
import net.fenrezo.android.common.tools.ScreenUtils;
import net.fenrezo.android.ui.R;

/**
 * 个人中心界面的图标网格
 */

public class MyInfoLayout extends FrameLayout {
    /**
     * Divider thickness in pixels; it is subtracted from cell sizes so dividers fill the space
     * between cells.
     */
    private int gap = 2;
    private int columnCount = 4;
    private View.OnClickListener itemClickListener;
    /**
     * Number of item cells added so far; it fixes the row and column of the next item and the
     * measured height.
     */
    private int itemCount = 0;

    public MyInfoLayout(Context context) {
        super(context);
    }


    public MyInfoLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setItemClick(View.OnClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public void addItem(String title, @DrawableRes int drawableId, String tag) {
        addItemWithBadge(title, drawableId, tag, null);
    }

    /**
     * Uses the tag as the item's identity, so a repeated tag adds nothing.
     */
    public void addItemIfAbsent(String title, @DrawableRes int drawableId, String tag) {
        if (hasItem(tag)) {
            return;
        }
        addItemWithBadge(title, drawableId, tag, null);
    }

    /**
     * The counter is reset together with the views so the next item starts again at row 0, column
     * 0; dividers are removed as well.
     */
    public void clearItems() {
        itemCount = 0;
        removeAllViews();
    }

    /**
     * With 4 columns on a 1080 px screen, the fifth item (itemCount 4) lands at row 1, column 0, x
     * 0, y 270, and being first in its row it also adds that row's dividers; nodeType is passed to
     * bind as the red-point type, and null leaves it unset.
     */
    public void addItemWithBadge(String title, @DrawableRes int drawableId, String tag, String nodeType) {
        int row = itemCount / columnCount;
        int column = itemCount % columnCount;
        MyInfoView myInfoView = new MyInfoView(getContext());

        // The column pitch minus the gap, so the row's horizontal divider takes the last gap
        // pixels, e.g. 1080 / 4 - 2 = 268.
        int itemHeight = ScreenUtils.getScreenWidth() / columnCount - gap;

        // The last column keeps the full pitch because no vertical divider follows it on the
        // right.
        int width = column == columnCount - 1 ? (ScreenUtils.getScreenWidth() / columnCount) :
                (ScreenUtils.getScreenWidth() / columnCount - gap);

        // A row's dividers are added once, with its first item, so a partly filled row still shows
        // every vertical divider.
        if (column == 0) {
            //分割栏
            //竖条
            for (int i = 1; i < columnCount; i++) {
                ImageView vGap = new ImageView(getContext());
                vGap.setY(ScreenUtils.getScreenWidth() * row / columnCount);
                vGap.setLayoutParams(new FrameLayout.LayoutParams(gap, itemHeight));
                vGap.setBackgroundResource(R.color.gray);
                // Divider i covers the last gap pixels of column i - 1, e.g. i = 1 gives 270 - 2 =
                // 268.
                vGap.setX(ScreenUtils.getScreenWidth() / columnCount * i - gap);
                addView(vGap);
            }
            //横条
            ImageView hGap = new ImageView(getContext());
            hGap.setX(0);
            // Bottom edge of the row, e.g. row 0 gives 270 - 2 = 268.
            hGap.setY(ScreenUtils.getScreenWidth() / columnCount * (row + 1) - gap);
            hGap.setLayoutParams(new FrameLayout.LayoutParams(ScreenUtils.getScreenWidth(), gap));
            hGap.setBackgroundResource(R.color.gray);
            addView(hGap);
        }
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(width, itemHeight);
        lp.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        myInfoView.bind(title, drawableId, nodeType);
        myInfoView.setLayoutParams(lp);
        myInfoView.setX(ScreenUtils.getScreenWidth() / columnCount * column);
        myInfoView.setY(ScreenUtils.getScreenWidth() * row / columnCount);
        myInfoView.setTag(tag);
        myInfoView.setOnClickListener(itemClickListener);
        addView(myInfoView);
        itemCount++;
    }

    /**
     * Scans the children linearly and checks only MyInfoView cells; divider ImageViews carry no
     * tag. Returns false for an empty layout.
     */
    public boolean hasItem(String flag) {
        boolean result = false;
        for (int i = 0; i < getChildCount(); i++) {
            View childAt = getChildAt(i);
            if (childAt instanceof MyInfoView) {
                if (CollectionUtils2.isEqual((String) childAt.getTag(), flag)) {
                    result = true;
                    break;
                }
            }
        }
        return result;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // When the parent does not fix the height, the height comes from the row count. For
        // example, 5 items in 4 columns give 2 rows, so 2 * 270 - 2 = 538; the final row's bottom
        // divider is trimmed off.
        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY
                || heightMeasureSpec == 0) {
            int rowCount = CollectionUtils2.ceilDiv(itemCount, columnCount);
            int height = rowCount * (ScreenUtils.getScreenWidth() / columnCount) - gap;
            setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), height);
        }
    }
}
