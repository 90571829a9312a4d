/*
 * Exercises the paragraph-reading page along with two result parsers it relies on. The reading
 * test opens the page for unit u-e1, waits for the article start request, and installs nine
 * synthesized bursts through LetterRecordFragmentTest.speak. It then holds the record button with
 * LetterRecordFragmentTest.touch and checks that the shown best score matches the current score
 * and the score the server stored. The other tests tear the page down mid-session, and call
 * ResultFormatter and FluencyResult directly on hand-built JSON.
 */
package net.fenrezo.xuelec2.words;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import net.fenrezo.android.evaluation.FluencyResult;
import net.fenrezo.android.evaluation.ResultFormatter;
import net.fenrezo.xuelec2.AppHost;
import net.fenrezo.xuelec2.R;
import net.fenrezo.xuelec2.words.activity.ParagraphSpeakActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioRecord;

/** A unit's paragraph is read aloud (hold to record), scored, and the best score kept. */
@RunWith(RobolectricTestRunner.class)
public class ParagraphSpeakActivityTest {

    private WordsHost host;

    @Before
    public void setUp() throws Exception {
        host = new WordsHost();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
    }

    @After
    public void tearDown() {
        ShadowAudioRecord.clearSource();
        host.stop();
    }

    @Test
    public void paragraphIsReadAndScored() throws Exception {
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        ParagraphSpeakActivity.start(home, "u-e1");
        ParagraphSpeakActivity paragraph = AppHost.next(home);
        // Audio is installed only after the article start request, once the page has begun its
        // session.
        AppHost.waitUntil(() -> host.server.lastRequest("ensentence/article/start") != null);
        // The bursts sum to 2850 ms; with padding and gaps this gives 2*16*(600+1080+2850) bytes,
        // or 4530 ms, and the last burst ends at 300+2850+960 = 4110 ms.
        LetterRecordFragmentTest.speak(300, 250, 400, 300, 350, 300, 250, 400, 300);
        Thread.sleep(1500);
        AppHost.idle();
        View hold = paragraph.findViewById(R.id.mi);
        LetterRecordFragmentTest.touch(hold, MotionEvent.ACTION_DOWN);
        AppHost.idle();
        Thread.sleep(4000);
        LetterRecordFragmentTest.touch(hold, MotionEvent.ACTION_UP);
        TextView best = paragraph.findViewById(R.id.a3n);
        AppHost.waitUntil(() -> best.getText().toString().endsWith("分"));
        String score = ((TextView) paragraph.findViewById(R.id.a3m)).getText().toString();
        // Unlike the letter page, this label has a space after the colon.
        assertEquals("历史最高分： " + score + "分", best.getText().toString());
        // The server keeps the paragraph's best score under key "1" of articleScores.
        assertEquals(Integer.parseInt(score), host.user().getAsJsonObject("articleScores").get("1").getAsInt());
    }

    @Test
    public void leavingTheScreenStopsIt() throws Exception {
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        ParagraphSpeakActivity.start(home, "u-e1");
        ActivityController<ParagraphSpeakActivity> paragraph =
                Robolectric.buildActivity(ParagraphSpeakActivity.class, shadowOf(home).getNextStartedActivity()).setup();
        AppHost.waitUntil(() -> host.server.lastRequest("ensentence/article/start") != null);
        // Passes if pause, stop and destroy throw nothing while the started session is still
        // active.
        paragraph.pause().stop().destroy();
    }

    @Test
    public void readingProgressCountsOnlyUpToTheLastScoredWord() throws Exception {
        // Both inputs count 0: an empty detail list, and a single word whose dp_type is 2.
        assertEquals(0, ResultFormatter.getCharCount(new JSONObject("{\"result\":{\"realtime_details\":[]}}")));
        assertEquals(0, ResultFormatter.getCharCount(new JSONObject(
                "{\"result\":{\"realtime_details\":[{\"char\":\"Hi\",\"dp_type\":2}]}}")));
    }

    @Test
    public void theParagraphSpeedIsTheOneMostSentencesHave() throws Exception {
        StringBuilder details = new StringBuilder();
        for (int speed : new int[] {1, 1, 1, 2, 2, 0}) {
            // Writes the speeds as comma-separated detail objects; no comma comes before the first
            // one.
            details.append(details.length() == 0 ? "" : ",").append("{\"fluency\":{\"speed\":").append(speed).append("}}");
        }
        JSONObject result = new JSONObject("{\"details\":[" + details + "]}");
        // Three of the six sentences have speed 1, more than any other value, and the paragraph's
        // speed is expected to be SPEED_MEDIUM.
        assertEquals(FluencyResult.SPEED_MEDIUM, FluencyResult.parseDetails(result).speed);
    }
}
