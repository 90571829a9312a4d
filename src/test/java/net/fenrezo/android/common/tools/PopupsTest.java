/*
 * Builds AlertPopup, CustomPopup and PopupMenu against a Robolectric activity, plus a
 * NoTitleDialog, and drives each through its views as a user would. Popups are read back as the
 * latest PopupWindow from the application's shadow, and the dialog from ShadowDialog, so checks
 * run on what was actually shown. Callbacks append tags to the shared calls list, and each test
 * compares the whole list. That also checks the order of the callbacks and that none fires twice.
 * JUnit makes a new instance per test, so calls starts empty each time.
 */
package net.fenrezo.android.common.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import net.fenrezo.android.common.R;
import net.fenrezo.android.common.component.TitledValue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PopupsTest {
    private Activity activity;
    private View anchor;
    /**
     * Tags recorded by callbacks in the order they fire; compared whole, so an extra or repeated
     * callback fails a test.
     */
    private final List<String> calls = new ArrayList<>();

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The activity's content frame is the anchor the popups attach to.
        anchor = activity.findViewById(android.R.id.content);
    }

    /**
     * The PopupWindow most recently shown in the application, as Robolectric's application shadow
     * records it.
     */
    private PopupWindow latestPopup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    @Test
    public void alertPopupShowsTextsAndReportsWhichButton() {
        // No positive text is set, so the positive button must show its default 确定, checked below;
        // only the negative text is given.
        new AlertPopup.AlertBuilder(activity, anchor).setTitle("提示").setContent("确定删除吗？")
                .setNegativeText("取消")
                .setButtonListener(new AlertPopup.ButtonClickListener() {
                    @Override
                    public void onButtonClick(View root, boolean positive) {
                        // positive tells which of the two buttons was pressed.
                        calls.add(positive ? "ok" : "cancel");
                    }
                }).build().show();
        PopupWindow popup = latestPopup();
        View root = popup.getContentView();
        assertTrue(popup.isShowing());
        assertEquals("提示", ((TextView) root.findViewById(R.id.android_alert_title)).getText().toString());
        TextView positive = root.findViewById(R.id.android_alert_positive_btn);
        assertEquals("确定", positive.getText().toString());
        // One click must both report ok and dismiss the popup, as the next two asserts require.
        positive.performClick();
        assertEquals(Arrays.asList("ok"), calls);
        assertFalse(popup.isShowing());
    }

    @Test
    public void customPopupBindsItsViewAndDismissesFromIt() {
        // The button is passed as the content view itself; the identity check below shows the
        // popup does not wrap it.
        final Button button = new Button(activity);
        new CustomPopup.PopupBuilder(anchor).setCustomView(button)
                .setViewListener(new CustomPopup.ViewCreatedListener() {
                    @Override
                    public void onViewCreated(View contentView, final PopupWindow popupWindow) {
                        contentView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                calls.add("click");
                                popupWindow.dismiss();
                            }
                        });
                    }
                })
                .setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        // Fires from the dismiss inside the click listener, so click is recorded
                        // before dismiss.
                        calls.add("dismiss");
                    }
                }).build().showAtGravity();
        PopupWindow popup = latestPopup();
        assertTrue(popup.isShowing());
        assertTrue(popup.getContentView() == button);
        button.performClick();
        assertEquals(Arrays.asList("click", "dismiss"), calls);
    }

    @Test
    public void bottomPopupMenuListsItemsAndReturnsTheChosenOne() {
        // TitledValue takes the value first, then the label. The listener appends value then
        // label, so choosing the second item records 2数学.
        List<TitledValue> items = Arrays.asList(new TitledValue("1", "语文"), new TitledValue("2", "数学"));
        new PopupMenu.PopupMenuBuilder(activity, anchor).setItems(items).setPosition(PopupMenu.Position.BOTTOM)
                .setItemListener(new PopupMenu.ItemSelectListener() {
                    @Override
                    public void onItemSelected(String value, String label) {
                        calls.add(value + label);
                    }
                }).build().show();
        PopupWindow popup = latestPopup();
        ViewGroup options = (LinearLayout) popup.getContentView().findViewById(R.id.ll_option_container);
        // Two labels with a divider between them.
        assertEquals(3, options.getChildCount());
        // Index 2, because index 1 is the divider between the two labels.
        TextView second = (TextView) options.getChildAt(2);
        assertEquals("数学", second.getText().toString());
        // Choosing an item must both report it and close the menu.
        second.performClick();
        assertEquals(Arrays.asList("2数学"), calls);
        assertFalse(popup.isShowing());
    }

    @Test
    public void noTitleDialogShowsWithoutTitleAndClosesFromItsButton() {
        // final so the button's listener can dismiss it.
        final NoTitleDialog dialog = new NoTitleDialog(activity);
        Button button = new Button(activity);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                calls.add("close");
                dialog.dismiss();
            }
        });
        dialog.setContentView(button);
        dialog.show();
        assertTrue(ShadowDialog.getLatestDialog() == dialog);
        assertTrue(dialog.isShowing());
        // The test requests no window feature itself, so the no-title feature must come from
        // NoTitleDialog.
        assertTrue(dialog.getWindow().hasFeature(Window.FEATURE_NO_TITLE));
        button.performClick();
        assertEquals(Arrays.asList("close"), calls);
        assertFalse(dialog.isShowing());
    }
}
