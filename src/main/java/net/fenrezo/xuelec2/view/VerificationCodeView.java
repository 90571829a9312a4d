/*
 * Shows a row of codeCount boxes for entering a verification code, driven by one
 * VerificationEditText laid over the row. InputTextWatcher moves each typed character into the
 * next empty box and clears the field. The delete key, reported by the EditText's listener,
 * empties the last filled box. After each change the EditText is shifted with translationX so its
 * cursor sits over the next free box. That box uses firstBoxDrawable and the other boxes use
 * boxDrawable.
 */
package net.fenrezo.xuelec2.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.annotation.ColorInt;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import net.fenrezo.android.common.tools.KeyboardUtils;
import net.fenrezo.android.common.tools.ViewUtils;
import net.fenrezo.xuelec2.R;

public class VerificationCodeView extends RelativeLayout {

    private int codeCount;
    private int itemWidth;
    private float codeTextSize;
    private int codeTextColor;
    private Drawable firstBoxDrawable;
    private Drawable boxDrawable;
    private CharSequence hintText;
    private int hintTextColor;

    private LinearLayout codeContainer;
    private VerificationEditText editText;
    private TextView hintView;
    /**
     * One non-focusable TextView per code character, in order. Their trimmed texts are the entered
     * code, and an empty text marks a free box.
     */
    private TextView[] codeViews;

    private InputCompleteListener inputCompleteListener;
    /**
     * A single shared instance, so setEtNumber can remove it before rebuild adds it again.
     */
    private InputTextWatcher textWatcher = new InputTextWatcher();

    private Drawable dividerDrawable;

    public VerificationCodeView(Context context) {
        this(context, null);
    }

