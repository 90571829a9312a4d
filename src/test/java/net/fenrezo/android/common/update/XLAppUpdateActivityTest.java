/*
 * Runs the app update flow against a StubServer. UpdateChecker asks the server and opens
 * XLAppUpdateActivity, whose update button downloads the package and starts the installer with it.
 * setUp points AppHost at the server and lowers the server's minimum version below the client's.
 * tearDown clears test preferences, resets AppHost and stops the server. The test waits with
 * AppHost.waitUntil because the check and the download complete later than the calls that start
 * them.
 */
package net.fenrezo.android.common.update;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import net.fenrezo.android.common.R;
import net.fenrezo.android.common.base.XLBaseActivity;
import net.fenrezo.android.common.config2.AppSharedPreferences;
import net.fenrezo.android.core.ui.AppContext;
import net.fenrezo.android.media.TestPrefs;
import net.fenrezo.xuelec2.AppHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.StubServer;

/** A newer version offered by the server is downloaded and handed to the installer. */
@RunWith(RobolectricTestRunner.class)
public class XLAppUpdateActivityTest {

    /**
     * A bare XLBaseActivity to start the check from: its init hooks do nothing and its content is
     * an empty frame.
     */
    public static class HostActivity extends XLBaseActivity {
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

    private StubServer server;

    @Before
    public void setUp() throws Exception {
        AppContext.init(RuntimeEnvironment.getApplication());
        AppSharedPreferences.init(RuntimeEnvironment.getApplication());
        // start() returns the server itself, so it is started and kept in one step.
        server = new StubServer().start();
        AppHost.pointAt(server);
        // 0.9 is above the lowest supported version, so the update is offered, not forced.
        server.data().getAsJsonObject("app").addProperty("minVer", "0.5");
    }

    @After
    public void tearDown() throws Exception {
        TestPrefs.forget();
        AppHost.reset();
        server.stop();
    }

    @Test
    public void newerVersionDownloadsAndGoesToTheInstaller() throws Exception {
        AppHost.forgetFileProviderRoots();
        HostActivity host = Robolectric.buildActivity(HostActivity.class).setup().get();
        // 0.9 is the installed version, compared with the version the server offers.
        UpdateChecker.checkUpdate(host, "0.9", true);
        // peek does not consume the recorded intent, which is left for AppHost.next to take.
        AppHost.waitUntil(() -> shadowOf(host).peekNextStartedActivity() != null);
        XLAppUpdateActivity update = AppHost.next(host);
        // The title carries the offered version, 1.0.
        assertEquals("发现新版1.0", ((TextView) update.findViewById(R.id.tv_title_update)).getText().toString());

        update.findViewById(R.id.tv_do_update).performClick();
        // The installer intent is read only after the update screen finishes.
        AppHost.waitUntil(update::isFinishing);
        Intent install = shadowOf(update).getNextStartedActivity();
        // The MIME type Android uses for installable packages.
        assertEquals("application/vnd.android.package-archive", install.getType());
        // Android 7 and later refuse a file URI handed to the installer.
        assertEquals("content", install.getData().getScheme());
        // Reading through the content resolver proves the URI resolves to the downloaded file,
        // whose bytes must equal the package the server sent.
        try (InputStream apk = update.getContentResolver().openInputStream(install.getData())) {
            assertArrayEquals("PK stand-in package of version 1.0".getBytes(StandardCharsets.UTF_8), apk.readAllBytes());
        }
    }
}
