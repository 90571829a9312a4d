/*
 * Title bar built on RelativeLayout. init inflates the bar layout and finds the title, left and
 * right text and image views. It then reads XLActionbarLayout attributes for texts, images,
 * colors, backgrounds and click listeners, and positions the title. updateTitleLayout sets the
 * title's side margins to the summed widths of the visible views in leftViews and rightViews,
 * using estimates for views not yet measured. A double tap on the bar itself calls onReload on the
 * registered Reloadable, which defaults to the context when the context implements it.
 */
package net.fenrezo.android.common.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v4.util.ArraySet;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Set;

import net.fenrezo.android.common.R;
import net.fenrezo.android.common.component.DoubleTapDetector;
import net.fenrezo.android.common.component.Reloadable;
import net.fenrezo.android.common.tools.ClickUtils;
import net.fenrezo.android.common.tools.ScreenUtils;
import net.fenrezo.android.common.tools.StatusBarUtil;
import net.fenrezo.android.common.tools.ViewUtils;
import net.fenrezo.android.core.ui.Logger2;

public class XLActionbarLayout extends RelativeLayout {

    private TextView titleText;
    private TextView titleLeftText;
    private TextView titleRightText;
    private ImageView titleLeftImage;
    private ImageView titleRightImage;

    /**
     * Read from md_title_bar_height. It is used as the text margin beside a visible image button.
     */
    private int titleBarHeight;

    //是否已经设置边距
    private boolean leftMarginAdjusted;
    /**
     * Like leftMarginAdjusted, this is set once by its adjust method so the offset is applied only
     * the first time.
     */
    private boolean rightMarginAdjusted;

    private Reloadable blankScrollListener;

    //所有左侧按钮对象
    public Set<View> leftViews = new ArraySet<>(3);
    /**
     * These views' widths make up the title margins, and as sets they ignore a view added twice.
     * Changes take effect only on updateTitleLayout.
     */
    public Set<View> rightViews = new ArraySet<>(3);

    /**
     * Fallback widths for registered custom views, used while their measured width is still 0.
     */
    private HashMap<View, Integer> customViewWidths = new HashMap<>(2);

    public static final int GRAVITY_CENTER = 1;
    public static final int GRAVITY_START = 2;
    private int titleGravity = GRAVITY_START;

    //标题栏点击检测
    private DoubleTapDetector clickGuard = new DoubleTapDetector(300) {
        @Override
        protected void onSingleTap() {
            //单击
        }

        // Only a double tap acts. With no listener registered it does nothing.
        @Override
        protected void onDoubleTap() {
            if (blankScrollListener != null) {
                blankScrollListener.onReload();
            }
        }
    };

    public TextView getTitleTextView() {
        return titleText;
    }

    public TextView getTitleLeftTextView() {
        return titleLeftText;
    }

    public TextView getTitleRightTextView() {
        return titleRightText;
    }

    public ImageView getTitleLeftImageView() {
        return titleLeftImage;
    }

    public ImageView getTitleRightImageView() {
        return titleRightImage;
    }

    public XLActionbarLayout(Context context) {
        super(context);
        init(context, null);
    }

    public XLActionbarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public XLActionbarLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    public void setTitle(String text) {
        setTitle(text, null);
    }

    /**
     * 已过时
     */
    @Deprecated
    public void setLeftText(String text) {
        setLeftText(text, null);
    }

    public void setRightText(String text) {
        setRightText(text, null);
    }

    /**
     * 按屏幕宽度截断标题，超出部分以后缀替代
     */
    public void setTitleAdjustText(String title) {
        setTitleAdjustText(title, null, "...");
    }

