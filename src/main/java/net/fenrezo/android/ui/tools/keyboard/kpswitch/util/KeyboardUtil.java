/*
 * Hides the soft keyboard attached to a view's window, then clears the view's focus; hide just
 * forwards to hideKeyboard.
 */
package net.fenrezo.android.ui.tools.keyboard.kpswitch.util;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * 软键盘工具
 */
public class KeyboardUtil {

    public static void hideKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // If the input method service is unavailable, only the focus is cleared.
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
        view.clearFocus();
    }

    public static void hide(View view) {
        hideKeyboard(view);
    }
}
