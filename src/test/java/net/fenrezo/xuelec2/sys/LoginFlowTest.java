/*
 * Drives the app's sign-in paths end to end under Robolectric against a StubServer whose JSON data
 * each test edits to shape the replies. setUp restarts AppHost, starts the server and points the
 * app at it before anything launches, and tearDown undoes both. launch follows the launcher intent
 * through the splash to the screen it opens next, and passwordLogin builds on launch by filling in
 * and submitting the password form. Every step that depends on the server is followed by
 * AppHost.waitUntil, because replies arrive off the main flow, and AppHost.next then picks up
 * whichever activity was started.
 */
package net.fenrezo.xuelec2.sys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import net.fenrezo.android.common.login.AccountManager;
import net.fenrezo.android.common.update.XLAppUpdateActivity;
import net.fenrezo.xuelec2.AppHost;
import net.fenrezo.xuelec2.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowToast;

import server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class LoginFlowTest {

    /**
     * The number typed into the mobile field; smsCodeLoginReachesHome also uses it to ask the
     * server for the code it issued to that number.
     */
    private static final String MOBILE = "13800000001";
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        AppHost.restart();
        // pointAt is handed the started server, so it must come after start and before any launch,
        // or the app's first requests would miss it.
        server = new StubServer().start();
        AppHost.pointAt(server);
        // A returning user: the first login ever opens the profile setup instead of home.
        server.data().getAsJsonArray("users").get(0).getAsJsonObject().addProperty("loggedIn", true);
        // CustomToast falls back to the system toast on this maker's phones, which Robolectric records.
        ShadowBuild.setManufacturer("Xiaomi");
    }

    @After
    public void tearDown() {
        AppHost.reset();
        server.stop();
    }

    /**
     * Which activity comes back depends on saved login state: a fresh install gives LoginActivity,
     * a saved login gives MainActivity, as savedLoginRestartsIntoHomeAndLogoutReturnsToLogin
     * checks.
     */
    private Activity launch() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Activity splash = AppHost.start(context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()));
        return AppHost.next(splash);
    }

    private LoginActivity passwordLogin(String password) throws Exception {
        LoginActivity login = (LoginActivity) launch();
        login.findViewById(R.id.a13).performClick();
        // idle lets the a13 click take effect before the gr and gt fields are filled.
        AppHost.idle();
        ((EditText) login.findViewById(R.id.gr)).setText(MOBILE);
        ((EditText) login.findViewById(R.id.gt)).setText(password);
        // The a32 click submits without waiting for the reply, so each caller waits for its own
        // outcome: the screen finishing, or a toast.
        login.findViewById(R.id.a32).performClick();
        return login;
    }

    @Test
    public void firstStartShowsLogin() throws Exception {
        Activity first = launch();
        assertTrue(first instanceof LoginActivity);
        assertNotNull(first.findViewById(R.id.a3g));
    }

    @Test
    public void passwordLoginReachesHome() throws Exception {
        LoginActivity login = passwordLogin("xl123456");
        // The login screen finishes only after a successful reply, so waiting for isFinishing
        // ensures the next activity has been started before AppHost.next reads it.
        AppHost.waitUntil(login::isFinishing);
        assertTrue(AppHost.next(login) instanceof MainActivity);
        assertEquals("10001", AccountManager.getInstance().getUserId());
    }

    @Test
    public void homesMyIconOpensTheProfile() throws Exception {
        LoginActivity login = passwordLogin("xl123456");
        AppHost.waitUntil(login::isFinishing);
        Activity home = AppHost.next(login);
        // The balance is changed only after login, so the "37" that is awaited below can come only
        // from a request the profile screen makes itself.
        server.data().getAsJsonArray("users").get(0).getAsJsonObject().addProperty("balanceAmount", 37);
        home.findViewById(R.id.z8).performClick();
        Activity profile = AppHost.next(home);
        assertTrue(profile instanceof MainMyActivity);
        // It shows the account that the server sends now.
        AppHost.waitUntil(() -> "37".contentEquals(((TextView) profile.findViewById(R.id.a19)).getText()));
    }

    @Test
    public void wrongPasswordShowsServersMessage() throws Exception {
        passwordLogin("nope");
        // Passes only when the latest recorded toast equals the server's error text for a wrong
        // password.
        AppHost.waitUntil(() -> "手机号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void smsCodeLoginReachesHome() throws Exception {
        LoginActivity login = (LoginActivity) launch();
        ((EditText) login.findViewById(R.id.gr)).setText(MOBILE);
        login.findViewById(R.id.a3g).performClick();
        // The code is issued after a round trip to the server, so the wait ends once the server
        // has recorded a code for MOBILE; idle then lets the code input appear.
        AppHost.waitUntil(() -> server.issuedCode(MOBILE) != null);
        AppHost.idle();
        EditText codeInput = login.findViewById(R.id.f1).findViewById(R.id.gj);
        // Each setText replaces the field with a single character, so the code arrives one digit
        // at a time rather than as one string.
        for (char c : server.issuedCode(MOBILE).toCharArray()) {
            codeInput.setText(String.valueOf(c));
        }
        AppHost.waitUntil(login::isFinishing);
        assertTrue(AppHost.next(login) instanceof MainActivity);
    }

    @Test
    public void savedLoginRestartsIntoHomeAndLogoutReturnsToLogin() throws Exception {
        LoginActivity login = passwordLogin("xl123456");
        AppHost.waitUntil(login::isFinishing);
        // Restarting after the login finishes checks that the login is kept across a restart.
        // After the a33 logout, the second restart must land on login again.
        AppHost.restart();
        assertTrue(launch() instanceof MainActivity);

        SettingActivity setting = AppHost.start(new Intent(login, SettingActivity.class));
        setting.findViewById(R.id.a33).performClick();
        assertTrue(AppHost.next(setting) instanceof LoginActivity);
        AppHost.restart();
        assertTrue(launch() instanceof LoginActivity);
    }

    @Test
    public void newerVersionOnTheServerOpensTheUpdateScreen() throws Exception {
        // The server now offers version "1.1"; the update screen's text must contain that version.
        server.data().getAsJsonObject("app").addProperty("ver", "1.1");
        // Storage allowed before, so the login screen starts nothing but the update screen.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                "android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE");
        Activity login = launch();
        // The update screen opens only after the version reply arrives, so the wait is for any
        // started activity before it is read.
        AppHost.waitUntil(() -> shadowOf(login).peekNextStartedActivity() != null);
        Activity update = AppHost.next(login);
        assertTrue(update instanceof XLAppUpdateActivity);
        assertTrue(AppHost.texts(update.getWindow().getDecorView()).contains("发现新版1.1"));
    }
}
