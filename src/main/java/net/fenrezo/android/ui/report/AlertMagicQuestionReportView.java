/*
 * Builds a vertical list of report choices. It mixes plain check rows (CheckTextView) with check
 * rows that hold an editable text (CheckEditText). The view registers itself as the
 * ActionListener2 of every row. It collects the keys of checked rows in selectedOptions and the
 * latest text of each editable row in editStrings, and reports the checked count to an optional
 * IndexCallback. onConfirm hides the soft keyboard through one of the collected EditText fields.
 */
package net.fenrezo.android.ui.report;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.fenrezo.android.common.tools.KeyboardUtils;
import net.fenrezo.android.common.tools.ScreenUtils;
import net.fenrezo.android.common.tools.ViewUtils;
import net.fenrezo.android.ui.widget.custom.CheckTextView;

public class AlertMagicQuestionReportView extends LinearLayout implements ViewUtils.ActionListener2 {
    private final int itemHeight = ScreenUtils.dpToPx(44.0F);
    private Context context;
    private LinearLayout.LayoutParams singleLayoutParams;
    private LinearLayout.LayoutParams editLayoutParams;
    private List<String> selectedOptions;
    private HashMap<String, String> editStrings;
    /**
     * This value and editTextSize are only initial capacities for the lists and map. They take
     * effect only when set before the first addOption or addEditTextOption call.
     */
    private int optionSize = 4;
    private int editTextSize = 3;
    private ViewUtils.IndexCallback optionAmountListener;
    private List<EditText> editTexts;

    public AlertMagicQuestionReportView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        setOrientation(VERTICAL);
        // FOCUS_BEFORE_DESCENDANTS, together with focusable-in-touch-mode, lets this layout take
        // focus before any child EditText is offered it.
        setFocusableInTouchMode(true);
        setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);
    }

    public AlertMagicQuestionReportView(Context context) {
        this(context, null, 0);
    }

    public AlertMagicQuestionReportView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Returns null until the first addEditTextOption call creates the map.
     */
    public HashMap<String, String> getEditStringList() {
        return editStrings;
    }

    public List<String> getSelectedOption() {
        return selectedOptions;
    }

    public void setOptionSize(int optionSize) {
        this.optionSize = optionSize;
    }

    public void setEditTextSize(int editTextSize) {
        this.editTextSize = editTextSize;
    }

    /**
     * The first call creates the shared row params and the selection list. Each row is tagged with
     * its key and reports toggles for that key back to onConfirmToggle.
     */
    public void addOption(String key, String value) {
        if (singleLayoutParams == null) {
            singleLayoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, itemHeight);
            selectedOptions = new ArrayList<>(optionSize);
        }
        CheckTextView pageReportItemView = new CheckTextView(context);
        pageReportItemView.setTag(key);
        pageReportItemView.setTextAndChecked(value, false);
        pageReportItemView.setStateChangeListener(key, this);
        addView(pageReportItemView, singleLayoutParams);
    }

    public void addEditOption(String key, String value) {
        addEditTextOption(key, value, "");
    }

    /**
     * setContent runs before the listener is attached, so the initial text never reaches
     * onConfirmText. editStrings gets an entry for the key only after the text is edited or the
     * row is toggled.
     */
    public void addEditTextOption(String key, String holder, String editText) {
        if (editLayoutParams == null) {
            editLayoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, itemHeight);
            editLayoutParams.rightMargin = ScreenUtils.dpToPx(20.0F);
            editStrings = new HashMap<>(editTextSize);
            editTexts = new ArrayList<>(editTextSize);
        }
        CheckEditText checkEditText = new CheckEditText(context);
        checkEditText.setContent(holder, editText, false);
        checkEditText.setTag(key);
        checkEditText.setStateChangeListener(key, this);
        addView(checkEditText, editLayoutParams);
        // The inner field is kept so that onConfirm can hide the keyboard through it.
        editTexts.add(checkEditText.getEditText());
    }

    public void setIOptionAmountListener(ViewUtils.IndexCallback optionAmountListener) {
        this.optionAmountListener = optionAmountListener;
    }

    /**
     * A true value appends the key without checking for an existing entry, and false removes its
     * first occurrence. After each toggle the listener receives the new list size. For example,
     * checking two rows and unchecking one reports 1, 2, then 1.
     */
    @Override
    public void onConfirmToggle(String key, boolean value) {
        if (selectedOptions == null) {
            selectedOptions = new ArrayList<>();
        }
        if (value) {
            selectedOptions.add(key);
        } else {
            selectedOptions.remove(key);
        }
        if (optionAmountListener != null) {
            optionAmountListener.onSelected(selectedOptions.size());
        }

    }

    @Override
    public void onConfirmText(String key, String value) {
        // Later calls for the same key overwrite earlier ones, so the map holds only the latest
        // text per key, including "" when a row is unchecked.
        editStrings.put(key, value);
    }

    /**
     * Does nothing when no editable row was added. Otherwise it hides the keyboard through the
     * first field whose hasWindowFocus() is true and stops there.
     */
    @Override
    public void onConfirm() {
        if (editTexts != null && !editTexts.isEmpty()) {
            for (int i = 0; i < editTexts.size(); i++) {
                EditText editText = editTexts.get(i);
                if (editText.hasWindowFocus()) {
                    KeyboardUtils.hideSoftInput(context, editText);
                    break;
                }


            }


        }

    }
}
