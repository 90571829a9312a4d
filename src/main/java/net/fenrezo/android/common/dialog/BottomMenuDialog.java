/*
 * Shows a menu of tappable text rows that slides up from the bottom of the screen. Builder
 * collects the options and styling, and build passes them to the constructor. onCreate inflates
 * the layout, then initViews appends a cancel row when needed, creates one TextView per option and
 * sizes the window to the rows that should be visible. show starts a slide-up animation and
 * dismiss plays a slide-down before really dismissing, both timed by the number of visible rows.
 */
package net.fenrezo.android.common.dialog;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.ColorInt;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.fenrezo.android.common.R;
import net.fenrezo.android.common.model.BottomMenuOption;
import net.fenrezo.android.common.tools.ActivityUtils;
import net.fenrezo.android.common.tools.NoTitleDialog;
import net.fenrezo.android.common.tools.ScreenUtils;

/**
 * 屏幕底部弹出的菜单Dialog,由多个TextView组成
 *
 */

public class BottomMenuDialog extends NoTitleDialog {
    private Context context;
    /**
     * Stored as passed, so initViews adds its cancel row to the very list the caller or Builder
     * supplied.
     */
    private List<BottomMenuOption> menuOptions;
    //最多可视个数
    private int maxVisibleCount;
    //文字大小
    private int textSize;
    //文字位置
    private int gravity;
    //文字颜色
    private int textColor;
    //item bg
    private int backgroundRes;
    //item高度
    private int itemHeight;
    //取消文字
    private String cancelText;

    private LinearLayout menuContainer;
    private ScrollView scrollView;

    /**
     * The number of rows counted in the window height and the animation timing; contentHeight is
     * that height in pixels.
     */
    private int visibleCount;
    private int contentHeight;

    public BottomMenuDialog(@NonNull Context context, List<BottomMenuOption> menuOptions, int maxVisible,
                            int textSize, int gravity, int textColor, int bgRes,
                            int itemHeight, String cancelText) {
        super(context, R.style.bottomMenuDialog);
        this.context = context;
        this.menuOptions = menuOptions;
        this.maxVisibleCount = maxVisible;
        this.textSize = textSize;
        this.gravity = gravity;
        this.textColor = textColor;
        this.backgroundRes = bgRes;
        this.itemHeight = itemHeight;
        this.cancelText = cancelText;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_bottom_menu);

