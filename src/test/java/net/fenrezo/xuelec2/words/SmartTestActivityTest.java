/*
 * Runs a book's placement test in write mode from the prepare screen. The prepare screen's a44
 * button finishes it and starts SmartTestActivity, which the tests either follow with AppHost.next
 * or build through an ActivityController. input finds the answer field of a question's page among
 * the fragments, which exist only once the ViewPager has created that page. The first test fills
 * four answers, submits, and checks the result data handed to SubmitResultActivity; the second
 * recreates the screen and checks the question count.
 */
package net.fenrezo.xuelec2.words;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.widget.EditText;

import java.util.ArrayList;

import net.fenrezo.xuelec2.AppHost;
import net.fenrezo.xuelec2.R;
import net.fenrezo.xuelec2.words.activity.SmartTestActivity;
import net.fenrezo.xuelec2.words.activity.SmartWordPrepareActivity;
import net.fenrezo.xuelec2.words.activity.SubmitResultActivity;
import net.fenrezo.xuelec2.words.model.RE_SmartTestResult;
import net.fenrezo.xuelec2.words.question.WordDictationFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static org.robolectric.Shadows.shadowOf;

/** The placement test of a book (write mode): answered, submitted, and the result handed on. */
@RunWith(RobolectricTestRunner.class)
public class SmartTestActivityTest {

    private WordsHost host;

    @Before
    public void setUp() throws Exception {
        host = new WordsHost();
    }

    @After
    public void tearDown() {
        host.stop();
    }

    /**
     * Matches on the PARAM_QUESTION_INDEX argument and a created view, and returns null until the
     * pager has built that page, which is why callers wait on it.
     */
    private static EditText input(SmartTestActivity test, int index) {
        for (Fragment f : test.getSupportFragmentManager().getFragments()) {
            if (f instanceof WordDictationFragment && f.getView() != null && f.getArguments().getInt("PARAM_QUESTION_INDEX", -1) == index) {
                return f.getView().findViewById(R.id.gw);
            }
        }
        return null;
    }

    @Test
    public void placementTestResultGoesToSubmitResult() throws Exception {
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        SmartWordPrepareActivity.start(home, 2, 1, "b-en-7a", new ArrayList<String>());
        SmartWordPrepareActivity prepare = AppHost.next(home);
        prepare.findViewById(R.id.a44).performClick();
        // The prepare screen finishes once it has started the placement test, so waiting for that
        // makes AppHost.next safe.
        AppHost.waitUntil(prepare::isFinishing);
        SmartTestActivity test = AppHost.next(prepare);

        // Four of the five words right, the last left blank.
        String[] answers = {"name", "nice", "meet", "sister"};
        ViewPager pager = test.findViewById(R.id.a8e);
        for (int i = 0; i < answers.length; i++) {
            // The pager creates pages near the current one only, so each page is selected first
            // and its field awaited before typing.
            pager.setCurrentItem(i);
            final int index = i;
            AppHost.waitUntil(() -> input(test, index) != null);
            input(test, i).setText(answers[i]);
        }
        // za comes first, then the submit button, which is clicked only after it.
        test.findViewById(R.id.za).performClick();
        test.findViewById(R.id.btn_submit_answer_card).performClick();
        AppHost.waitUntil(() -> shadowOf(test).peekNextStartedActivity() != null);

        Intent next = shadowOf(test).getNextStartedActivity();
        assertEquals(SubmitResultActivity.class.getName(), next.getComponent().getClassName());
        RE_SmartTestResult.WrapperDTO result = (RE_SmartTestResult.WrapperDTO) next.getSerializableExtra("PARAM_DATA");
        // Four of five right gives 4*100/5 = 80; in this data the coin count equals the number
        // right.
        assertEquals(80, result.correctRate);
        assertEquals(4, result.rightQuenum);
        assertEquals(1, result.wrongQuenum);
        assertEquals(4, result.goldenCoinNum);
        // Index 4 is the fifth question, the one left blank; its correct answer still comes back
        // in the result.
        assertEquals("brother", result.allQueList.get(4).correctOption);
    }

    @Test
    public void turningTheScreenKeepsEachQuestionOnce() throws Exception {
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        SmartWordPrepareActivity.start(home, 2, 1, "b-en-7a", new ArrayList<String>());
        SmartWordPrepareActivity prepare = AppHost.next(home);
        prepare.findViewById(R.id.a44).performClick();
        AppHost.waitUntil(prepare::isFinishing);
        ActivityController<SmartTestActivity> test =
                Robolectric.buildActivity(SmartTestActivity.class, shadowOf(prepare).getNextStartedActivity()).setup();
        AppHost.idle();
        // Recreating the activity, as a screen rotation does, must still leave exactly five pages,
        // with no question added twice.
        test.recreate();
        AppHost.idle();
        ViewPager pager = test.get().findViewById(R.id.a8e);
        assertEquals(5, pager.getAdapter().getCount());
        // The controller's activity is torn down explicitly, since it was not started through
        // AppHost.
        test.pause().stop().destroy();
    }
}
