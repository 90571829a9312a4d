/*
 * Robolectric test that starts WhiteCloseWebViewActivity through its static helper with a title
 * and a URL. It captures the resulting intent and launches the activity from it. The test checks
 * the title bar text, that the web view placed in the content frame loaded the URL, and that the
 * left title image finishes the activity.
 */
package net.fenrezo.android.ui.question;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.TextView;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import net.fenrezo.android.ui.R;

@RunWith(RobolectricTestRunner.class)
public class WhiteCloseWebViewActivityTest {

    @Test
    public void opensThePageWithItsTitleAndClosesFromTheTitleBar() {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        WhiteCloseWebViewActivity.start(caller, "知识点", "http://localhost/tag/7");
        Intent intent = shadowOf(caller).getNextStartedActivity();

        WhiteCloseWebViewActivity activity = Robolectric.buildActivity(WhiteCloseWebViewActivity.class, intent).setup().get();
        assertEquals("知识点", ((TextView) activity.findViewById(R.id.title_text)).getText().toString());
        FrameLayout content = (FrameLayout) activity.findViewById(R.id.fl_webView_content);
        // The WebView is expected as child 0 of the frame, so adding another view before it would
        // break this cast.
        WebView webView = (WebView) content.getChildAt(0);
        // The shadow records the last URL passed to loadUrl; no network request is made.
        assertEquals("http://localhost/tag/7", shadowOf(webView).getLastLoadedUrl());

        activity.findViewById(R.id.title_left_image).performClick();
        // isFinishing turning true shows that the click called finish.
        assertTrue(activity.isFinishing());
    }
}
