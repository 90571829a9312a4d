/*
 * A clickable row that pairs a state icon with a label. Tapping anywhere on the row flips the
 * checked flag, swaps the icon, hides the soft keyboard and reports the change to an optional
 * listener, together with the key it was registered with. Label text, size, color and the gap
 * between icon and label come from XML attributes, each with a fallback. In setEnabled and
 * setTextAndChecked the icon reflects both flags: a blue hook when checked and enabled, a gray
 * hook when checked and disabled, and an empty frame when unchecked.
 */
package net.fenrezo.android.ui.widget.custom;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.fenrezo.android.common.tools.KeyboardUtils;
import net.fenrezo.android.common.tools.ScreenUtils;
import net.fenrezo.android.common.tools.ViewUtils;
import net.fenrezo.android.ui.R;

/**
 * Description: 可点击的CheckBox+TextView
 * 空心矩形VS实心+对号：   点击之后，勾的是实心+对号图片。
 */
public class CheckTextView extends LinearLayout {
    private ImageView icon;
    private TextView text;
    private boolean checked;
    /**
     * Kept for the click handler, which casts it to Activity, so the view must be created with an
     * Activity context or a click throws ClassCastException.
     */
    private Context context;
    private ViewUtils.ActionListener2 stateListener;
    /**
     * Passed back unchanged to the listener so that one listener can tell several rows apart.
     */
    private String key;

    public CheckTextView(Context context) {
        this(context, null, 0);
    }

    public CheckTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CheckTextView(final Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        init(context, attrs);
    }

    void init(final Context context, AttributeSet attrs) {
        setOrientation(LinearLayout.HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setBackgroundResource(R.drawable.transparent_gray_selector);

        View v = LayoutInflater.from(context).inflate(R.layout.view_check_text_view, this, true);
        icon = (ImageView) v.findViewById(R.id.checkText_icon);
        text = (TextView) v.findViewById(R.id.checkText_text);
        // Only user clicks notify the listener; setChecked and setTextAndChecked change the state
        // silently.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                checked = !checked;
                icon.setImageResource(checked ? R.mipmap.white_hook_blue_bg : R.mipmap.gray_frame_white_bg);
                KeyboardUtils.hideSoftInput((Activity) CheckTextView.this.context);
                if (stateListener != null) {
                    // onConfirmToggle receives the key and the new state, and then onConfirm is
                    // called with no arguments.
                    stateListener.onConfirmToggle(key, checked);
                    stateListener.onConfirm();
                }
            }
        });

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.CheckTextView);
        String text = typedArray.getString(R.styleable.CheckTextView_checkText);

        // An empty or missing attribute leaves the inflated layout's text in place.
        if (!TextUtils.isEmpty(text)) {
            this.text.setText(text);
        }
        // The fallback converts 15dp to pixels, and the value is applied with COMPLEX_UNIT_PX so
        // it is not scaled a second time.
        float textSize = typedArray.getDimension(R.styleable.CheckTextView_checkTextSize, ScreenUtils.dpToPx(15f));
        this.text.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        int color = typedArray.getColor(R.styleable.CheckTextView_checkTextColor, getResources().getColor(R.color.color212121));
        this.text.setTextColor(color);

        // Defaults to 7dp and is applied as the label's left margin by setSpace.
        int space = typedArray.getDimensionPixelSize(R.styleable.CheckTextView_checkBox_text_spacing, ScreenUtils.dpToPx(7f));
        setSpace(space);

        typedArray.recycle();
    }

    public boolean isChecked() {
        return checked;
    }

    /**
     * Picks the icon from the checked flag alone, without the gray variant used for a disabled
     * view.
     */
    public void setChecked(boolean checked) {
        this.checked = checked;
        icon.setImageResource(this.checked ? R.mipmap.white_hook_blue_bg : R.mipmap.gray_frame_white_bg);
    }

    public void setStateChangeListener(String key, ViewUtils.ActionListener2 listener) {
        this.key = key;
        this.stateListener = listener;
    }

    /**
     * Casts to LinearLayout.LayoutParams, so the label must sit inside a LinearLayout.
     */
    public void setSpace(int space) {
        LayoutParams layoutParams = (LayoutParams) text.getLayoutParams();
        layoutParams.leftMargin = space;
        text.setLayoutParams(layoutParams);
    }

    public void setTextAndChecked(String str, boolean checked) {
        this.checked = checked;
        text.setText(str);
        int drawableId = isEnabled() ? R.mipmap.white_hook_blue_bg : R.mipmap.white_hook_gray_bg;
        int nextId = this.checked ? drawableId : R.mipmap.gray_frame_white_bg;
        icon.setImageResource(nextId);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // Recomputes the icon so that a checked, disabled row shows the gray hook.
        int drawableId = isEnabled() ? R.mipmap.white_hook_blue_bg : R.mipmap.white_hook_gray_bg;
        int nextId = this.checked ? drawableId : R.mipmap.gray_frame_white_bg;
        icon.setImageResource(nextId);
    }

    public void setTextColor(int color) {
        text.setTextColor(color);
    }

    /**
     * The value is applied in pixels with COMPLEX_UNIT_PX.
     */
    public void setTextSize(int pxUnitTypeSize) {
        text.setTextSize(TypedValue.COMPLEX_UNIT_PX, pxUnitTypeSize);
    }


}
