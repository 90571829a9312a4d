/*
 * Checks two paths through DownloadActivity against a StubServer, which setUp starts and AppHost
 * points the app at. In the first, FilePreviewer.openPath with a remote address and an empty local
 * path leads to DownloadActivity, which must finish without starting another screen. In the
 * second, a file already in the cache is passed with a final argument of false, and the screen
 * returns RESULT_FIRST_USER at once without opening anything. tearDown clears preferences, resets
 * AppHost and then stops the server.
 */
package net.fenrezo.android.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import java.io.File;
import java.nio.file.Files;

import net.fenrezo.android.common.config2.AppSharedPreferences;
import net.fenrezo.android.core.ui.AppContext;
import net.fenrezo.android.media.resourceselect.activity.DownloadActivity;
import net.fenrezo.android.media.resourceselect.helper.FilePreviewer;
import net.fenrezo.xuelec2.AppHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.StubServer;

/**
 * A document that is not on the device goes to DownloadActivity. Its cache path is built with a
 * blank format string (DownloadActivity:78, left as written), so the download has nowhere to go:
 * the screen closes and nothing is opened.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadActivityTest {

    private StubServer server;

    @Before
    public void setUp() throws Exception {
        AppContext.init(RuntimeEnvironment.getApplication());
        AppSharedPreferences.init(RuntimeEnvironment.getApplication());
        server = new StubServer().start();
        AppHost.pointAt(server);
    }

    @After
    public void tearDown() throws Exception {
        TestPrefs.forget();
        AppHost.reset();
        server.stop();
    }

    @Test
    public void missingDocumentGoesToDownloadWhichStopsAtTheBlankCachePath() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // The second argument is the remote address and the third, empty here, is the local path,
        // so there is no file on the device to open.
        FilePreviewer.openPath(host, "https://res.edu-platform.example/files/plan.pdf", "", null);
        DownloadActivity download = AppHost.next(host);
        // Finishing can come after later work, so the test waits for it instead of checking at
        // once.
        AppHost.waitUntil(download::isFinishing);
        assertTrue(download.isFinishing());
        // Since no activity was started, nothing was opened.
        assertNull(shadowOf(download).getNextStartedActivity());
    }

    @Test
    public void aFileAlreadyThereIsHandedBackUnopenedWhenAsked() throws Exception {
        // The file exists with content before the screen starts, so its path points to something
        // real.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "plan.pdf");
        Files.write(file.toPath(), new byte[] {1, 2, 3});
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // With the existing file's path and false as the last argument, the test expects the file
        // handed back without any viewer being started.
        DownloadActivity.startForResult(host, 7, "https://res.edu-platform.example/files/plan.pdf", file.getPath(), "pdf", "", false);
        DownloadActivity download = AppHost.next(host);
        // The screen has already finished by the time it is returned, with no wait needed.
        assertTrue(download.isFinishing());
        assertEquals(Activity.RESULT_FIRST_USER, shadowOf(download).getResultCode());
        assertNull(shadowOf(download).getNextStartedActivity());
    }
}
