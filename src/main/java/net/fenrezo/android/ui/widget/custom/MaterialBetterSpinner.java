/*
 * Turns a material auto-complete field into a tap-to-open spinner that takes no keyboard input. A
 * short tap, with under 200 ms between down and up, either closes an open dropdown or sets
 * popupRequested and runs an empty filter. onFilterComplete then opens the list if it has items,
 * or reports the empty result through a toast and SpinnerListener. The picked row index is kept in
 * position by a wrapper put around every item-click listener. setLoading swaps the right drawable
 * between an animation and the down arrow and sets adapterReloaded, which, together with
 * showEmptyPrompt, gates the empty toast. The underline color follows whether the field has text.
 */
package net.fenrezo.android.ui.widget.custom;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.support.annotation.ColorInt;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;

import com.rengwuxian.materialedittext.MaterialAutoCompleteTextView;

import java.util.Calendar;

import net.fenrezo.android.common.tools.ToastUtils;
import net.fenrezo.android.ui.R;

public class MaterialBetterSpinner extends MaterialAutoCompleteTextView implements AdapterView.OnItemClickListener {

    /**
     * Longest down-to-up interval, in milliseconds, that still counts as a tap toggling the
     * dropdown.
     */
    private static final int CLICK_THRESHOLD_MS = 200;
    private long touchDownTime;
    /**
     * Set only by a tap, so onFilterComplete can tell the tap's own filter result from other
     * results and act once per tap.
     */
    private boolean popupRequested;
    private AnimationDrawable loadingDrawable;
    private Drawable arrowDrawable;
    /**
     * False while loading and after reset, true after setLoading(false); the empty-list toast
     * needs it to be true.
     */
    private boolean adapterReloaded;
    private boolean showEmptyPrompt;

    private SpinnerListener spinnerListener;

    /**
     * Index of the last clicked dropdown row as the click reports it, or -1 when nothing has been
     * picked or after reset.
     */
    private int position = -1;

    @ColorInt
    private int underlineNoTextColor = Color.parseColor("#d2d2d2");
    @ColorInt
    private int underlineHasTextColor = Color.parseColor("#212121");

    public MaterialBetterSpinner(Context context) {
        super(context);
        // Installs the wrapper so position is recorded even if no outside listener is ever set.
        setOnItemClickListener(this);
        initAttributes(context, null);
    }

