/*
 * Robolectric test that launches DialogActivity through its static start helper and then reads the
 * result code it sets. The intent the caller would have started is captured once and launched
 * twice. The first run keeps the extras as given; the second changes one extra, so the two dialogs
 * differ only in that value. The result code tells which button, or which touch, closed the
 * dialog.
 */
package net.fenrezo.android.ui.dialog;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import net.fenrezo.android.ui.R;

@RunWith(RobolectricTestRunner.class)
public class DialogActivityTest {

    @Test
    public void returnsTheButtonPressed() {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        // Arguments are request code 7, a title, a message, an empty string, and two labels each
        // followed by -1. With the empty string, text2 is expected to be gone.
        DialogActivity.start(caller, 7, "提示", "确定要退出吗？", "", "取消", -1, "退出", -1);
        Intent started = shadowOf(caller).getNextStartedActivityForResult().intent;

        DialogActivity dialog = launch(started);
        assertEquals("提示", ((TextView) dialog.findViewById(R.id.title)).getText().toString());
        assertEquals(View.GONE, dialog.findViewById(R.id.text2).getVisibility());
        dialog.findViewById(R.id.btn_2).performClick();
        // Clicking btn_2 gives result code 2, so the code is that button's own number.
        assertEquals(2, shadowOf(dialog).getResultCode());

        // a button whose background is 0 is hidden; a touch outside the body returns 0
        started.putExtra("b2", 0);
        // The same intent object is relaunched, so every extra except b2 keeps its first-run
        // value.
        dialog = launch(started);
        assertEquals(View.GONE, dialog.findViewById(R.id.btn_2).getVisibility());
        // MotionEvent.obtain takes down time, event time, action, x, y and meta state, so this is
        // a press at the top-left corner.
        dialog.onTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 0, 0, 0));
        assertEquals(0, shadowOf(dialog).getResultCode());
    }

    /**
     * setup drives create, start and resume, so views and their click listeners exist before the
     * test touches them.
     */
    private static DialogActivity launch(Intent intent) {
        ActivityController<DialogActivity> controller = Robolectric.buildActivity(DialogActivity.class, intent).setup();
        return controller.get();
    }
}
