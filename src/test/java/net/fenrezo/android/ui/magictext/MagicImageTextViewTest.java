/*
 * Robolectric tests of how MagicImageTextView renders HTML. The first test serves a 60x30 red PNG
 * from a MockWebServer and sets HTML with an img tag pointing at it. It reads the private
 * spannedText field by reflection and runs the main looper until the span's drawable changes from
 * its loading width. The second test walks the lines produced by MagicTextLayouter and checks that
 * text with nested spans is emitted once per character.
 */
package net.fenrezo.android.ui.magictext;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.text.Spannable;
import android.text.style.ImageSpan;
import android.view.View;

import java.io.ByteArrayOutputStream;

import net.fenrezo.android.common.tools.ScreenUtils;
import net.fenrezo.android.core.ui.AppContext;
import net.fenrezo.android.ui.widget.AdjustableImageView;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okio.Buffer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MagicImageTextViewTest {

    @Test
    public void rendersHtmlWithAnImageFromTheServer() throws Exception {
        // A real PNG is encoded in memory so the image fetched from the server can be decoded.
        Bitmap bitmap = Bitmap.createBitmap(60, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        MockWebServer server = new MockWebServer();
        // Only one response is queued, and takeRequest later confirms that this single request
        // asked for the expected path.
        server.enqueue(new MockResponse().setHeader("Content-Type", "image/png").setBody(new Buffer().write(png.toByteArray())));
        server.start();
        try {
            Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
            AppContext.init(activity.getApplication());
            ScreenUtils.adaptToWidth(activity);
            MagicImageTextView textView = new MagicImageTextView(activity);
            activity.setContentView(textView);

            // The absolute URL uses the server's host and port, which are known only after start.
            String url = server.url("/q/1.png").toString();
            textView.setMagicTextAndAlign("<b>下图</b>中的颜色是\n<img src=\"" + url + "\"/>");
            // The newline in the input appears as <br/> in the current text.
            assertTrue(textView.getCurrentText().contains("<br/>"));

            // spannedText is private, so this test breaks if the field is renamed or changes type.
            java.lang.reflect.Field field = MagicImageTextView.class.getDeclaredField("spannedText");
            field.setAccessible(true);
            Spannable shown = (Spannable) field.get(textView);
            // The <b> tags are gone from the displayed characters, so the plain text begins the
            // string.
            assertTrue(shown.toString().startsWith("下图中的颜色是"));
            ImageSpan[] spans = shown.getSpans(0, shown.length(), ImageSpan.class);
            assertEquals(1, spans.length);
            assertEquals(url, spans[0].getSource());
            // Before loading finishes, the drawable's width equals MagicTextUtils.LARGE_SIZE, as
            // checked below.
            AdjustableImageView image = (AdjustableImageView) spans[0].getDrawable();
            int loadingWidth = image.getBounds().width();
            // Runs at most 100 rounds of about 50 ms each, roughly 5 s. It stops as soon as the
            // width changes. Idling runs whatever the load has queued on the main looper, and the
            // sleep gives the fetch time.
            for (int i = 0; i < 100 && image.getBounds().width() == loadingWidth; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(50);
            }
            assertEquals("/q/1.png", server.takeRequest().getPath());
            assertEquals(MagicTextUtils.LARGE_SIZE, loadingWidth);
            // A changed width together with isFailed being false means the served image was
            // applied.
            assertTrue(image.getBounds().width() != loadingWidth && !image.isFailed());
            textView.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            // The measured height is at least the image's height, so the line grew to fit the
            // loaded image.
            assertTrue(textView.getMeasuredHeight() >= image.getBounds().height());
        } finally {
            // Shut down in finally so the server is released even when an assertion fails.
            server.shutdown();
        }
    }

    @Test
    public void nestedSpanLaysOutEachCharacterOnce() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AppContext.init(activity.getApplication());
        ScreenUtils.adaptToWidth(activity);
        MagicImageTextView textView = new MagicImageTextView(activity);
        activity.setContentView(textView);

        // Bold inside a coloured span, as the HTML of a question may have it.
        textView.setMagicTextAndAlign("<font color=\"#ff0000\">红<b>粗</b>字</font>尾");
        textView.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        StringBuilder laidOut = new StringBuilder();
        // A SpanSegment contributes its text; any other item is appended through its toString. The
        // expected string has each of the four characters exactly once, so the bold span nested
        // inside the font span is not laid out twice.
        for (MagicTextLayouter.LineInfo line : textView.getMagicTextMeasure().getLines()) {
            for (Object item : line.items) {
                laidOut.append(item instanceof MagicTextLayouter.SpanSegment ? ((MagicTextLayouter.SpanSegment) item).text : item);
            }
        }
        assertEquals("红粗字尾", laidOut.toString());
    }
}
