/*
 * Checks with Robolectric that XLBaseActivity runs its setup hooks in a fixed order, restores
 * @SaveInstance fields when the activity is recreated, and keeps ActivityStack in step with the
 * lifecycle. HookActivity appends each hook's name to calls, adding the word field where its value
 * shows when restoring has happened. The single test builds, recreates and destroys it through one
 * ActivityController, checking calls and the stack after each step.
 */
package net.fenrezo.android.common.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

import android.os.Bundle;
import android.widget.FrameLayout;

import net.fenrezo.android.common.component.SaveInstance;
import net.fenrezo.android.common.tools.ActivityStack;
import net.fenrezo.android.core.ui.AppContext;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class XLBaseActivityTest {

    /**
     * Public and static so Robolectric can instantiate it by reflection.
     */
    public static class HookActivity extends XLBaseActivity {
        /**
         * Per-instance, so a recreated activity starts with an empty list.
         */
        final List<String> calls = new ArrayList<>();
        /**
         * Null in a fresh activity; it only gains a value through the base class's restore.
         */
        @SaveInstance
        String word;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(new FrameLayout(this));
        }

        @Override
        protected void initParams() {
            calls.add("initParams");
        }

        @Override
        protected void initView() {
            calls.add("initView:" + word);
        }

        @Override
        protected void initViews() {
            calls.add("initViews");
        }

        @Override
        protected void initData() {
            calls.add("initData:" + word);
        }

        @Override
        public void bindData() {
            calls.add("bindData");
        }

        @Override
        public void onViewsReady() {
            // Records the base class's initialized flag, so "ready:true" proves it is already set
            // when onViewsReady runs.
            calls.add("ready:" + initialized);
        }
    }

    @Before
    public void setUp() {
        AppContext.init(RuntimeEnvironment.getApplication());
    }

    @Test
    public void runsHooksInOrderRestoresSavedFieldsAndTracksTheStack() {
        ActivityController<HookActivity> controller = Robolectric.buildActivity(HookActivity.class).setup();
        HookActivity first = controller.get();
        // A fresh start has nothing to restore, so both initView and initData log null.
        assertEquals("[initParams, initView:null, initViews, initData:null, bindData, ready:true]", first.calls.toString());
        assertSame(first, ActivityStack.getTopActivity());

        // Saved fields come back after initView and before initData.
        first.word = "苹果";
        // Recreating saves state from first, destroys it and builds a new instance whose hooks
        // show where word is restored.
        controller.recreate();
        HookActivity second = controller.get();
        assertEquals("[initParams, initView:null, initViews, initData:苹果, bindData, ready:true]", second.calls.toString());
        assertFalse(ActivityStack.getStack().contains(first));
        assertSame(second, ActivityStack.getTopActivity());

        // Destroying the last instance must take it off the stack too.
        controller.pause().stop().destroy();
        assertFalse(ActivityStack.getStack().contains(second));
    }
}
