/*
 * Wraps a MultiSelectColorTabLayout from an inflated layout and places two shadow views beside
 * whichever tab it reports as selected. The tab layout calls onPosSelected through the callback
 * registered in init. That method reads the tab's edges, or derives them from itemWidth before
 * layout, then shows, hides and moves the shadows. The shadow on a side where the selected tab
 * touches the row's end is hidden.
 */
package net.fenrezo.android.ui.widget.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.List;

import net.fenrezo.android.common.widget.MultiSelectColorTabLayout;
import net.fenrezo.android.ui.R;

public class ShadowTabLayout extends FrameLayout implements MultiSelectColorTabLayout.OnPosSelectCallBack {

    private MultiSelectColorTabLayout tabLayout;
    private View leftShadow;
    private View rightShadow;
    /**
     * Pixel width of a shadow; the left shadow is shifted left by this much so that it ends at the
     * tab's left edge.
     */
    private int shadowLength;

    public ShadowTabLayout(Context context) {
        super(context);
        init(context);
    }

    public ShadowTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        shadowLength = context.getResources().getDimensionPixelSize(R.dimen.shadow_d2_length);

        View rootView = LayoutInflater.from(context).inflate(R.layout.shadow_tab_layout, this, true);
        tabLayout = (MultiSelectColorTabLayout) rootView.findViewById(R.id.hs_shadowLayout_tab);
        tabLayout.setPosSelectCallBack(this);
        leftShadow = rootView.findViewById(R.id.view_shadowLayout_left);
        rightShadow = rootView.findViewById(R.id.view_shadowLayout_right);
    }

    public void setBgSelectorList(List<Integer> list) {
        tabLayout.setBgSelectorList(list);
    }

    public MultiSelectColorTabLayout getTabLayout() {
        return tabLayout;
    }

    @Override
    public void onPosSelected(int index) {
        int shadowLeftX, shadowRightX;
        ViewGroup actualContent = tabLayout.getActualContent();
        int size = actualContent.getChildCount();

        // index must name an existing child, since the view is read directly.
        View initView = actualContent.getChildAt(index);
        shadowLeftX = initView.getLeft();
        shadowRightX = initView.getRight();
        // Before layout the edges are estimated from equal item widths: itemWidth 120 and index 2
        // give 240 to 360. When itemWidth is also 0 the shadows are left unchanged.
        if (initView.getWidth() == 0) { //还未经过onLayout
            if (tabLayout.itemWidth == 0) {
                return;
            }
            shadowLeftX = index * tabLayout.itemWidth;
            shadowRightX = shadowLeftX + tabLayout.itemWidth;
        }

        // A lone tab is both first and last, so both shadows end up hidden.
        if (index == 0) { //左边到顶
            leftShadow.setVisibility(GONE);
            rightShadow.setVisibility(index == size - 1 ? GONE : VISIBLE);

            rightShadow.setX(shadowRightX);
        } else if (index == size - 1) { //右边到顶
            leftShadow.setVisibility(VISIBLE);
            rightShadow.setVisibility(GONE);

            leftShadow.setX(shadowLeftX - shadowLength);
        } else {
            leftShadow.setVisibility(VISIBLE);
            rightShadow.setVisibility(VISIBLE);

            leftShadow.setX(shadowLeftX - shadowLength);
            rightShadow.setX(shadowRightX);
        }
    }

}