        initViews();
    }

    private void initViews() {
        menuContainer = (LinearLayout) findViewById(R.id.ll_dialog_bottom_menu);
        scrollView = (ScrollView) findViewById(R.id.sv_dialog_bottom_menu);

        // With no options, the dialog still shows a single cancel row.
        if (menuOptions == null) {
            menuOptions = new ArrayList<>(1);
        }

        //尝试添加默认取消按钮
        if (menuOptions.isEmpty() || !menuOptions.get(menuOptions.size() - 1).isCancel) {
            // Added only when the last option is not a cancel row, so a caller-supplied cancel row
            // at the end is not doubled; the text falls back to 取消 when cancelText is empty.
            menuOptions.add(new BottomMenuOption(TextUtils.isEmpty(cancelText) ? "取消" : cancelText, true, null));
        }

        for (BottomMenuOption option : menuOptions) {
            menuContainer.addView(createMenuItem(option));
        }

        //根据item数量进行高度换算和动画调整
        visibleCount = menuOptions.size();
        // A maxVisibleCount of zero or less, like the Builder's default of -1, means no cap.
        if (maxVisibleCount > 0 && menuOptions.size() > maxVisibleCount) {
            visibleCount = maxVisibleCount;
        }
        // Rows ending in one cancel row have margins totalling (N-1) x 0.5dp + 6dp, which this sum
        // mirrors. For example, 4 visible rows at the default 52dp come to about 208 + 1.5 + 6 =
        // 215.5dp, expressed in pixels.
        contentHeight = visibleCount * itemHeight + (visibleCount - 1) * ScreenUtils.dpToPx(0.5) + ScreenUtils.dpToPx(6.0F);
        // Pins the window to the bottom of the screen at full width so the menu sits on the screen
        // edge.
        getWindow().setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = contentHeight;
        getWindow().setAttributes(params);
    }

    public static Builder createBuilder(Context context) {
        return new Builder(context);
    }

    @Override
    public void show() {
        Activity activity = ActivityUtils.getActivity(context);
        // Shows unless the context resolves to an activity that is finishing; when no activity is
        // found, the dialog still shows.
        if (activity == null || !activity.isFinishing()) {
            super.show();

            // Starts contentHeight below its final place and slides up over 60 ms per visible row,
            // for example 240 ms for 4 rows.
            TranslateAnimation animation = new TranslateAnimation(0, 0, contentHeight, 0);
            animation.setDuration(visibleCount * 60);
            scrollView.startAnimation(animation);
        }
    }

    @Override
    public void dismiss() {
        // scrollView is set only in initViews, so a dialog that was never created is dismissed
        // directly without animation.
        if (scrollView == null) {
            super.dismiss();
            return;
        }
        // Stops any running show animation so the slide-down replaces it.
        scrollView.clearAnimation();
        TranslateAnimation animation = new TranslateAnimation(0, 0, 0, contentHeight);
        animation.setDuration(visibleCount * 40);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Calls the superclass dismiss, because calling dismiss here would re-enter this
                // override and start another animation.
                BottomMenuDialog.super.dismiss();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        scrollView.startAnimation(animation);
    }

    private TextView createMenuItem(@Nullable final BottomMenuOption option) {
        TextView textView = new TextView(context);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                itemHeight);
        // The cancel row is set apart by a 6dp gap and other rows get a 0.5dp gap, which matches
        // the height sum in initViews.
        params.topMargin = option.isCancel ? ScreenUtils.dpToPx(6.0F) : ScreenUtils.dpToPx(0.5);
        textView.setLayoutParams(params);
        textView.setPadding(ScreenUtils.dpToPx(10.0F), 0, ScreenUtils.dpToPx(10.0F), 0);
        textView.setGravity(gravity | Gravity.CENTER);
        // TextView.setTextSize(float) treats the value as sp.
        textView.setTextSize(textSize);
        textView.setTextColor(textColor);
        textView.setBackgroundResource(backgroundRes);

        textView.setText(option.menuText);
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismiss runs first and the listener after, so the listener runs while the
                // slide-down is still playing; a null listener, as on the default cancel row, only
                // dismisses.
                dismiss();
                if (option.menuClickListener != null) {
                    option.menuClickListener.onClick();
                }
            }
        });
        return textView;
    }


    public static class Builder {
        /**
         * Computed once when Builder is first loaded; itemHeight is in pixels because it goes
         * straight into each row's LayoutParams.
         */
        private static int DEFAULT_ITEM_HEIGHT = ScreenUtils.dpToPx(52.0F);
        private static int DEFAULT_TEXT_SIZE = 16;    //sp
        private static int DEFAULT_TEXT_COLOR = Color.parseColor("#000000");
        private static int DEFAULT_BG_RES = R.drawable.selector_square_fcfcfc;

        private Context context;
        private List<BottomMenuOption> options;
        //最多显示个数
        private int maxVisibleCount = -1;
        //item高度
        private int itemHeight = DEFAULT_ITEM_HEIGHT;
        //文字大小
        private int textSize = DEFAULT_TEXT_SIZE;
        //默认居中
        private int gravity = Gravity.CENTER;
        private int textColor = DEFAULT_TEXT_COLOR;
        private int backgroundRes = DEFAULT_BG_RES;
        //取消按钮显示文字
        private String cancelText;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setOptions(List<BottomMenuOption> options) {
            this.options = options;
            return this;
        }

        /**
         * 设置最大显示数量,默认 可显示所有
         *
         * @param maxVisible
         * @return
         */
        public Builder setMaxVisible(int maxVisible) {
            this.maxVisibleCount = maxVisible;
            return this;
        }

        public Builder setTextSize(int textSize) {
            this.textSize = textSize;
            return this;
        }

        public Builder setGravity(int gravity) {
            this.gravity = gravity;
            return this;
        }

        public Builder setTextColor(@ColorInt int textColor) {
            this.textColor = textColor;
            return this;
        }

        public Builder setItemHeight(int itemHeight) {
            this.itemHeight = itemHeight;
            return this;
        }

        public Builder setBackgroundRes(@DrawableRes int bgRes) {
            this.backgroundRes = bgRes;
            return this;
        }

        public Builder setCancelText(String cancelText) {
            this.cancelText = cancelText;
            return this;
        }

        public Builder addOption(@NonNull BottomMenuOption option) {
            if (options == null) {
                options = new ArrayList<>(5);
            }
            options.add(option);
            return this;
        }

        public Builder addTextOption(String menuText, boolean isCancel, BottomMenuOption.BottomMenuClickListener listener) {
            addOption(new BottomMenuOption(menuText, isCancel, listener));
            return this;
        }

        /**
         * Shortcut for a non-cancel row.
         */
        public Builder addTextOption(String menuText, BottomMenuOption.BottomMenuClickListener listener) {
            addTextOption(menuText, false, listener);
            return this;
        }

        /**
         * options may still be null here; the dialog then builds a list holding only the cancel
         * row.
         */
        public BottomMenuDialog build() {
            return new BottomMenuDialog(context, options, maxVisibleCount, textSize, gravity,
                    textColor, backgroundRes, itemHeight, cancelText);
        }

    }

}
