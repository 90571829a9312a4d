package net.fenrezo.xuelec2.words;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import java.util.List;

import net.fenrezo.xuelec2.AppHost;
import net.fenrezo.xuelec2.R;
import net.fenrezo.xuelec2.words.activity.SmartSentenceQuesActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;

/** Sentence speaking (type 7): a finger holds the record button and lets go; the take is scored. */
@RunWith(RobolectricTestRunner.class)
public class SentenceAnalysisFragmentTest {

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

    /** A finger on the middle of v, handed on from the window as the system hands it on. */
    private static void finger(View v, int action) {
        int[] at = new int[2];
        v.getLocationInWindow(at);
        long t = SystemClock.uptimeMillis();
        v.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, t, action,
                at[0] + v.getWidth() / 2f, at[1] + v.getHeight() / 2f, 0));
    }

    /** Opens the page, speaks the bursts (ms) into the record button and waits for the score. */
    private static SmartSentenceQuesActivity take(int... bursts) throws Exception {
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        SmartSentenceQuesActivity.start(home, 7, "u-e1", null);
        SmartSentenceQuesActivity ques = AppHost.next(home);
        AppHost.waitUntil(() -> ques.findViewById(R.id.n4) != null);
        LetterRecordFragmentTest.speak(bursts);
        // The engine is built on its own thread when the page opens.
        Thread.sleep(1500);
        AppHost.idle();
        View record = ques.findViewById(R.id.n4);
        finger(record, MotionEvent.ACTION_DOWN);
        AppHost.idle();
        Thread.sleep(2000);
        finger(record, MotionEvent.ACTION_UP);
        // The take is scored and submitted; the page shows its score and the best kept.
        TextView best = ques.findViewById(R.id.a4o);
        AppHost.waitUntil(() -> best.getText().toString().endsWith("分") && !best.getText().toString().contains("获取"));
        return ques;
    }

    @Test
    public void releasingTheRecordButtonStopsRecording() throws Exception {
        SmartSentenceQuesActivity ques = take(300, 250, 400, 300);
        assertTrue(((TextView) ques.findViewById(R.id.a4n)).getText().toString().matches("\\d+"));
    }

    @Test
    public void aShortTakeListsItsWordsAsOmittedNotRepeated() throws Exception {
        List<String> texts = AppHost.texts(take(300).getWindow().getDecorView());
        assertTrue(texts.toString(), texts.contains("复读词汇：0") && !texts.contains("遗漏词汇：0"));
    }
}
