/*
 * Serves a generated PNG from a local MockWebServer and checks that ImageLoader.displayImage puts
 * it into an ImageView hosted by a Robolectric activity. setUp must run first: it initialises
 * AppContext with the test application and starts the server, and tearDown shuts the server down
 * after each test. The test idles the main looper until a drawable appears, then checks the
 * request path and that the 2:1 aspect ratio survived.
 */
package net.fenrezo.android.core.image;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v7.app.AppCompatActivity;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.net.InetAddress;

import net.fenrezo.android.core.ui.AppContext;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okio.Buffer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class ImageLoaderTest {

    private MockWebServer server;

    @Before
    public void setUp() throws Exception {
        AppContext.init(RuntimeEnvironment.getApplication());
        server = new MockWebServer();
        // Port 0 lets the system pick a free port, and server.url later builds the address from
        // it, so no fixed port is needed.
        server.start(InetAddress.getByName("127.0.0.1"), 0);
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    @Test
    public void showsAServedImageInAnImageView() throws Exception {
        // A 20 by 10 bitmap gives the 2:1 ratio that the last assertion checks.
        Bitmap source = Bitmap.createBitmap(20, 10, Bitmap.Config.ARGB_8888);
        source.eraseColor(Color.RED);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        source.compress(Bitmap.CompressFormat.PNG, 100, png);
        // The body is the compressed PNG bytes, and the header marks them as image/png; one
        // response is queued, so only the first request gets the image.
        server.enqueue(new MockResponse().setHeader("Content-Type", "image/png")
                .setBody(new Buffer().write(png.toByteArray())));
        // The ImageView becomes the content of a fully set-up activity, so it sits in a live view
        // tree while the image loads.
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        ImageView imageView = new ImageView(activity);
        activity.setContentView(imageView);

        ImageLoader.displayImage(imageView, server.url("/img/a.png").toString());
        // The loop idles the main looper every 20 ms so work posted there can run, and stops once
        // a drawable is set or 10 seconds pass; on timeout the assertNotNull below fails.
        long end = System.currentTimeMillis() + 10000;
        while (imageView.getDrawable() == null && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }

        Drawable drawable = imageView.getDrawable();
        assertNotNull(drawable);
        // takeRequest returns the first recorded request, so this confirms the loader fetched the
        // enqueued path.
        assertEquals("/img/a.png", server.takeRequest().getPath());
        // Glide fits the image to the view, keeping its 2:1 shape.
        assertEquals(drawable.getIntrinsicWidth(), 2 * drawable.getIntrinsicHeight());
    }
}
