/*
 * Turns a FloatingActionButton into a speed-dial menu. setup stores the fab, the items and the
 * listener, wires the fab's click handler, and builds a full-size overlay LinearLayout inside the
 * fab's parent with one inflated label-plus-button row per MenuItem. expand and collapse fade
 * every row except the last with staggered alpha animators, and swap visibility between the
 * overlay and the real fab. The expanded and animating flags are shared by the fab click handler
 * and both animations, so a tap during an animation is ignored.
 */
package net.fenrezo.android.ui.widget.custom;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Color;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.fenrezo.android.common.tools.CollectionUtils2;
import net.fenrezo.android.common.tools.ScreenUtils;
import net.fenrezo.android.ui.R;

public class FabMenu {

    /**
     * 交错延迟,菜单依次收回或展开的延迟.毫秒
     */
    private static final int STAGGER_DELAY_MS = 20;
    private static final int ANIMATION_DURATION_MS = 80;

    private static final String TAG = FabMenu.class.getSimpleName();

    private static final int OVERLAY_COLOR = Color.parseColor("#e6f5f5f5");

    private FloatingActionButton fab;
    private Context context;

    /**
     * Overlay that fills the fab's parent. It is created on the first setup and only emptied on
     * later ones, so repeated setup calls never add a second overlay.
     */
    private LinearLayout menuContainer;

    private OnMenuItemClickListener itemClickListener;

    private List<MenuItem> menuItems;

    // 这两个是状态字段,为了防止fab被连续点击导致意外的状态发生
    private boolean expanded = false;
    private boolean animating = false;


    /**
     * setupClickListener must run before setupViews because it reads context from the fab, and
     * addMenuItems skips all work while context is null.
     */
    public void setup(FloatingActionButton fab, List<MenuItem> menuItems, OnMenuItemClickListener itemClickListener) {
        this.fab = fab;
        this.menuItems = menuItems;
        this.itemClickListener = itemClickListener;
        setupClickListener();
        setupViews();
    }