    /**
     * 按屏幕宽度截断标题，超出部分以后缀替代
     */
    public void setTitleAdjustText(String title, String extraSuffix, String suffix) {
        if (titleText == null) {
            return;
        }

        if (extraSuffix == null) {
            extraSuffix = "";
        }
        // Without layout params there are no margins to subtract, so the text plus extraSuffix is
        // shown uncut.
        if (titleText.getLayoutParams() == null) {
            titleText.setText(title + extraSuffix);
            return;
        }
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) titleText.getLayoutParams();
        int occupyWidth = lp.leftMargin + lp.rightMargin + titleText.getPaddingLeft() + titleText.getPaddingRight();
        // Available width is the screen width minus the title's margins and padding, for example
        // 1080 - (144 + 144 + 0 + 0) = 792. The title view is then fixed to that width. The
        // margins come from updateTitleLayout.
        int deadWidth = ScreenUtils.getScreenWidth() - occupyWidth;
        title = ClickUtils.ellipsizeText(titleText.getPaint(), deadWidth, title, extraSuffix, suffix);
        lp.width = deadWidth;
        titleText.setText(title);
        titleText.setLayoutParams(lp);
    }

    /**
     * Sums the widths of visible views; null, invisible and gone entries add nothing. A view
     * measured at 0 uses its customViewWidths entry. If that is still 0, the bar height stands in
     * for its tap area. For example, an unmeasured visible left image adds md_title_bar_height and
     * a hidden left text adds 0. A negative stored width is added unchanged.
     */
    private int measureTotalWidth(Set<View> views) {
        int totalWidth = 0;
        int textItemWidth;
        for (View view : views) {
            if (view == null || view.getVisibility() != VISIBLE) {
                continue;
            }
            textItemWidth = view.getMeasuredWidth();
            if (textItemWidth == 0 && customViewWidths.containsKey(view)) {
                //自定义view的情况
                textItemWidth = customViewWidths.get(view);
            }
            if (textItemWidth > 0) {
                totalWidth += textItemWidth;
            } else {
                if (textItemWidth == 0) {
                    //未测量情况下按可点击区域计算
                    textItemWidth = getResources().getDimensionPixelSize(R.dimen.md_title_bar_height);
                }
                totalWidth += textItemWidth;
            }
        }
        return totalWidth;
    }


    public void setTitle(String text, OnClickListener listener) {
        showText(titleText, text, listener);
    }

    /**
     * 已过时
     */
    @Deprecated
    public void setLeftText(String text, View.OnClickListener listener) {
        // Adjusting the margin first means the text is placed past a visible left image.
        adjustLeftMargin();
        showText(titleLeftText, text, listener);
    }

    public void setRightText(String text, View.OnClickListener listener) {
        adjustRightMargin();
        showText(titleRightText, text, listener);
    }

    //初始化一些布局属性
    void init(Context context, AttributeSet attrs) {
        titleBarHeight = (int) getResources().getDimension(R.dimen.md_title_bar_height);
        // Inflating with attachToRoot true puts the bar's children straight into this layout, so
        // findViews has to run after it.
        LayoutInflater.from(context).inflate(R.layout.view_actionbar_left_right_btn, this, true);
        bindContext(context);
        findViews();

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.XLActionbarLayout);

        applyTextColor(titleLeftText, a);
        applyTextColor(titleRightText, a);

        // When the context implements OnClickListener, the left button and title get it directly,
        // while the right button gets it wrapped in ClickUtils.SingleClickListener.
        OnClickListener listener = context instanceof OnClickListener ? (OnClickListener) context : null;
        ClickUtils.SingleClickListener singleClickListener = context instanceof OnClickListener ? new ClickUtils.SingleClickListener((OnClickListener) context) : null;
        setupButton(true, a, listener);
        setupButton(false, a, singleClickListener);
        final String titleString = a.getString(R.styleable.XLActionbarLayout_titleText);
        if (!TextUtils.isEmpty(titleString)) {
            showText(titleText, titleString, listener);
        }
        applyTextColor(titleText, a);
        applyButtonBackground(context, a);

        titleGravity = a.getInteger(R.styleable.XLActionbarLayout_titleGravity, XLActionbarLayout.GRAVITY_START);
        // This runs before the children are measured, so the margins here come from fallback
        // widths. Calling updateTitleLayout after layout uses measured ones.
        updateTitleLayout();

        boolean extendToStatusBar = a.getBoolean(R.styleable.XLActionbarLayout_extendToStatusBar, false);
        // Every attribute read comes before recycle; the TypedArray must not be used afterward.
        a.recycle();

        if (extendToStatusBar) {
            // Deferred with post, so the status bar call runs later on the UI thread instead of
            // during construction.
            post(new Runnable() {
                @Override
                public void run() {
                    StatusBarUtil.setTranslucentDefault(XLActionbarLayout.this);
                }
            });
        }
    }

    public void setBlankScrollListener(Reloadable blankScrollListener) {
        this.blankScrollListener = blankScrollListener;
    }

    /**
     * Registers the context as Reloadable if it is one; a later setBlankScrollListener replaces
     * it. Clicks on the bar itself go to clickGuard, and exceptions from tap are logged instead of
     * thrown.
     */
    private void bindContext(Context context) {
        if (context instanceof Reloadable) {
            blankScrollListener = (Reloadable) context;
        }
        this.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    clickGuard.tap();
                } catch (Exception ex) {
                    Logger2.verboseThrowable(ex);
                }
            }
        });
    }


    /**
     * Each button view goes into leftViews or rightViews so its width counts toward the title
     * margins. titleText is not registered.
     */
    private void findViews() {
        titleText = findView(R.id.title_text);

        titleLeftImage = findView(R.id.z8);
        titleLeftText = findView(R.id.z9);
        leftViews.add(titleLeftText);
        leftViews.add(titleLeftImage);

        titleRightText = findView(R.id.za);
        titleRightImage = findView(R.id.title_right_image);
        rightViews.add(titleRightText);
        rightViews.add(titleRightImage);
    }

    /**
     * Only records the view with the md_title_bar_custom_view_width width. It doesn't add the view
     * to this layout or refresh the title, so call updateTitleLayout afterward.
     */
    public void addLeftView(View view) {
        int width = getResources().getDimensionPixelOffset(R.dimen.md_title_bar_custom_view_width);
        addLeftViewWithWidth(view, width);
    }

    /**
     * width is in pixels and is used only while the view's measured width is 0. Calling again for
     * the same view replaces the width.
     */
    public void addLeftViewWithWidth(View view, int width) {
        leftViews.add(view);
        customViewWidths.put(view, width);
    }

    public void addRightView(View view) {
        int width = getResources().getDimensionPixelOffset(R.dimen.md_title_bar_custom_view_width);
        addRightViewWithWidth(view, width);
    }

    public void addRightViewWithWidth(View view, int width) {
        rightViews.add(view);
        customViewWidths.put(view, width);
    }

    //刷新布局
    public void updateTitleLayout() {
        if (titleText == null || titleText.getLayoutParams() == null) {
            return;
        }
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) titleText.getLayoutParams();
        // Center gravity clears ALIGN_PARENT_LEFT by setting it to 0, so only CENTER_HORIZONTAL
        // positions the title.
        if (titleGravity == GRAVITY_CENTER) {
            titleText.setGravity(Gravity.CENTER);
            layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
        } else {
            titleText.setGravity(Gravity.CENTER_VERTICAL | Gravity.START);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        }

        int leftWidth = measureTotalWidth(this.leftViews);
        // A side with nothing visible still gets a 16 dp margin.
        if (leftWidth == 0) {
            leftWidth = ScreenUtils.dpToPx(16f);
        }
        int rightWidth = measureTotalWidth(this.rightViews);
        if (rightWidth == 0) {
            rightWidth = ScreenUtils.dpToPx(16f);
        }
        layoutParams.leftMargin = leftWidth;
        layoutParams.rightMargin = rightWidth;

        titleText.setLayoutParams(layoutParams);
    }


    /**
     * Only stores the value; updateTitleLayout must run for it to take effect.
     */
    public void setTitleGravity(int gravity) {
        this.titleGravity = gravity;
    }


    private void applyButtonBackground(Context context, TypedArray a) {
        // Ripple needs API 21 or newer. Because the attribute defaults to true, those versions use
        // the selectable background unless it is turned off. Otherwise the titleButtonBackground
        // drawable is applied if it is set.
        boolean useRipple = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && a.getBoolean(R.styleable.XLActionbarLayout_titleBackgroundUseRipple, true);
        if (useRipple) {
            TypedArray array = ViewUtils.getSelectableBackground(context);
            ViewUtils.setBackgroundFromArray(titleLeftImage, array);
            ViewUtils.setBackgroundFromArray(titleLeftText, array);

            ViewUtils.setBackgroundFromArray(titleRightImage, array);
            ViewUtils.setBackgroundFromArray(titleRightText, array);
            array.recycle();
        } else {
            Drawable drawable = a.getDrawable(R.styleable.XLActionbarLayout_titleButtonBackground);
            if (drawable != null) {
                applyBackground(titleLeftImage, a);
                applyBackground(titleLeftText, a);
                applyBackground(titleRightImage, a);
                applyBackground(titleRightText, a);
            }
        }

    }

    /**
     * Acts at most once per instance, and only if the left image is visible at that moment. The
     * text moves right by the bar height to clear the image, and the margin stays if the image is
     * hidden later.
     */
    private void adjustLeftMargin() {
        if (titleLeftImage.getVisibility() == VISIBLE && !leftMarginAdjusted) {
            leftMarginAdjusted = true;
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) titleLeftText.getLayoutParams();
            params.leftMargin = titleBarHeight;
            titleLeftText.setLayoutParams(params);
        }
    }

    private void adjustRightMargin() {
        if (titleRightImage.getVisibility() == VISIBLE && !rightMarginAdjusted) {
            rightMarginAdjusted = true;
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) titleRightText.getLayoutParams();
            params.rightMargin = titleBarHeight;
            titleRightText.setLayoutParams(params);
        }
    }

    private void showText(TextView textView, String text, OnClickListener listener) {
        textView.setText(text);
        textView.setVisibility(VISIBLE);
        // A null listener leaves any earlier listener in place.
        if (listener != null) {
            textView.setOnClickListener(listener);
        }
    }

    private void applyBackground(View view, TypedArray a) {
        // Each call reads the drawable again, so every view gets its own Drawable object.
        Drawable drawable = a.getDrawable(R.styleable.XLActionbarLayout_titleButtonBackground);
        if (drawable != null) {
            view.setBackgroundDrawable(drawable);
        }
    }

    private void applyTextColor(TextView textItem, TypedArray a) {
        if (textItem == null) {
            return;
        }

        // getColorStateList returns null when the attribute is absent. In that case getColor falls
        // back to 0xFFFFFFFF, opaque white.
        ColorStateList titleTextColors = a.getColorStateList(R.styleable.XLActionbarLayout_titleTextColorSelector);
        if (titleTextColors != null) {
            textItem.setTextColor(titleTextColors);
        } else {
            textItem.setTextColor(a.getColor(R.styleable.XLActionbarLayout_titleTextColorSelector, 0xFFFFFFFF));
        }
    }

    private void setupButton(boolean left, TypedArray a, OnClickListener listener) {
        String text = a.getString(left ? R.styleable.XLActionbarLayout_titleLeftText : R.styleable.XLActionbarLayout_titleRightText);
        // The image is set first, so the margin adjustment inside setButtonText sees whether the
        // image is visible.
        setButtonImage(a.getDrawable(left ? R.styleable.XLActionbarLayout_titleLeftImage : R.styleable.XLActionbarLayout_titleRightImage), left, listener);
        if (!TextUtils.isEmpty(text)) {
            setButtonText(text, left, listener);
        }
    }

    private void setButtonImage(Drawable drawable, boolean left, OnClickListener listener) {
        ImageView imageView = left ? titleLeftImage : titleRightImage;
        if (imageView != null) {
            // The listener is set even without a drawable. The view becomes VISIBLE only when a
            // drawable is given.
            if (listener != null) {
                imageView.setOnClickListener(listener);
            }
            if (drawable != null) {
                imageView.setVisibility(VISIBLE);
                imageView.setImageDrawable(drawable);
            }
        }
    }

    private void setButtonText(String text, boolean left, OnClickListener listener) {
        if (left) {
            setLeftText(text, listener);
        } else {
            setRightText(text, listener);
        }
    }

    /**
     * Unchecked cast to the type of the field being assigned; a mismatch fails at that assignment.
     */
    private <T> T findView(int id) {
        return (T) findViewById(id);
    }

    /**
     * width, topMargin and rightMargin are in dp and converted with ScreenUtils.dpToPx; the height
     * is wrap_content. Existing params are reused and must be RelativeLayout.LayoutParams or null.
     */
    public void layoutView(View view, int width, int topMargin, int rightMargin) {
        LayoutParams oldParams = (LayoutParams) view.getLayoutParams();
        LayoutParams params;
        if (oldParams == null) {
            params = new LayoutParams(ScreenUtils.dpToPx(width), LayoutParams.WRAP_CONTENT);
        } else {
            params = oldParams;
            params.width = ScreenUtils.dpToPx(width);
            params.height = LayoutParams.WRAP_CONTENT;
        }
        params.setMargins(0, ScreenUtils.dpToPx(topMargin), ScreenUtils.dpToPx(rightMargin), 0);
        view.setLayoutParams(params);
    }

}
