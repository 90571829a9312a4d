/*
 * Drives a LaTeX input toolbar for a group of MagicImageEditText fields inside a fragment. Focus
 * changes and soft keyboard changes both re-check which field has focus, and the toolbar is shown
 * only for fields registered as LaTeX-enabled. The toolbar's formula button starts the
 * "handWrite/handWrite" route for a result from the fragment. handleActivityResult then inserts
 * the returned image and formula into whichever field has focus at that time. Each field's focus
 * listener is replaced by this presenter, which then calls the one it replaced; release must be
 * called to stop keyboard tracking.
 */
package net.fenrezo.android.ui.tools;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.View.OnFocusChangeListener;

import java.util.ArrayList;
import java.util.List;

import net.fenrezo.android.common.router.RouteUtils;
import net.fenrezo.android.common.tools.KeyboardUtils;
import net.fenrezo.android.ui.magictext.LatexInputToolBar;
import net.fenrezo.android.ui.magictext.MagicImageEditText;

public class LatexInputPresenter implements View.OnClickListener,
        OnFocusChangeListener, SoftKeyboardListener.OnKeyboardChangeListener {

    public static final int REQUEST_CODE = 110;
    private boolean keyboardVisible;
    /**
     * Stays REQUEST_CODE (110); nothing in this class changes it.
     */
    private int handWriteRequestCode = REQUEST_CODE;
    private LatexInputToolBar toolBar;
    private List<MagicImageEditText> latexEnabledTexts;
    private List<MagicImageEditText> allEditTexts;
    private List<FocusListenerEntry> focusListeners = new ArrayList<>();
    private Activity activity;
    private Fragment fragment;
    private SoftKeyboardListener keyboardListener;

    public LatexInputPresenter(LatexInputToolBar toolBar, Activity activity, Fragment fragment) {
        this.toolBar = toolBar;
        this.activity = activity;
        this.fragment = fragment;
        this.toolBar.setOperationClickListener(this);
        latexEnabledTexts = new ArrayList<>();
        allEditTexts = new ArrayList<>();
        keyboardListener = new SoftKeyboardListener(this.activity);
        keyboardListener.setListener(this);
    }

    public void addEditText(MagicImageEditText editText, boolean latexEnabled) {
        allEditTexts.add(editText);
        OnFocusChangeListener originalListener = editText.getOnFocusChangeListener();
        // Adding the same field twice finds this presenter as its listener, so the earlier
        // listener is not saved a second time.
        if (originalListener != null && originalListener != this) {
            focusListeners.add(new FocusListenerEntry(editText, originalListener));
        }
        editText.setOnFocusChangeListener(this);
        if (latexEnabled) {
            latexEnabledTexts.add(editText);
        }
    }

    /**
     * The field keeps this presenter as its focus listener, and its saved original listener stays
     * in focusListeners.
     */
    public void removeEditText(MagicImageEditText editText) {
        allEditTexts.remove(editText);
        latexEnabledTexts.remove(editText);
    }

    public void addPlainEditText(MagicImageEditText editText) {
        addEditText(editText, false);
    }

    /**
     * Looks only inside the fragment's view; returns null if that view is gone or focus is on
     * another kind of view.
     */
    private MagicImageEditText getFocusedEditText() {
        View rootView = fragment.getView();
        if (rootView != null) {
            View focusedView = rootView.findFocus();
            if (focusedView instanceof MagicImageEditText) {
                return (MagicImageEditText) focusedView;
            }
        }
        return null;
    }

    @Override
    public void onClick(View v) {
        if (v == toolBar.latexView) {
            RouteUtils.create("handWrite/handWrite")
                    .setFragment(fragment)
                    .setRequestCode(handWriteRequestCode)
                    .start();
        } else if (v == toolBar.hideKeyboardView) {
            KeyboardUtils.hideSoftInput(activity);
        }
    }

    /**
     * Must be forwarded from the host's onActivityResult; if no field has focus, the result is
     * dropped.
     */
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == handWriteRequestCode && resultCode == Activity.RESULT_OK) {
            String imagePath = data.getStringExtra("LATEX_IMG");
            String latexContent = data.getStringExtra("LATEX_FORMULA");
            MagicImageEditText focusedEditText = getFocusedEditText();
            if (focusedEditText != null) {
                focusedEditText.insertImage(imagePath, latexContent);
            }
        }
    }

    @Override
    public void onKeyboardChanged(boolean isShow, int keyboardHeight) {
        keyboardVisible = isShow;
        updateToolBarVisibility();
    }

    private void updateToolBarVisibility() {
        MagicImageEditText focusedEditText = getFocusedEditText();
        // contains(null) is false, so with no focused field the toolbar is hidden.
        boolean isLatexEnabled = latexEnabledTexts.contains(focusedEditText);
        if (isLatexEnabled) {
            toolBar.setVisibility(View.VISIBLE);
            // isLatexEnabled is always true in this branch, so image choosing is turned on and the
            // LaTeX option off.
            toolBar.setNeedLatex(false);
            toolBar.setNeedChooseImage(isLatexEnabled);
        } else {
            toolBar.setVisibility(View.GONE);
        }
    }

    public void release() {
        keyboardListener.unregisterLayoutListener();
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // The toolbar is updated before the field's original listener runs.
        updateToolBarVisibility();
        // 保持原有监听
        for (FocusListenerEntry focusListener : focusListeners) {
            if (focusListener.editText == v) {
                focusListener.originalListener.onFocusChange(v, hasFocus);
            }
        }
    }

    private class FocusListenerEntry {
        MagicImageEditText editText;
        OnFocusChangeListener originalListener;

        FocusListenerEntry(MagicImageEditText et, OnFocusChangeListener origin) {
            editText = et;
            originalListener = origin;
        }

    }
}
