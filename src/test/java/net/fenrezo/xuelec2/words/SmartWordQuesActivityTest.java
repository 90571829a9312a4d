/*
 * Drives the word exercise in write mode, starting from a bare home activity. The prepare screen
 * is started for unit "u-e1", R.id.a44 is clicked, and once that screen finishes, the next
 * activity is the question screen. Each word page is a DictationFragment2, reached through page(),
 * where the test types into R.id.gp and clicks R.id.m9. Results are checked in two places: the
 * word's record in the server data, read through WordsHost, and the image resource shown in
 * R.id.ma. Each test gets a fresh WordsHost, which tearDown stops.
 */
package net.fenrezo.xuelec2.words;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import net.fenrezo.xuelec2.AppHost;
import net.fenrezo.xuelec2.R;
import net.fenrezo.xuelec2.words.activity.SmartWordPrepareActivity;
import net.fenrezo.xuelec2.words.activity.SmartWordQuesActivity;
import net.fenrezo.xuelec2.words.question.DictationFragment2;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A unit's word exercise in write mode (see the meaning, type the word). */
@RunWith(RobolectricTestRunner.class)
public class SmartWordQuesActivityTest {

    private WordsHost host;

    @Before
    public void setUp() throws Exception {
        host = new WordsHost();
    }

    @After
    public void tearDown() {
        host.stop();
    }

    /** The n-th word page shown (0 first), once its views are built. */
    private static View page(SmartWordQuesActivity ques, int n) {
        List<View> pages = new ArrayList<>();
        for (Fragment f : ques.getSupportFragmentManager().getFragments()) {
            if (f instanceof DictationFragment2 && f.getView() != null) {
                pages.add(f.getView());
            }
        }
        return pages.size() > n ? pages.get(n) : null;
    }

    private JsonObject record(String wordId) {
        // Reads the server's own data rather than the app's, under wordRecords, then "2" (the same
        // number passed to SmartWordPrepareActivity.start), then the word id.
        return host.user().getAsJsonObject("wordRecords").getAsJsonObject("2").getAsJsonObject(wordId);
    }

    @Test
    public void takesARightAndAWrongSpelling() throws Exception {
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        SmartWordPrepareActivity.start(home, 2, "u-e1", new ArrayList<String>());
        SmartWordPrepareActivity prepare = AppHost.next(home);
        prepare.findViewById(R.id.a44).performClick();
        AppHost.waitUntil(prepare::isFinishing);
        SmartWordQuesActivity ques = AppHost.next(prepare);

        AppHost.waitUntil(() -> page(ques, 0) != null);
        View first = page(ques, 0);
        ((EditText) first.findViewById(R.id.gp)).setText("name");
        first.findViewById(R.id.m9).performClick();
        // Saving the answer and updating the page happen asynchronously, so both the stored record
        // and the visible R.id.ma are waited for before anything is asserted.
        AppHost.waitUntil(() -> record("w1") != null);
        AppHost.waitUntil(() -> first.findViewById(R.id.ma).getVisibility() == View.VISIBLE);
        assertEquals(1, record("w1").get("lastRight").getAsInt());
        assertEquals(R.mipmap.e1, shadowOf(((android.widget.ImageView) first.findViewById(R.id.ma)).getDrawable()).getCreatedFromResId());

        // Next word: "nice" spelt wrong is kept as the hint and marked wrong.
        first.findViewById(R.id.m9).performClick();
        AppHost.waitUntil(() -> page(ques, 1) != null);
        View second = page(ques, 1);
        EditText input = second.findViewById(R.id.gp);
        input.setText("nise");
        // Clicking R.id.m9 first checks an answer and, on a checked page, moves to the next word,
        // as the second click on the first page shows.
        second.findViewById(R.id.m9).performClick();
        AppHost.waitUntil(() -> record("w2") != null);
        // The hint taking the typed text is the page's sign that the wrong answer was handled;
        // only then are lastRight and the image checked.
        AppHost.waitUntil(() -> "nise".equals(String.valueOf(input.getHint())));
        assertEquals(0, record("w2").get("lastRight").getAsInt());
        assertEquals(R.mipmap.e2, shadowOf(((android.widget.ImageView) second.findViewById(R.id.ma)).getDrawable()).getCreatedFromResId());
    }
}
