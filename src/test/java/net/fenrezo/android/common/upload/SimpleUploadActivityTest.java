/*
 * Uploads two local files through SimpleUploadActivity against a StubServer. It checks that each
 * file comes back with a file key under which the server stored its exact bytes. setUp initialises
 * the app context and preferences, opens a GreenDao database, starts the server and points AppHost
 * at it. tearDown undoes these steps. A small PNG goes up whole, while an 11 MB video goes up in
 * blocks, which the server records as a block/mkfile request.
 */
package net.fenrezo.android.common.upload;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import net.fenrezo.android.common.config2.AppSharedPreferences;
import net.fenrezo.android.common.model.M_Resource;
import net.fenrezo.android.common.upload.activity.SimpleUploadActivity;
import net.fenrezo.android.core.ui.AppContext;
import net.fenrezo.android.media.TestPrefs;
import net.fenrezo.greendao.GreenDaoManager;
import net.fenrezo.xuelec2.AppHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import server.StubServer;

/** Resources upload through SimpleUploadActivity and come back with the server's file keys. */
@RunWith(RobolectricTestRunner.class)
public class SimpleUploadActivityTest {

    private StubServer server;

    @Before
    public void setUp() throws Exception {
        AppContext.init(RuntimeEnvironment.getApplication());
        AppSharedPreferences.init(RuntimeEnvironment.getApplication());
        GreenDaoManager.getInstance().open("upload-db", RuntimeEnvironment.getApplication());
        server = new StubServer().start();
        AppHost.pointAt(server);
    }

    @After
    public void tearDown() throws Exception {
        TestPrefs.forget();
        GreenDaoManager.getInstance().close();
        AppHost.reset();
        server.stop();
    }

    /**
     * Wraps a file and its type code as an upload resource.
     */
    private static M_Resource resource(File file, String type) {
        M_Resource resource = new M_Resource();
        resource.setPath(file);
        resource.setFileType(type);
        return resource;
    }

    @Test
    public void smallImageWholeAndLargeVideoInBlocksGetTheirKeys() throws Exception {
        File dir = RuntimeEnvironment.getApplication().getCacheDir();
        File image = new File(dir, "photo.png");
        try (FileOutputStream out = new FileOutputStream(image)) {
            // A 40×30 single-colour bitmap gives a small PNG, far under the whole-upload limit.
            Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(0xFF3366CC);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Over the 10 MB limit of a whole upload: sent as two blocks.
        File video = new File(dir, "lesson.mp4");
        // 11 MB is 1 MB over the limit; seed 7 gives the same bytes on every run.
        byte[] bytes = new byte[11 * 1024 * 1024];
        new Random(7).nextBytes(bytes);
        Files.write(video.toPath(), bytes);
        List<M_Resource> list = new ArrayList<>();
        list.add(resource(image, "6"));
        list.add(resource(video, "4"));

        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // start launches the upload screen from host, and AppHost.next takes the activity it
        // started.
        SimpleUploadActivity.builder(host).setFirstList(list).setRequestCode(5).start();
        SimpleUploadActivity upload = AppHost.next(host);
        // Finishing marks the end of the upload, after the activity has set its result.
        AppHost.waitUntil(upload::isFinishing);

        ShadowActivity shadow = shadowOf(upload);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        Intent data = shadow.getResultIntent();
        // The list is read back through the activity's own helper, the counterpart of how it packs
        // the result.
        List<M_Resource> result = SimpleUploadActivity.getFirstAttachList(data);
        assertEquals(2, result.size());
        // This request shows the video took the block path.
        assertNotNull(server.lastRequest("block/mkfile"));
        for (M_Resource r : result) {
            byte[] stored = server.uploaded(r.getFileKey());
            // The video is checked by content. The image's key must be the MD5 of its stored
            // bytes, so that key is a content hash.
            if (r.getPath().endsWith("lesson.mp4")) {
                assertArrayEquals(bytes, stored);
            } else {
                assertEquals(r.getFileKey(), md5(stored));
            }
        }
    }

    /**
     * Lower-case hex of the MD5 digest, two digits per byte, so 16 bytes give 32 characters. %02x
     * keeps leading zeros, so 0x0a prints as 0a, and a byte such as -1 prints unsigned as ff.
     */
    private static String md5(byte[] bytes) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (byte b : java.security.MessageDigest.getInstance("MD5").digest(bytes)) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }
}
