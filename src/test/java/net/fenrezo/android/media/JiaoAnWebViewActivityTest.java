/*
 * Starts JiaoAnWebViewActivity with a page address, then takes the JsInterface object the activity
 * registered on its WebView and calls openPictureWithUrl on it directly. The call must open
 * XLImagePreviewActivity, which must still be running and have one page in its pager. tearDown
 * clears preferences and resets AppHost.
 */
package net.fenrezo.android.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.webkit.WebView;

import net.fenrezo.android.core.ui.AppContext;
import net.fenrezo.android.media.image.XLImagePreviewActivity;
import net.fenrezo.android.media.webview.JiaoAnWebViewActivity;
import net.fenrezo.xuelec2.AppHost;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The lesson-plan page opens a picture through its JS bridge. */
@RunWith(RobolectricTestRunner.class)
public class JiaoAnWebViewActivityTest {

    @After
    public void tearDown() throws Exception {
        TestPrefs.forget();
        AppHost.reset();
    }

    @Test
    public void openPictureWithUrlOpensTheGallery() throws Exception {
        AppContext.init(RuntimeEnvironment.getApplication());
        // PARAM_URL is the extra that carries the page address.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), JiaoAnWebViewActivity.class)
                .putExtra("PARAM_URL", "https://www.edu-platform.example/plan.html");
        JiaoAnWebViewActivity page = AppHost.start(intent);
        ViewGroup container = page.findViewById(R.id.fl_jiaoAn_webViewContainer);
        // The WebView is taken as the container's first child. Robolectric's shadow keeps the
        // interfaces added to it, so the bridge can be fetched by its registered name and cast.
        JiaoAnWebViewActivity.JsInterface bridge = (JiaoAnWebViewActivity.JsInterface)
                shadowOf((WebView) container.getChildAt(0)).getJavascriptInterface("xueleapp");

        // The bridge method is called on the test thread, not from page script.
        bridge.openPictureWithUrl("https://www.edu-platform.example/a.png");
        XLImagePreviewActivity gallery = AppHost.next(page);
        // The gallery must stay open and not finish straight after launch.
        assertFalse(gallery.isFinishing());
        ViewPager pager = gallery.findViewById(R.id.imagePreview_viewPager);
        assertEquals(1, pager.getAdapter().getCount());
    }
}