    private void setupClickListener() {
        if (fab != null) {
            context = fab.getContext();
            fab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A tap that lands while either animation is running matches neither branch
                    // and is dropped, which keeps expanded in step with what is on screen.
                    if (expanded && !animating) {
                        collapse();
                    } else if (!expanded && !animating) {
                        expand();
                    }
                }
            });
        }
    }

    private void setupViews() {
        createMenuContainer();
        addMenuItems();
    }

    private void createMenuContainer() {
        if (menuContainer == null) {
            menuContainer = new LinearLayout(context);
            menuContainer.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            menuContainer.setOrientation(LinearLayout.VERTICAL);
            menuContainer.setGravity(Gravity.BOTTOM | Gravity.RIGHT);
            menuContainer.setBackgroundColor(OVERLAY_COLOR);
            menuContainer.setClipToPadding(false);
            menuContainer.setClipChildren(false);
            menuContainer.setWillNotDraw(true);
            menuContainer.setVisibility(View.GONE);
            // Tapping the overlay area collapses the menu.
            menuContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    collapse();
                }
            });

            ViewParent fabParent = fab.getParent();
            // FabMenu supports the specified layout
            if (fabParent instanceof FrameLayout || fabParent instanceof RelativeLayout || fabParent instanceof CoordinatorLayout) {
                ViewGroup parent = (ViewGroup) fabParent;
                // The overlay is added as the parent's last child and brought to front so it draws
                // over the fab and its siblings.
                parent.addView(menuContainer);

                // Right and bottom padding copy the fab's margins, so the bottom-right-anchored
                // rows line up with where the fab sits. The cast assumes the fab's layout params
                // carry margins.
                ViewGroup.MarginLayoutParams fabLp = (ViewGroup.MarginLayoutParams) fab.getLayoutParams();
                menuContainer.setPadding(0, 0, fabLp.rightMargin, fabLp.bottomMargin);
                menuContainer.bringToFront();
            } else {
                // An unsupported parent leaves the overlay detached, so a later expand changes
                // nothing visible.
                Log.i(TAG, "MenuItemParent requires that the parent must be a FrameLayout or RelativeLayout or CoordinatorLayout");
            }
        } else {
            menuContainer.removeAllViews();
        }
    }


    /**
     * Inflates one row per item in list order. The last item becomes the bottom row, which stays
     * opaque at normal size; every other row starts transparent and gets the spacing computed
     * below.
     */
    private void addMenuItems() {
        if (CollectionUtils2.isEmpty(menuItems) || context == null) {
            return;
        }
        Resources res = context.getResources();
        // Half the size difference between a normal and a mini button, used as a right margin to
        // center a mini button over the normal-size column; for example, sizes of 56 px and 40 px
        // give 8 px.
        int fabHorizontalMargin = (res.getDimensionPixelOffset(R.dimen.fab_size_normal) - res.getDimensionPixelOffset(R.dimen
                .fab_size_mini)) / 2;
        // Bottom gap under each non-last row: -12 dp, pulling rows together, when the fab uses
        // compat padding, otherwise 24 dp.
        int fabVerticalMargin = ScreenUtils.dpToPx(fab.getUseCompatPadding() ? -12.0f : 24.0f);

        LayoutInflater inflater = LayoutInflater.from(context);
        int size = menuItems.size();
        for (int i = 0; i < size; i++) {
            View item = inflater.inflate(R.layout.fab_menu_item, menuContainer, false);
            TextView fabLabel = (TextView) item.findViewById(R.id.tv_fab_title);
            FloatingActionButton fabItem = (FloatingActionButton) item.findViewById(R.id.fab_menu_item);

            final MenuItem menuItem = menuItems.get(i);
            fabLabel.setText(menuItem.label);

            fabItem.setImageResource(menuItem.iconResId);
            // A tintColor of 0 means the row copies the fab's own background tint.
            fabItem.setBackgroundTintList(menuItem.tintColor != 0 ? ColorStateList.valueOf(menuItem.tintColor) : fab.getBackgroundTintList());
            fabItem.setUseCompatPadding(fab.getUseCompatPadding());
            // The bottom row is never animated by expand or collapse, so it stays at alpha 1 and
            // normal size and occupies the fab's place while the fab is hidden.
            if (i == size - 1) {
                fabItem.setSize(FloatingActionButton.SIZE_NORMAL);
            } else {
                item.setAlpha(0.0f);
                fabItem.setSize(menuItem.size);
                ViewGroup.MarginLayoutParams fabParams = (ViewGroup.MarginLayoutParams) item.getLayoutParams();
                fabParams.bottomMargin = fabVerticalMargin;
                if (menuItem.size == FloatingActionButton.SIZE_MINI) {
                    ViewGroup.MarginLayoutParams fabItemParams = (ViewGroup.MarginLayoutParams) fabItem.getLayoutParams();
                    fabItemParams.rightMargin = fabHorizontalMargin;
                }
            }
            menuContainer.addView(item);

            // Rows only get click handlers if a listener exists at setup time. The handler reads
            // the itemClickListener field when tapped, so a later setOnMenuItemClickListener
            // replaces it for those rows but adds none to the others.
            if (itemClickListener != null) {
                item.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Reports the item's id, not its position in the list, then collapses the
                        // menu.
                        itemClickListener.onItemClick(menuItem.id);
                        collapse();
                    }
                });
            }
        }
    }

    /**
     * Requires setup to have created the overlay. The overlay becomes visible at once, while the
     * fab is hidden only when the animator set actually starts.
     */
    public void expand() {
        expanded = true;
        menuContainer.setVisibility(View.VISIBLE);
        List<Animator> animatorList = new ArrayList<>();
        AnimatorSet animatorSet = new AnimatorSet();

        // Walks upward from the row just above the bottom one, so the lowest row fades in first.
        // With four children, rows 2, 1 and 0 start after 20, 40 and 60 ms, and the expand ends at
        // 60 + 80 = 140 ms.
        for (int i = menuContainer.getChildCount() - 2; i >= 0; i--) {
            ObjectAnimator animator = ObjectAnimator.ofFloat(menuContainer.getChildAt(i), "Alpha", 0f, 1f);
            animator.setDuration(ANIMATION_DURATION_MS);
            animator.setStartDelay((menuContainer.getChildCount() - 1 - i) * STAGGER_DELAY_MS);
            animator.setInterpolator(new LinearInterpolator());
            animatorList.add(animator);
        }

        animatorSet.playTogether(animatorList);
        animatorSet.addListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationStart(Animator animation) {
                animating = true;
                hideFab();
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                animating = false;
            }

        });
        animatorSet.start();
    }

    /**
     * expanded flips immediately, so isExpanded reports the target state during the fade. The
     * overlay is hidden and the fab restored only when the set ends.
     */
    public void collapse() {
        expanded = false;
        List<Animator> animatorList = new ArrayList<>();
        AnimatorSet animatorSet = new AnimatorSet();

        // Fades top-first: with four children, rows 0, 1 and 2 start after 0, 20 and 40 ms, so the
        // collapse ends at 120 ms. The bottom row is skipped and stays opaque.
        for (int i = 0; i < menuContainer.getChildCount() - 1; i++) {
            ObjectAnimator animator = ObjectAnimator.ofFloat(menuContainer.getChildAt(i), "Alpha", 1f, 0f);
            animator.setDuration(ANIMATION_DURATION_MS);
            animator.setStartDelay(i * STAGGER_DELAY_MS);
            animatorList.add(animator);
        }

        animatorSet.playTogether(animatorList);
        animatorSet.addListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationStart(Animator animation) {
                animating = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Hiding the overlay only after the fades finish keeps the rows on screen while
                // they fade out.
                menuContainer.setVisibility(View.GONE);
                showFab();
                animating = false;
            }

        });
        animatorSet.start();
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        itemClickListener = listener;
    }

    /**
     * A CustomVisibilityFab is told through setFromFabMenuVisible instead of having its visibility
     * set directly. Any other fab becomes INVISIBLE, which keeps its layout space.
     */
    private void hideFab() {
        if (fab instanceof CustomVisibilityFab) {
            CustomVisibilityFab customVisibilityFab = (CustomVisibilityFab) fab;
            customVisibilityFab.setFromFabMenuVisible(false);
        } else {
            fab.setVisibility(View.INVISIBLE);
        }
    }

    private void showFab() {
        if (fab instanceof CustomVisibilityFab) {
            CustomVisibilityFab customVisibilityFab = (CustomVisibilityFab) fab;
            customVisibilityFab.setFromFabMenuVisible(true);
        } else {
            fab.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Receives the tapped row's MenuItem.id.
     */
    public interface OnMenuItemClickListener {
        void onItemClick(int position);
    }


    /**
     * Plain data for one row. size defaults to SIZE_MINI and only affects rows other than the
     * bottom one, and a tintColor of 0 falls back to the fab's tint.
     */
    public static class MenuItem {
        public String label;
        public int id;
        public int iconResId;
        public int tintColor;
        public int size = FloatingActionButton.SIZE_MINI;

        public MenuItem(int itemId, String itemLabel, int resIcon, int colorTint) {
            this.id = itemId;
            this.label = itemLabel;
            this.iconResId = resIcon;
            this.tintColor = colorTint;
        }

        public MenuItem(int itemId, String itemLabel, int resIcon, int colorTint, int itemSize) {
            this.id = itemId;
            this.label = itemLabel;
            this.iconResId = resIcon;
            this.tintColor = colorTint;
            this.size = itemSize;
        }

        /**
         * Unboxes itemId, so a null Integer throws NullPointerException. The label is empty and
         * the tint falls back to the fab's.
         */
        public MenuItem(Integer itemId, int resIcon) {
            this(itemId, "", resIcon, 0);
        }

        public MenuItem(int itemId, String itemLabel, int resIcon) {
            this(itemId, itemLabel, resIcon, 0);
        }
    }
}
