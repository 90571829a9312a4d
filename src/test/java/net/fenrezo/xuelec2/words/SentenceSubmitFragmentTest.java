/*
 * Builds the sentence "My name is Gina." on the translation page (type 5) by clicking word chips,
 * submits it, and checks the server's record and the page's response. chip searches the view tree
 * for the clickable chip text with a given word. The test waits for the chips to load, clicks them
 * in sentence order, presses l0, then waits for the submit request and for l1 to show.
 */
package net.fenrezo.xuelec2.words;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonObject;

import net.fenrezo.xuelec2.AppHost;
import net.fenrezo.xuelec2.R;
import net.fenrezo.xuelec2.words.activity.SmartSentenceQuesActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Sentence translation (type 5): the sentence is built from its word chips and submitted. */
@RunWith(RobolectricTestRunner.class)
public class SentenceSubmitFragmentTest {

    private WordsHost host;

    @Before
    public void setUp() throws Exception {
        host = new WordsHost();
    }

    @After
    public void tearDown() {
        host.stop();
    }

    /** The chip text showing word (it takes the clicks). */
    private static View chip(View view, String word) {
        // Depth-first search in child order: it returns the first TextView with id a6t whose text
        // equals word, or null if there is none.
        if (view instanceof TextView && view.getId() == R.id.a6t && word.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = chip(((ViewGroup) view).getChildAt(i), word);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void sentenceIsBuiltFromItsChips() throws Exception {
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        SmartSentenceQuesActivity.start(home, 5, "u-e1", null);
        SmartSentenceQuesActivity ques = AppHost.next(home);
        // The chips arrive after the page loads, so the wait is for the options container and its
        // "My" chip.
        AppHost.waitUntil(() -> ques.findViewById(R.id.i6) != null && chip(ques.findViewById(R.id.i6), "My") != null);
        ViewGroup options = ques.findViewById(R.id.i6);
        // Splitting on spaces keeps "Gina." with its period, so a chip must carry exactly that
        // text.
        for (String word : "My name is Gina.".split(" ")) {
            chip(options, word).performClick();
        }
        ques.findViewById(R.id.l0).performClick();
        AppHost.waitUntil(() -> host.server.lastRequest("ensentence/exercise/submit") != null);
        // Records are keyed by type and unit, here "5:u-e1"; passed must be 1 after this one
        // submission.
        JsonObject progress = host.user().getAsJsonObject("sentenceRecords").getAsJsonObject("5:u-e1");
        assertEquals(1, progress.get("passed").getAsInt());
        // l1 shows only after the submit reply is handled, so it is awaited rather than checked
        // once.
        AppHost.waitUntil(() -> ques.findViewById(R.id.l1).getVisibility() == View.VISIBLE);
    }
}
