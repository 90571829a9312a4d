/*
 * Starts a StubServer, points HttpEngine at it, and installs an anonymous LoginExpiredHandler
 * whose onBeforeRelogin sets a flag. A LoginSyncCache sync then sends a request, and the test
 * polls the main looper until the relogin dialog appears. It clicks OK and checks that the cleanup
 * ran, the screen is finishing, and the target started as a cleared task. tearDown resets the
 * engine's server root and listener so the singleton carries neither into other tests.
 */
package net.fenrezo.android.common.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.FrameLayout;
import android.widget.TextView;

import net.fenrezo.android.common.login.LoginSyncCache;
import net.fenrezo.android.core.http.HttpEngine;
import net.fenrezo.android.core.ui.AppContext;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import server.StubServer;

/** A request refused for an unknown token ("-1") asks to log in again and opens the target. */
@RunWith(RobolectricTestRunner.class)
public class LoginExpiredHandlerTest {

    /**
     * A minimal XLBaseActivity, resumed while the request runs; its init hooks stay empty because
     * its content is never checked.
     */
    public static class ScreenActivity extends XLBaseActivity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(new FrameLayout(this));
        }

        @Override
        protected void initView() {
        }

        @Override
        protected void initData() {
        }
    }

    /**
     * Only its class name is compared with the started intent.
     */
    public static class TargetActivity extends Activity {
    }

    private StubServer server;

    @After
    public void tearDown() {
        HttpEngine.getInstance().setServerRoot(null);
        HttpEngine.getInstance().setResultListener(null);
        server.stop();
    }

    @Test
    public void expiredTokenShowsReloginDialogAndOkOpensTarget() throws Exception {
        AppContext.init(RuntimeEnvironment.getApplication());
        server = new StubServer().start();
        HttpEngine.getInstance().setServerRoot(server.baseUrl());
        // A one-element array, because the anonymous handler cannot assign a local variable but
        // can change an array element.
        final boolean[] cleared = {false};
        HttpEngine.getInstance().setResultListener(new LoginExpiredHandler() {
            @Override
            public Class<?> getTargetActivityClass() {
                return TargetActivity.class;
            }

            @Override
            public void onBeforeRelogin() {
                cleared[0] = true;
            }
        });
        ScreenActivity screen = Robolectric.buildActivity(ScreenActivity.class).setup().get();

        // Sends the request whose answer triggers the handler. The answer arrives off the main
        // thread, hence the polling below.
        LoginSyncCache.getInstance().sync(null, null);
        Dialog dialog = null;
        // Up to 50 rounds of 100 ms, about five seconds, stopping as soon as a dialog has been
        // shown. If none appears, dialog stays null and the next line fails.
        for (int i = 0; i < 50 && dialog == null; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
            dialog = ShadowDialog.getLatestDialog();
        }
        TextView message = dialog.findViewById(android.R.id.message);
        // The expected message includes three trailing newlines, so any change to the dialog text
        // breaks this check.
        assertEquals("登录已过期，请重新登录\n\n\n", message.getText().toString());

        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work the click posted to the main looper before the checks below.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(cleared[0]);
        // The screen shown during the request was finished by the handler.
        assertTrue(screen.isFinishing());
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(TargetActivity.class.getName(), next.getComponent().getClassName());
        // Exact equality: the intent must carry NEW_TASK and CLEAR_TASK and no other flag, the
        // same pair SessionManager.startLogin sets.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, next.getFlags());
    }
}
