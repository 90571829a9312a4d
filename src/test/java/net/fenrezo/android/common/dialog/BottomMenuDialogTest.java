/*
 * Builds a BottomMenuDialog with two text options on a plain activity and checks its menu rows,
 * click dispatch and dismissal. The dialog is fetched from Robolectric's record of the latest
 * dialog, its menu container is found by id, and the main looper is advanced so the closing
 * animation completes.
 */
package net.fenrezo.android.common.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.fenrezo.android.common.R;
import net.fenrezo.android.common.model.BottomMenuOption;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BottomMenuDialogTest {

    @Test
    public void listsOptionsWithCancelAndCallsTheChosenOne() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Each listener adds a fixed tag, so the list shows which options ran and in what order.
        final List<String> calls = new ArrayList<>();
        BottomMenuDialog.createBuilder(activity)
                .addTextOption("发送给朋友", new BottomMenuOption.BottomMenuClickListener() {
                    @Override
                    public void onClick() {
                        calls.add("send");
                    }
                })
                .addTextOption("保存到手机", new BottomMenuOption.BottomMenuClickListener() {
                    @Override
                    public void onClick() {
                        calls.add("save");
                    }
                })
                .build().show();

        // Picks up this dialog because it is the last one shown in the test.
        BottomMenuDialog dialog = (BottomMenuDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        LinearLayout menu = dialog.findViewById(R.id.ll_dialog_bottom_menu);
        // Three rows: the two options in the order they were added, then the cancel row at index
        // 2.
        assertEquals(3, menu.getChildCount());
        assertEquals("发送给朋友", ((TextView) menu.getChildAt(0)).getText().toString());
        assertEquals("取消", ((TextView) menu.getChildAt(2)).getText().toString());

        // Index 1 is the second option, so only its listener runs.
        menu.getChildAt(1).performClick();
        assertEquals("[save]", calls.toString());
        // The dialog goes once its slide-down animation ends.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(dialog.isShowing());
    }
}
