/*
 * Shows a rounded, horizontally laid-out label with an optional image on its right, and switches
 * between a normal and a selected look. The constructors inflate the child views, read styled
 * attributes with built-in fallback drawables and colors, then apply the unselected look.
 * updateState is the one place that swaps background, text color and right image, so callers drive
 * the look through it. A tap on the right image only reports false to the listener and does not
 * change the view's state, so the listener is expected to call updateState.
 */
package net.fenrezo.android.ui.widget.custom;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.fenrezo.android.ui.R;

/**
 * 使用方法
 * <ul>
 * <li>调用{@link this#updateState(boolean)}方法更新状态，完成UI更新。</li>
 * <li>调用{@link this#setIStateChangeListener(OnStateChangeListener)}方法设置状态改变监听事件</li>
 * <li>调用{@link this#setText(String)}方法设置文字</li>
 * </ul>
 */
public class RoundSelectLayout extends LinearLayout implements View.OnClickListener {

    /**
     * Always visible in the selected state; in the normal state it shows only when a normal image
     * was configured.
     */
    private ImageView rightImageView;
    private TextView textView;

    private OnStateChangeListener stateChangeListener;
    private boolean selected;//已选中标记

    /**
     * May be null when the attribute is absent; updateState(false) writes it back to the text
     * view, which then shows empty text.
     */
    private String defaultText;
    private Drawable normalBackground;
    private Drawable selectedBackground;
    private Drawable rightSelectImage;
    private Drawable rightNormalImage;
    private int normalTextColor;
    private int selectedTextColor;

    public RoundSelectLayout(Context context) {
        super(context);
        init(context, null);
    }

    public RoundSelectLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        setOrientation(HORIZONTAL);
        View rootView = LayoutInflater.from(context).inflate(R.layout.ui_round_select_layout, this, true);
        rightImageView = (ImageView) rootView.findViewById(R.id.iv_roundSelect_rightImage);
        textView = (TextView) rootView.findViewById(R.id.tv_roundSelect_textView);

        // When attrs is null, as from the one-argument constructor, every getter below returns its
        // supplied default.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.RoundSelectLayout);

        defaultText = typedArray.getString(R.styleable.RoundSelectLayout_rsl_default_text);
        normalBackground = typedArray.getDrawable(R.styleable.RoundSelectLayout_rsl_normal_background);
        selectedBackground = typedArray.getDrawable(R.styleable.RoundSelectLayout_rsl_selected_background);
        rightSelectImage = typedArray.getDrawable(R.styleable.RoundSelectLayout_rsl_right_select_image_src);
        rightNormalImage = typedArray.getDrawable(R.styleable.RoundSelectLayout_rsl_right_normal_image_src);
        normalTextColor = typedArray.getColor(R.styleable.RoundSelectLayout_rsl_text_normal_color, getResources().getColor(R.color.color1567f0));
        selectedTextColor = typedArray.getColor(R.styleable.RoundSelectLayout_rsl_text_select_color, Color.WHITE);

        // All values are copied out first, because the array must not be read after it is
        // recycled.
        typedArray.recycle();

        // The backgrounds and the selected image always end up non-null; the normal image stays
        // optional and decides whether the image shows when unselected.
        if (normalBackground == null) {
            normalBackground = getResources().getDrawable(R.drawable.ui_white_round_64);
        }
        if (selectedBackground == null) {
            selectedBackground = getResources().getDrawable(R.drawable.ui_blue_round_64);
        }
        if (rightSelectImage == null) {
            rightSelectImage = getResources().getDrawable(R.mipmap.white_x);
        }

        if (rightNormalImage != null) {
            rightImageView.setVisibility(VISIBLE);
            rightImageView.setImageDrawable(rightNormalImage);
        }
        if (!TextUtils.isEmpty(defaultText)) {
            textView.setText(defaultText); //设置默认值
        }

        rightImageView.setOnClickListener(this);
        // Applies the unselected look, which also reapplies defaultText and hides the image when
        // no normal image exists.
        updateState(false);//设置默认值未选中
    }

    public TextView getTextView() {
        return textView;
    }

    /**
     * 更改控件状态
     *
     * @param selected 是否选中
     */
    public void updateState(boolean selected) {
        // Each call reapplies every visual property for the chosen state, so repeating a call with
        // the same value gives the same result.
        this.selected = selected;
        if (this.selected) { //选中状态
            setBackgroundDrawable(selectedBackground);
            textView.setTextColor(selectedTextColor);
            rightImageView.setVisibility(VISIBLE);
            rightImageView.setImageDrawable(rightSelectImage);
        } else { //恢复初始状态
            setBackgroundDrawable(normalBackground);
            textView.setTextColor(normalTextColor);
            // Any text set through setText while selected is replaced here by defaultText.
            textView.setText(defaultText);
            if (rightNormalImage != null) {
                rightImageView.setVisibility(VISIBLE);
                rightImageView.setImageDrawable(rightNormalImage);
            } else {
                rightImageView.setVisibility(GONE);
            }
        }
    }

    public void setText(String str) {
        textView.setText(str);
    }

    public void setIStateChangeListener(OnStateChangeListener stateChangeListener) {
        this.stateChangeListener = stateChangeListener;
    }

    @Override
    public void onClick(View v) {
        // Only the right image is given this listener in init; the id check ignores any other
        // caller.
        if (v.getId() == R.id.iv_roundSelect_rightImage) {
            if (stateChangeListener != null) {
                // The selected field is left as it is; whether the view actually resets is up to
                // the listener.
                stateChangeListener.onStateChanged(RoundSelectLayout.this, false); //以恢复初始状态
            }
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // The image carries its own click listener, so it has to be disabled separately to stop
        // its taps.
        rightImageView.setEnabled(enabled);
    }

    public interface OnStateChangeListener {
        void onStateChanged(View view, boolean selected);
    }
}
