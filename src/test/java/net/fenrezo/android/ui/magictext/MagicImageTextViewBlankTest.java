/*
 * Robolectric test of MagicImageTextView in fill-in-the-blank mode, driven through its
 * ViewPositionListener. Text with two blank markers is paired with two answer entities. The
 * listener stores each reported input value by answer id, and each drawn box by its origin string.
 * The draw helper measures, lays out and draws the view at width 1000, which is what makes
 * onImageDrawn fire. A second draw after onImageSizeChanged shows that the blank takes the
 * editor's new size.
 */
package net.fenrezo.android.ui.magictext;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;

import net.fenrezo.android.common.tools.ScreenUtils;
import net.fenrezo.android.core.ui.AppContext;
import net.fenrezo.android.ui.question.M_Question;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MagicImageTextViewBlankTest {

    @Test
    public void reportsEachBlankByAnswerIdAndTakesTheEditorsSize() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AppContext.init(activity.getApplication());
        ScreenUtils.adaptToWidth(activity);
        MagicImageTextView textView = new MagicImageTextView(activity);
        activity.setContentView(textView);
        final HashMap<String, String> inputInfo = new HashMap<>();
        // A LinkedHashMap keeps insertion order, so its key order is the order in which
        // onImageDrawn reported the blanks.
        final LinkedHashMap<String, int[]> boxes = new LinkedHashMap<>();
        textView.setViewPositionListener(new MagicImageTextView.ViewPositionListener() {
            @Override
            public void onImageDrawn(String origin, int l, int t, int r, int b) {
                boxes.put(origin, new int[]{l, t, r, b});
            }

            @Override
            public void onInputInfoChanged(HashMap<String, String> info) {
                // putAll merges each report, so a later report for the same answer id overwrites
                // the earlier value.
                inputInfo.putAll(info);
            }
        });

        // The two ____ markers pair in order with a1 and a2. a1's content "3" and a2's empty
        // content are reported as their input values straight away, before any draw.
        textView.setInputData("1+2=____，2+2=____。", Arrays.asList(entity("a1", "3"), entity("a2", "")));
        assertEquals("3", inputInfo.get("a1"));
        assertEquals("", inputInfo.get("a2"));
        draw(textView);
        // Blanks are reported in text order, and the second blank starts further right than the
        // first.
        assertEquals(Arrays.asList("a1", "a2"), Arrays.asList(boxes.keySet().toArray()));
        assertTrue(boxes.get("a2")[0] > boxes.get("a1")[0]);

        // an editor grown to 150x40 px resizes its blank
        textView.onImageSizeChanged("a1", 150, 40);
        // Cleared so that only boxes from the redraw are checked.
        boxes.clear();
        draw(textView);
        // The values the listener receives as r and b equal exactly the 150 and 40 given to
        // onImageSizeChanged.
        assertEquals(150, boxes.get("a1")[2]);
        assertEquals(40, boxes.get("a1")[3]);
    }

    private static void draw(View view) {
        // An exact width with an unspecified height lets the view pick its height from its
        // content.
        view.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        // The bitmap height is at least 1 because Bitmap.createBitmap rejects a zero height, which
        // an empty view could measure to.
        view.draw(new Canvas(Bitmap.createBitmap(1000, Math.max(1, view.getMeasuredHeight()), Bitmap.Config.ARGB_8888)));
    }

    /**
     * Only the id and the content are set. The id is the key the listener reports under.
     */
    private static M_Question.AnswersEntity entity(String id, String content) {
        M_Question.AnswersEntity entity = new M_Question.AnswersEntity();
        entity.setAnswerId(id);
        entity.setAnswerContent(content);
        return entity;
    }
}
