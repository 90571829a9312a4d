/*
 * Text field that shows a clear icon at its right edge while it has focus and its text differs
 * from defaultText. Tapping the icon empties the text and notifies an optional OnClearListener.
 * Every constructor installs a touch, a text and a focus listener, and each of them routes back to
 * updateClearIcon. A later setOnTouchListener or setOnFocusChangeListener call by a user of this
 * view replaces the one installed here.
 */
package net.fenrezo.android.ui.widget.custom;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatEditText;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import net.fenrezo.android.ui.R;


public class ClearEditText extends AppCompatEditText {

    /**
     * Field initializers run after the super constructor but before the constructor body, so the
     * icon already exists when setupListeners runs.
     */
    private final Drawable clearIcon = getResources().getDrawable(R.mipmap.search_clear_normal);

    private OnClearListener listener;

    private String defaultText = "";


    public ClearEditText(Context context) {
        super(context);
        this.setupListeners();
    }

    public ClearEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.setupListeners();
    }

    public ClearEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.setupListeners();
    }

    public static void refreshClearIcon(ClearEditText et) {
        et.updateClearIcon();
    }

    private void updateClearIcon() {
        // Both conditions must hold; losing focus hides the icon even when text remains.
        if (!getText().toString().equals(defaultText) && isFocused()) {
            // Only the right slot (index 2) is replaced, and the left, top and bottom drawables
            // are kept as they are.
            setCompoundDrawables(getCompoundDrawables()[0], getCompoundDrawables()[1], clearIcon, getCompoundDrawables()[3]);
        } else {
            hideClearIcon();
        }
    }


    private void hideClearIcon() {
        setCompoundDrawables(getCompoundDrawables()[0], getCompoundDrawables()[1], null, getCompoundDrawables()[3]);
    }

    private void setupListeners() {
        // setCompoundDrawables uses the drawable's own bounds, so the icon needs intrinsic-size
        // bounds before it is first shown.
        clearIcon.setBounds(0, 0, clearIcon.getIntrinsicWidth(), clearIcon.getIntrinsicHeight());
        updateClearIcon();
        this.setOnTouchListener(new ClearTouchListener(this));
        this.addTextChangedListener(new ClearTextWatcher(this));
        this.setOnFocusChangeListener(new ClearFocusListener(this));
    }

    public void setClearEditTextListener(OnClearListener listener) {
        this.listener = listener;
    }

    final class ClearFocusListener implements OnFocusChangeListener {
        ClearEditText clearEditText;

        ClearFocusListener(ClearEditText owner) {
            clearEditText = owner;
        }

        @Override
        public final void onFocusChange(View view, boolean hasFocus) {
            ClearEditText.refreshClearIcon(clearEditText);
        }
    }

    public interface OnClearListener {
        void onClear(ClearEditText clearEditText);
    }

    final class ClearTextWatcher implements TextWatcher {
        ClearEditText clearEditText;

        ClearTextWatcher(ClearEditText owner) {
            clearEditText = owner;
        }

        @Override
        public final void afterTextChanged(Editable s) {
        }

        @Override
        public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public final void onTextChanged(CharSequence s, int start, int before, int count) {
            // Runs on every edit, including the setText("") done by the touch listener, which
            // hides the icon again.
            ClearEditText.refreshClearIcon(clearEditText);
        }
    }

    final class ClearTouchListener implements OnTouchListener {
        ClearEditText clearEditText;

        ClearTouchListener(ClearEditText owner) {
            clearEditText = owner;
        }

        @Override
        public final boolean onTouch(View view, MotionEvent event) {
            // only react while the clear icon is shown
            if (clearEditText.getCompoundDrawables()[2] == null) {
                return false;
            }
            // The tap counts only on release and only in the icon's strip at the right. With width
            // 500, right padding 20 and icon width 40, x must exceed 440.
            if (event.getAction() == MotionEvent.ACTION_UP
                    && !(event.getX() <= clearEditText.getWidth() - clearEditText.getPaddingRight() - clearEditText.clearIcon.getIntrinsicWidth())) {
                clearEditText.setText("");
                if (listener != null) {
                    listener.onClear(ClearEditText.this);
                }
            }
            // Returns false in every case, so the EditText still handles the touch itself,
            // including cursor placement and focus.
            return false;
        }
    }
}