    public MaterialBetterSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnItemClickListener(this);
        initAttributes(context, attrs);
    }

    public MaterialBetterSpinner(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOnItemClickListener(this);
        initAttributes(context, attrs);
    }

    @Override
    public boolean enoughToFilter() {
        // Filtering runs for any text length, including empty, so the empty-constraint filter a
        // tap starts is never skipped.
        return true;
    }

    private void initAttributes(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MaterialBetterSpinner);
        underlineNoTextColor = a.getColor(R.styleable.MaterialBetterSpinner_mbp_underlineNoTextColor, underlineNoTextColor);
        underlineHasTextColor = a.getColor(R.styleable.MaterialBetterSpinner_mbp_underlineHasTextColor, underlineHasTextColor);
        a.recycle();

        //根据是否有文字设置下划线颜色
        setUnderlineColor(TextUtils.isEmpty(getText()) ? underlineNoTextColor : underlineHasTextColor);
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);

        if (focused) {
            //获得焦点后隐藏软键盘
            ((InputMethodManager) this.getContext().getSystemService(Context.INPUT_METHOD_SERVICE))
                    .hideSoftInputFromWindow(getWindowToken(), 0);
            //禁止键盘输入
            setKeyListener(null);

            // Closes any list left open when focus arrives; this is why onFilterComplete requests
            // focus before it shows the list.
            dismissDropDown();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) return false;

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                //记录点击上下之间的耗时
                touchDownTime = Calendar.getInstance().getTimeInMillis();
                break;

            case MotionEvent.ACTION_UP:
                long currTime = Calendar.getInstance().getTimeInMillis();
                // Example: down at 1000 ms and up at 1150 ms gives 150, which is under 200, so the
                // dropdown toggles. Up at 1250 ms gives 250 and nothing toggles. In both cases the
                // event still reaches super below.
                if (currTime - touchDownTime < CLICK_THRESHOLD_MS) {
                    //短按时切换popup的显示
                    if (isPopupShowing()) {
                        dismissDropDown();
                    } else {
                        popupRequested = true;
                        // An empty constraint, with enoughToFilter always true, asks the adapter
                        // for all items; the count arrives later in onFilterComplete.
                        performFiltering("", 0);
                    }
                }
                break;
            default:
        }
        return super.onTouchEvent(event);
    }

    @Override
    public void onFilterComplete(int count) {
        super.onFilterComplete(count);
        if (popupRequested) {
            // Cleared first, so later filter results that no tap started are ignored.
            popupRequested = false;
            if (count == 0) {
                // The listener is told of an empty result whatever these flags are; only the toast
                // depends on them.
                if (adapterReloaded && showEmptyPrompt) {
                    ToastUtils.showToast(getContext(), "暂无可选数据");
                }
                if (spinnerListener != null) {
                    spinnerListener.onFilterEmpty();
                }
            } else {
                // Focus comes first: if focus is gained here, onFocusChanged dismisses the
                // dropdown, so a list shown before this call would close at once.
                requestFocus();
                showDropDown();
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        this.position = position;
    }

    @Override
    public void setOnItemClickListener(final AdapterView.OnItemClickListener listener) {
        // Every listener is wrapped, including the one the constructors pass in. The wrapper lets
        // this view's onItemClick store the position before the caller's listener runs, and a null
        // listener still keeps position tracking.
        super.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                MaterialBetterSpinner.this.onItemClick(parent, view, position, id);
                if (listener != null) {
                    listener.onItemClick(parent, view, position, id);
                }
            }
        });
    }

    @Override
    public void setCompoundDrawablesWithIntrinsicBounds(Drawable left, Drawable top, Drawable right, Drawable bottom) {
        //右侧始终显示下拉箭头
        arrowDrawable = ContextCompat.getDrawable(getContext(), R.mipmap.ic_down_arrow_gray);
        super.setCompoundDrawablesWithIntrinsicBounds(left, top, arrowDrawable, bottom);
    }

    public void setLoading(boolean loading) {
        // Loading marks the adapter as not reloaded; ending the load marks it reloaded, which
        // enables the empty toast.
        adapterReloaded = !loading;
        if (loadingDrawable == null) {
            // The resource must be an animation list or the cast fails; it is created once and
            // then reused.
            loadingDrawable = (AnimationDrawable) ContextCompat.getDrawable(getContext(), R.drawable.anim_progress);
        }
        if (loading) {
            // Calls super directly, so this class's override does not replace the loader with the
            // arrow; the left, top and bottom drawables are cleared.
            super.setCompoundDrawablesWithIntrinsicBounds(null, null, loadingDrawable, null);
            loadingDrawable.start();
        } else {
            super.setCompoundDrawablesWithIntrinsicBounds(null, null, arrowDrawable, null);
            loadingDrawable.stop();
        }
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int before, int count) {
        super.onTextChanged(text, start, before, count);
        //根据是否有文字设置下划线颜色
        setUnderlineColor(TextUtils.isEmpty(getText()) ? underlineNoTextColor : underlineHasTextColor);
    }

    public void reset() {
        adapterReloaded = false;
        setText("");
        position = -1;
    }

    public int getUnderlineNoTextColor() {
        return underlineNoTextColor;
    }

    public void setUnderlineNoTextColor(int underlineNoTextColor) {
        // Only stored; the underline picks up the new color on the next text change.
        this.underlineNoTextColor = underlineNoTextColor;
    }

    public int getUnderlineHasTextColor() {
        return underlineHasTextColor;
    }

    public void setUnderlineHasTextColor(int underlineHasTextColor) {
        this.underlineHasTextColor = underlineHasTextColor;
    }

    public int getPosition() {
        return position;
    }

    public boolean isAdapterReloaded() {
        return adapterReloaded;
    }

    public void setAdapterReloaded(boolean adapterReloaded) {
        this.adapterReloaded = adapterReloaded;
    }

    public void setShowEmptyPrompt(boolean showEmptyPrompt) {
        this.showEmptyPrompt = showEmptyPrompt;
    }

    public void setSpinnerListener(SpinnerListener spinnerListener) {
        this.spinnerListener = spinnerListener;
    }

    /**
     * Notified when a filter started by a tap finds no items.
     */
    public interface SpinnerListener {
        void onFilterEmpty();
    }
}