    public VerificationCodeView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VerificationCodeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs, defStyleAttr);
    }

    private void init(Context context, AttributeSet attrs, int defStyleAttr) {

        LayoutInflater.from(context).inflate(R.layout.ff, this);

        codeContainer = (LinearLayout) findViewById(R.id.ey);
        editText = (VerificationEditText) findViewById(R.id.gj);
        hintView = (TextView) findViewById(R.id.a2_);

        TypedArray ta = context.obtainStyledAttributes(attrs,
                R.styleable.VerificationCodeView, defStyleAttr, 0);

        // Styleable indices: 4 is the count (default 1), 8 the box width and 7 the text size
        // (defaults 42 and 16 raw pixels), 2 the divider, 5 the text color, 0 and 1 the box
        // backgrounds, 6 the hint and 3 the hint color.
        codeCount = ta.getInteger(4, 1);
        itemWidth = ta.getDimensionPixelSize(8, 42);
        dividerDrawable = ta.getDrawable(2);
        codeTextSize = ta.getDimensionPixelSize(7, 16);
        codeTextColor = ta.getColor(5, Color.BLACK);
        firstBoxDrawable = ta.getDrawable(0);
        boxDrawable = ta.getDrawable(1);
        hintText = ta.getText(6);
        hintTextColor = ta.getColor(3, Color.BLACK);
        ta.recycle();

        if (dividerDrawable == null) {
            dividerDrawable = context.getResources().getDrawable(R.drawable.g2);
        }
        if (firstBoxDrawable == null) {
            firstBoxDrawable = context.getResources().getDrawable(R.drawable.g6);
        }
        if (boxDrawable == null) {
            boxDrawable = context.getResources().getDrawable(R.drawable.g7);
        }

        rebuild();
    }

    /**
     * Every touch anywhere in the view is also fed to the EditText and opens the keyboard, so
     * tapping any box starts input although the boxes cannot take focus.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        editText.dispatchTouchEvent(ev);
        KeyboardUtils.showKeyboard(getContext(), editText);
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean requestFocus(int direction, Rect previouslyFocusedRect) {
        post(new Runnable() {
            @Override
            public void run() {
                editText.requestFocus();
                KeyboardUtils.showKeyboard(getContext(), editText);
            }
        });
        return super.requestFocus(direction, previouslyFocusedRect);
    }

    /**
     * Order matters: applyStyle creates codeViews, addCodeViews puts them in the container, and
     * bindListeners attaches the watcher and the delete listener.
     */
    private void rebuild() {
        applyStyle(getContext(), codeCount, itemWidth, dividerDrawable, codeTextSize, codeTextColor);
        addCodeViews(codeViews);
        bindListeners();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // When the height mode is AT_MOST, the first box is measured holding "1" so the row is
        // exactly one line of code text tall, or the minimum height if that is larger. The box's
        // real text is restored afterwards.
        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST) {
            final TextView tempView = codeViews[0];
            final CharSequence text = tempView.getText();
            tempView.setText("1");
            ViewUtils.measureUnspecified(tempView);
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(
                    Math.max(tempView.getMeasuredHeight(), getSuggestedMinimumHeight()),
                    MeasureSpec.EXACTLY);
            tempView.setText(text);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    private void applyStyle(final Context context, int codeCount, int itemWidth, Drawable dividerDrawable, float codeTextSize, int codeTextColor) {

        hintView.setText(hintText);
        hintView.setTextColor(hintTextColor);
        // The hint is drawn at 0.7 and the EditText at 0.6 of the box text size; the EditText's
        // own text is cleared by the watcher after each change.
        hintView.setTextSize(TypedValue.COMPLEX_UNIT_PX, codeTextSize * 0.7f);
        showHint();

        editText.setWidth(itemWidth);
        editText.setTextSize(TypedValue.COMPLEX_UNIT_PX, codeTextSize * 0.6f);
        // The length filter caps a paste at codeCount characters before the watcher spreads them
        // over the boxes.
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(codeCount)});

        if (dividerDrawable != null) {
            dividerDrawable.setBounds(0, 0, dividerDrawable.getMinimumWidth(),
                    dividerDrawable.getMinimumHeight());
            codeContainer.setDividerDrawable(dividerDrawable);
        }

        codeViews = new TextView[codeCount];

        TextView codeView;
        for (int i = 0; i < codeViews.length; i++) {
            codeView = new TextView(context);
            codeView.setTextSize(TypedValue.COMPLEX_UNIT_PX, codeTextSize);
            codeView.setTextColor(codeTextColor);
            codeView.setLayoutParams(new LinearLayout.LayoutParams(itemWidth, ViewGroup.LayoutParams.MATCH_PARENT));

            if (i == 0) {
                codeView.setBackgroundDrawable(firstBoxDrawable);
            } else {
                codeView.setBackgroundDrawable(boxDrawable);
            }

            codeView.setGravity(Gravity.CENTER);
            codeView.setFocusable(false);

            codeViews[i] = codeView;
        }

        // Box positions are known only after layout, so the cursor is placed on box 0 on the first
        // layout pass, and the listener then removes itself.
        editText.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                editText.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                moveCursor(0);
            }
        });
    }

    private void addCodeViews(TextView[] codeViews) {
        for (int i = 0; i < codeViews.length; i++) {
            codeContainer.addView(codeViews[i]);
        }
    }

    private void bindListeners() {
        editText.addTextChangedListener(textWatcher);

        editText.setKeyDeleteListener(new VerificationEditText.KeyDeleteListener() {

            @Override
            public void onKeyDelete() {
                removeLastChar();
            }
        });
    }

    private void showHint() {
        if (!TextUtils.isEmpty(hintText)) {
            hintView.setVisibility(VISIBLE);
        }
    }

    private void hideHint() {
        hintView.setVisibility(GONE);
    }

    /**
     * A position at or past codeCount means all boxes are full and hides the cursor; negative
     * positions clamp to 0. Otherwise the EditText moves to the container's left plus the box's
     * left: a container at x 20 and box 2 at left 100 give translationX 120.
     */
    private void moveCursor(int pos) {
        if (pos >= codeCount) {
            editText.setCursorVisible(false);
        } else {
            if (pos < 0) {
                pos = 0;
            }

            editText.setCursorVisible(true);

            int offsetX = codeContainer.getLeft();

            if (pos != 0) {
                offsetX += codeViews[pos].getLeft();
            }

            editText.setTranslationX(offsetX);
        }
    }

    /**
     * Puts one character into the first empty box and makes the next box the active one. The
     * cursor is hidden first and reappears only if a free box remains. When every box is full,
     * nothing is written and no listener is called.
     */
    private void setText(String str) {
        moveCursor(codeViews.length);

        TextView codeView;
        String num;
        for (int i = 0; i < codeViews.length; i++) {
            codeView = codeViews[i];
            num = codeView.getText().toString().trim();

            if (num.equals("")) {
                codeView.setText(str);

                if (inputCompleteListener != null) {
                    inputCompleteListener.onInputAdded();
                }

                codeView.setBackgroundDrawable(boxDrawable);

                if (i < codeCount - 1) {
                    codeViews[i + 1].setBackgroundDrawable(firstBoxDrawable);
                }

                moveCursor(i + 1);
                hideHint();

                break;
            }
        }
    }

    /**
     * Scans from the last box back, empties the last filled one and makes it the active box. index
     * ends at that box, or at 0 when all boxes are empty. Example: with four boxes and two filled,
     * box 1 is cleared and the cursor moves there. The hint returns once box 0 is the free
     * position.
     */
    private void removeLastChar() {
        int index = codeViews.length - 1;

        TextView codeView;
        String num;
        for (int i = codeViews.length - 1; i >= 0; i--) {
            codeView = codeViews[i];
            num = codeView.getText().toString().trim();
            index = i;

            if (num.equals("")) {
                continue;
            } else {
                codeView.setText("");

                if (inputCompleteListener != null) {
                    inputCompleteListener.onInputRemoved();
                }

                codeView.setBackgroundDrawable(firstBoxDrawable);

                if (i < codeCount - 1) {
                    codeViews[i + 1].setBackgroundDrawable(boxDrawable);
                }

                break;
            }
        }

        moveCursor(index);

        if (index <= 0) {
            showHint();
        }
    }

    /**
     * The trimmed box texts are joined in order, so the result is shorter than codeCount while
     * input is incomplete.
     */
    public String getInputContent() {
        StringBuffer code = new StringBuffer();

        for (TextView codeView : codeViews) {
            code.append(codeView.getText().toString().trim());
        }

        return code.toString();
    }

    public void clearInput() {
        for (int i = 0; i < codeViews.length; i++) {
            if (i == 0) {
                codeViews[i].setBackgroundDrawable(firstBoxDrawable);
            } else {
                codeViews[i].setBackgroundDrawable(boxDrawable);
            }

            codeViews[i].setText("");
        }

        // With every box already empty, this call only puts the cursor on box 0 and shows the
        // hint; onInputRemoved is not called.
        removeLastChar();
    }

    /**
     * Removing the watcher first keeps only one registered after bindListeners adds it again. The
     * old boxes are removed and new empty ones created, so any previous input is discarded.
     */
    public void setEtNumber(int codeCount) {
        this.codeCount = codeCount;
        editText.removeTextChangedListener(textWatcher);
        codeContainer.removeAllViews();
        rebuild();
    }

    public int getEtNumber() {
        return codeCount;
    }

    public void setHintText(CharSequence hintText) {
        this.hintText = hintText;
        hintView.setText(hintText);
    }

    public void setHintTextColor(@ColorInt int hintTextColor) {
        this.hintTextColor = hintTextColor;
        hintView.setTextColor(hintTextColor);
    }

    public void setInputCompleteListener(InputCompleteListener inputCompleteListener) {
        this.inputCompleteListener = inputCompleteListener;
    }

    /**
     * Extends ByteLimitWatcherBase only for its empty callbacks. Each character of the new text
     * goes to its own box, then the field is cleared. The callback caused by that clearing sees
     * empty text and is skipped by the isEmpty check.
     */
    private class InputTextWatcher extends ByteLimitWatcherBase {

        @Override
        public void afterTextChanged(Editable s) {
            String text = s.toString();

            if (!TextUtils.isEmpty(text)) {
                for (int i = 0; i < text.length(); i++) {
                    setText(String.valueOf(text.charAt(i)));
                }
                editText.setText("");
            }
        }
    }

    /**
     * onInputAdded fires once per character placed, and onInputRemoved once per box cleared.
     */
    public interface InputCompleteListener {
        void onInputAdded();
        void onInputRemoved();
    }
}
