/*
 * Text view acting as a spinner: it shows the current selection, or a fallback text when nothing
 * is chosen, with an arrow or a spinning progress drawable on its right depending on state. A
 * click asks the SpinnerCallback for items, or passes it only the current state when the callback
 * reports empty. setItems then prepends a default entry and asks the callback to show the menu.
 * menuListener writes the picked key and value back and notifies the callback. Clicks do nothing
 * until setSpinnerInterface has supplied a callback.
 */
package net.fenrezo.android.common.widget.spinner;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatTextView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import net.fenrezo.android.common.R;
import net.fenrezo.android.common.component.TitledValue;
import net.fenrezo.android.common.tools.CollectionUtils2;
import net.fenrezo.android.common.tools.PopupMenu;
import net.fenrezo.android.common.tools.ScreenUtils;
import net.fenrezo.android.common.tools.ViewUtils;
import net.fenrezo.android.common.widget.MaterialProgressDrawable;

public class XLSpinnerTextView extends AppCompatTextView implements View.OnClickListener, SpinnerView {

    private MaterialProgressDrawable progressDrawable;
    private Drawable arrowDrawable;

    /**
     * Starts as SUCCESS, so the arrow shows until a show method changes it.
     */
    private State state = State.SUCCESS;

    private SpinnerCallback spinnerCallback;
    /**
     * Null or DEFAULT_KEY means no selection and makes updateText show emptyString.
     */
    private String currentKey;
    private String currentValue;
    private String defaultString;
    private String emptyString;

    private int menuHeight;
    private int menuShiftY;
    private int menuShiftX;

    public XLSpinnerTextView(Context context) {
        this(context, null);
    }

