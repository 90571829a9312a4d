/*
 * A Dialog that requests FEATURE_NO_TITLE in both constructors, before any content is set, plus a
 * helper that returns 70% of the screen width.
 */
package net.fenrezo.android.common.tools;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.Window;

public class NoTitleDialog extends Dialog {

    public static int getDialogWidth() {
        // The cast truncates toward zero; a 1080 px screen gives 756.
        return (int) (ScreenUtils.getScreenWidth() * 0.7);
    }

    public NoTitleDialog(@NonNull Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    public NoTitleDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }
}
