/*
 * Opens a web page through RouteUtils, which starts CommonWebViewActivity, and calls its JS bridge
 * as page script would. setUp starts a StubServer, points AppHost at it and navigates from a plain
 * activity. It then takes the started page with AppHost.next, so each test gets a freshly opened
 * page. The bridge is fetched from the WebView's shadow under the name xueleapp, the name page
 * script uses to reach it.
 */
package net.fenrezo.android.common.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;

import net.fenrezo.android.common.R;
import net.fenrezo.android.common.router.RouteUtils;
import net.fenrezo.android.common.share.XLShareActivity;
import net.fenrezo.android.common.share.text.XLTextCopyShareActivity;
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

/** A web page opened by the router, and its JS bridge calls into the app. */
@RunWith(RobolectricTestRunner.class)
public class CommonWebViewActivityTest {

    private static final String PAGE = "https://www.edu-platform.example/page.html";

    private StubServer server;
    private CommonWebViewActivity page;

    @Before
    public void setUp() throws Exception {
        AppContext.init(RuntimeEnvironment.getApplication());
        server = new StubServer().start();
        AppHost.pointAt(server);
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        RouteUtils.create(PAGE).navigateFrom(host);
        page = AppHost.next(host);
    }

    @After
    public void tearDown() throws Exception {
        TestPrefs.forget();
        AppHost.reset();
        server.stop();
    }

    /**
     * The object registered under xueleapp; the cast fails if another type is registered under
     * that name.
     */
    private CommonWebViewActivity.WebJsBridge bridge() {
        return (CommonWebViewActivity.WebJsBridge) shadowOf(page.webView).getJavascriptInterface("xueleapp");
    }

    @Test
    public void routerOpensThePageAndItsBridgeClosesIt() {
        assertEquals(PAGE, shadowOf(page.webView).getLastLoadedUrl());
        bridge().closePage();
        // Finishing is checked only after AppHost.idle has run pending work.
        AppHost.idle();
        assertTrue(page.isFinishing());
    }

    @Test
    public void aTappedLinkIsLoadedOnceByThePage() {
        // The page loads the link itself, so the WebView must not load it a second time.
        String link = "https://www.edu-platform.example/next.html";
        // true means the client handled the URL itself; the last loaded URL then shows the page
        // loaded it.
        assertTrue(shadowOf(page.webView).getWebViewClient().shouldOverrideUrlLoading(page.webView, link));
        assertEquals(link, shadowOf(page.webView).getLastLoadedUrl());
    }

    @Test
    public void shareSheetShowsAndCopyShareCopiesTheCopyText() throws Exception {
        bridge().shareOut("标题", "描述", PAGE, "", "");
        // The share sheet is the next activity started from the page.
        XLShareActivity sheet = AppHost.next(page);
        assertEquals(View.VISIBLE, sheet.findViewById(R.id.ll_share_enterLayout).getVisibility());
        assertFalse(sheet.isFinishing());

        // The first text is the one to copy and the second the one shown; the other arguments are
        // passed as given.
        bridge().shareOutWithText("要复制的字", "要显示的字", "#000000", "", "", "", "", "1");
        XLTextCopyShareActivity copy = AppHost.next(page);
        // Tapping the title copies: the clipboard's first item must hold the copy text, not the
        // shown text.
        copy.findViewById(R.id.tv_title_share).performClick();
        ClipboardManager clipboard = (ClipboardManager) copy.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("要复制的字", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }
}