    public XLSpinnerTextView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public XLSpinnerTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        loadAttributes(attrs, context);
        initView();
    }

    private void loadAttributes(AttributeSet attrs, Context context) {
        // Without XML attributes, menuHeight and both shifts stay 0 and both texts stay null.
        if (attrs != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.XLSpinnerTextView);
            defaultString = typedArray.getString(R.styleable.XLSpinnerTextView_default_text);
            emptyString = typedArray.getString(R.styleable.XLSpinnerTextView_empty_text);
            menuHeight = typedArray.getDimensionPixelSize(R.styleable.XLSpinnerTextView_menu_height, ScreenUtils.dpToPx(200f));
            menuShiftX = typedArray.getDimensionPixelSize(R.styleable.XLSpinnerTextView_menu_shift_x, 0);
            menuShiftY = typedArray.getDimensionPixelSize(R.styleable.XLSpinnerTextView_menu_shift_y, 0);
            // An unset empty text falls back to the default text, so an unselected spinner shows
            // the same label as the default menu entry.
            if (TextUtils.isEmpty(emptyString)) {
                emptyString = defaultString;
            }
            typedArray.recycle();
        }
    }

    private void initView() {
        setOnClickListener(this);
        ViewUtils.setTransparentGrayBackground(this);
        progressDrawable = new MaterialProgressDrawable(getContext(), this);
        progressDrawable.setBackgroundColor(Color.BLACK);
        progressDrawable.setAlpha(255);
        progressDrawable.setColorSchemeColors(new int[]{0xFF0099CC});
        progressDrawable.updateSizes(2);
        arrowDrawable = getContext().getResources().getDrawable(R.drawable.icon_arrow_down_black);
        updateDrawable();
        updateText();
    }

    @Override
    public void onClick(View v) {
        // A null callback, or one that refuses the menu, makes the click a no-op.
        if (!isReady() || !spinnerCallback.canShowMenu(this)) {
            return;
        }
        if (v == XLSpinnerTextView.this) {
            // An empty callback only receives the current state; otherwise its items go through
            // setItems, which may still show nothing.
            if (spinnerCallback.isEmpty()) {
                spinnerCallback.onStateChanged(this, state);
            } else {
                setItems(spinnerCallback.getItems(this));
            }
        }
    }

    private List<TitledValue> addDefaultItem(List<TitledValue> items) {
        // Only a non-empty list gets the extra entry, and only when a default text is set. It goes
        // first with DEFAULT_KEY, so picking it makes updateText show emptyString.
        if (!CollectionUtils2.isEmpty(items) && !TextUtils.isEmpty(defaultString)) {
            items.add(0, new TitledValue(DEFAULT_KEY, defaultString));
        }
        return items;
    }

    @Override
    public void setItems(List<TitledValue> items) {
        // A menu needs at least two entries from the caller; for example, three items with a
        // default text give a four-entry menu, while a single item opens nothing.
        boolean isValid = items != null && items.size() > 1;
        if (isReady() && isValid) {
            // The list is copied before the default entry is inserted, so the caller's list is
            // left as it was.
            spinnerCallback.onShowMenu(this, addDefaultItem(new ArrayList<>(items)));
        }
    }

    private boolean isReady() {
        return spinnerCallback != null;
    }

    public void updateText() {
        if (currentKey == null || TextUtils.equals(SpinnerView.DEFAULT_KEY, currentKey)) {
            setText(emptyString);
        } else {
            setText(currentValue);
        }
    }

    public void updateDrawable() {
        Drawable drawable = arrowDrawable;
        // LOADING swaps the arrow for the progress drawable and starts it; every other state keeps
        // the arrow and stops the animation.
        switch (state) {
            case LOADING:
                drawable = progressDrawable;
                progressDrawable.start();
                break;
            case ERROR:
            case EMPTY:
            case SUCCESS:
                progressDrawable.stop();
                break;
        }
        setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
    }

    public void clearDrawable() {
        setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
    }

    public void setCurrentPair(TitledValue pair) {
        // The pair's value becomes the key and its label the shown text.
        setKeyAndValue(pair.getValue(), pair.getLabel());
    }

    public void setKeyAndValue(String key, String value) {
        currentKey = key;
        currentValue = value;
        updateText();
    }

    public void clearSelection() {
        // Clearing the key, not just the text, is what makes updateText fall back to emptyString.
        currentKey = null;
        currentValue = "";
        updateText();
    }

    private void setState(State state) {
        this.state = state;
        updateDrawable();
    }

    public int getMenuHeight() {
        return menuHeight;
    }

    public int getMenuShiftY() {
        return menuShiftY;
    }

    public int getMenuShiftX() {
        return menuShiftX;
    }

    public State getCurrentState() {
        return state;
    }

    @Override
    public void showError() {
        setState(State.ERROR);
    }

    @Override
    public void showSuccess() {
        setState(State.SUCCESS);
    }

    @Override
    public void showLoading() {
        setState(State.LOADING);
    }

    @Override
    public boolean isLoading() {
        return state == State.LOADING;
    }

    @Override
    public void showEmpty() {
        setState(State.EMPTY);
    }

    public void setSpinnerInterface(SpinnerCallback spinnerCallback) {
        this.spinnerCallback = spinnerCallback;
    }

    public String getDefaultString() {
        return defaultString;
    }

    public void setDefaultString(String defaultString) {
        this.defaultString = defaultString;
    }

    public String getEmptyString() {
        return emptyString;
    }

    public void setEmptyString(String emptyString) {
        this.emptyString = emptyString;
    }

    public String getCurrentKey() {
        return currentKey;
    }

    public String getCurrentValue() {
        return currentValue;
    }

    /**
     * Only the field changes; the shown text follows on the next updateText call.
     */
    public void setCurrentValue(String currentValue) {
        this.currentValue = currentValue;
    }

    /**
     * Public so BaseSpinnerCallback can attach it to the PopupMenu it builds for this view.
     */
    public PopupMenu.ItemSelectListener menuListener = new PopupMenu.ItemSelectListener() {
        @Override
        public void onItemSelected(String key, String value) {
            // The selection is stored before notifying, so the callback and BaseSpinnerCallback's
            // updateText see the new key and value.
            currentKey = key;
            currentValue = value;
            if (isReady()) {
                spinnerCallback.onValueChanged(XLSpinnerTextView.this, key, value);
            }
            updateDrawable();
        }
    };

    public enum State {
        SUCCESS,
        ERROR,
        EMPTY,
        LOADING
    }

    public void bindItems(List<TitledValue> items) {
        // Binding selects the first item at once. No items hides the view, and one item makes it a
        // fixed label with no drawable and no clicks. More items restore clicking and the state
        // drawable.
        if (CollectionUtils2.isEmpty(items)) {
            setVisibility(GONE);
        } else {
            setVisibility(VISIBLE);
            setCurrentPair(items.get(0));
            if (items.size() == 1) {
                setClickable(false);
                clearDrawable();
            } else {
                setClickable(true);
                updateDrawable();
            }
        }
    }

    public void setArrowDrawable(Drawable arrowDrawable) {
        this.arrowDrawable = arrowDrawable;
        // Reapplied immediately, though LOADING still shows the progress drawable instead.
        updateDrawable();
    }
}
