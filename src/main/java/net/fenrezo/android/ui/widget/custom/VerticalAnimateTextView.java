/*
 * Number text that either jumps to a value or counts up or down to it with a 500 ms ValueAnimator.
 * amount always holds the latest target, and each new call cancels the running animator first, so
 * a cancelled count stops changing the text.
 */
package net.fenrezo.android.ui.widget.custom;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.ColorStateList;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.util.TypedValue;

/**
 * 数字文本：animateTo 时数字从当前值滚动到新值
 */
public class VerticalAnimateTextView extends AppCompatTextView {

    private int amount;
    /**
     * Colour for the non-pressed state, used by setClickTextColor.
     */
    private int normalColor;
    private ValueAnimator animator;

    public VerticalAnimateTextView(Context context) {
        this(context, null);
    }

    public VerticalAnimateTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Starts as the text colour the view has after construction.
        normalColor = getCurrentTextColor();
    }

    public void setTextColorAndSize(int color, int textSizePx) {
        // Updates normalColor, so call this before setClickTextColor to keep the chosen colour as
        // the unpressed one.
        normalColor = color;
        setTextColor(color);
        setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizePx);
    }

    /**
     * 按下时的文字颜色
     */
    public void setClickTextColor(int clickColor) {
        // The pressed entry comes first because the first matching state set wins; the empty set
        // matches every other state.
        setTextColor(new ColorStateList(new int[][]{{android.R.attr.state_pressed}, {}}, new int[]{clickColor, normalColor}));
    }

    public void setAmount(int amount) {
        // Cancelling stops a running count from overwriting the value set here.
        if (animator != null) {
            animator.cancel();
        }
        this.amount = amount;
        setText(String.valueOf(amount));
    }

    public void animateTo(int target) {
        if (animator != null) {
            animator.cancel();
        }
        // Counts from the last target: with amount 3, animateTo(10) shows 3 through 10 over 500
        // ms.
        animator = ValueAnimator.ofInt(amount, target);
        animator.setDuration(500);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setText(String.valueOf(animation.getAnimatedValue()));
            }
        });
        // Set before the animation runs, so a later call starts from the target even if this
        // animation is cut off.
        amount = target;
        animator.start();
    }
}
