/*
 * Downloads through HttpEngine from a MockWebServer on the loopback address and checks the written
 * file, progress reports and cleanup after a failure. setUp points the engine's server root at the
 * mock server. The download names a full URL on another host, yet the mock server receives its
 * path, so the request goes to the server root. The listener stores what it is told in fields.
 * download() spins the main looper until success, failure or five seconds.
 */
package net.fenrezo.android.core.http;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.InetAddress;
import java.nio.file.Files;
import java.util.Arrays;

import net.fenrezo.android.core.file.FileHelper;
import net.fenrezo.android.core.file.StorageLocation;
import net.fenrezo.android.core.http.callback.ProgressListener;
import net.fenrezo.android.core.ui.AppContext;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okio.Buffer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class DownloadCallTest {

    private MockWebServer server;
    /**
     * Last progress values reported; a finished download must end at the full size.
     */
    private long lastCurrent;
    private long lastTotal;
    /**
     * Stays true once any report says finished.
     */
    private boolean done;
    private File result;
    private Throwable error;

    @Before
    public void setUp() throws Exception {
        AppContext.init(RuntimeEnvironment.getApplication());
        server = new MockWebServer();
        // Port 0 lets the server pick a free port.
        server.start(InetAddress.getByName("127.0.0.1"), 0);
        HttpEngine.getInstance().setServerRoot(server.url("/").toString());
    }

    @After
    public void tearDown() throws Exception {
        // The root is reset so later tests do not reach the stopped server.
        HttpEngine.getInstance().setServerRoot(null);
        server.shutdown();
    }

    private XLCall<File> download(String path) throws Exception {
        XLCall<File> call = HttpEngine.getInstance().download("http://res.edu-platform.example/a/b.mp3", path, false,
                new ProgressListener<File>() {
                    @Override
                    public void onProgress(long current, long total, boolean isDone) {
                        lastCurrent = current;
                        lastTotal = total;
                        // OR-assigned so a later report with isDone false cannot clear it.
                        done |= isDone;
                    }

                    @Override
                    public void onSuccess(XLCall<File> call, CallTask<File> task) {
                        result = task.getResult();
                    }

                    @Override
                    public void onFailure(XLCall<File> call, Throwable t) {
                        error = t;
                    }
                });
        // Idles the main looper so the listener's calls are delivered, until one callback fires or
        // 5 s pass.
        long end = System.currentTimeMillis() + 5000;
        while (result == null && error == null && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        // Returned even on timeout; callers check result or error.
        return call;
    }

    @Test
    public void writesTheFileAndReportsProgress() throws Exception {
        // 50,000 bytes, all 7, so the file can be compared byte for byte.
        byte[] bytes = new byte[50000];
        Arrays.fill(bytes, (byte) 7);
        server.enqueue(new MockResponse().setBody(new Buffer().write(bytes)));
        String path = FileHelper.getFilePath(StorageLocation.Cache, "b.mp3");

        XLCall<File> call = download(path);

        // The URL's path /a/b.mp3 reaches the mock server unchanged.
        assertEquals("/a/b.mp3", server.takeRequest().getPath());
        assertNotNull(result);
        assertEquals(path, result.getPath());
        assertArrayEquals(bytes, Files.readAllBytes(result.toPath()));
        // The last report covers the whole body: 50,000 of 50,000.
        assertEquals(50000, lastCurrent);
        assertEquals(50000, lastTotal);
        assertTrue(done);
        assertTrue(call.isFinished());
    }

    @Test
    public void httpErrorFailsAndLeavesNoFile() throws Exception {
        // A 404 with a body, so an error page must not be saved as the file.
        server.enqueue(new MockResponse().setResponseCode(404).setBody("missing"));
        String path = FileHelper.getFilePath(StorageLocation.Temp, "gone.mp3");

        download(path);

        assertNotNull(error);
        assertFalse(new File(path).exists());
        // Besides the target, no partial file named with .tmp may remain.
        assertFalse(new File(path + ".tmp").exists());
    }
}
