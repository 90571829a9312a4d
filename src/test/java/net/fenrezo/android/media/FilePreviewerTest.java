/*
 * Checks that FilePreviewer.openPath picks the viewer by file type for files already in the cache
 * directory. A PNG opens XLImagePreviewActivity with one page, while pdf, doc and ppt files each
 * start an ACTION_VIEW intent carrying the matching MIME type. setUp creates a fresh host activity
 * for each test, and tearDown clears cached preferences and resets AppHost.
 */
package net.fenrezo.android.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.view.ViewPager;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import net.fenrezo.android.core.ui.AppContext;
import net.fenrezo.android.media.image.XLImagePreviewActivity;
import net.fenrezo.android.media.resourceselect.helper.FilePreviewer;
import net.fenrezo.xuelec2.AppHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** FilePreviewer picks the viewer by file type. */
@RunWith(RobolectricTestRunner.class)
public class FilePreviewerTest {

    private Activity host;

    @Before
    public void setUp() {
        AppContext.init(RuntimeEnvironment.getApplication());
        host = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() throws Exception {
        TestPrefs.forget();
        AppHost.reset();
    }

    @Test
    public void imageOpensInTheGallery() throws Exception {
        // A real PNG is written, so the file holds valid image data and not just a .png name.
        File image = new File(RuntimeEnvironment.getApplication().getCacheDir(), "axis.png");
        try (FileOutputStream out = new FileOutputStream(image)) {
            Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(0xFF3366CC);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // An empty address and a local path make the previewer use the file; this call passes a
        // View, while the document cases pass null.
        FilePreviewer.openPath(host, "", image.getPath(), new View(host));
        XLImagePreviewActivity gallery = AppHost.next(host);
        assertNotNull(gallery);
        ViewPager pager = gallery.findViewById(R.id.imagePreview_viewPager);
        // A single image gives the gallery pager one page.
        assertEquals(1, pager.getAdapter().getCount());
    }

    @Test
    public void localDocumentsOpenWithTheirOwnViewer() throws Exception {
        // Each case pairs a file name with the MIME type that the viewer intent must carry.
        String[][] cases = {{"plan.pdf", "application/pdf"}, {"plan.doc", "application/msword"},
                {"plan.ppt", "application/vnd.ms-powerpoint"}};
        for (String[] c : cases) {
            File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), c[0]);
            // The content is plain text, not a real document in any of these formats.
            Files.write(file.toPath(), "content".getBytes());
            FilePreviewer.openPath(host, "", file.getPath(), null);
            // getNextStartedActivity removes the intent it returns, so each pass reads the intent
            // started for its own file.
            Intent intent = shadowOf(host).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, intent.getAction());
            assertEquals(c[1], intent.getType());
        }
    }
}
