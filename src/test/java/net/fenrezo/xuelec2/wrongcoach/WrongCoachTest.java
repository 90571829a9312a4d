/*
 * Runs the wrong-question screens against a StubServer that QuizHost starts and stops. The tests
 * cover a coach opened from a list card, a diagnosis test opened through WrongQuestionActivity's
 * builder, the purchase dialog behind a solution, and the knowledge points of a question reopened
 * from the coach result. The helpers form a chain: loaded waits for the pager to hold the expected
 * number of pages, submit answers the page on screen through answer and current and then clicks
 * R.id.a0t, and QuizHost.next takes the activity started next. settle runs the main looper between
 * steps.
 */
package net.fenrezo.xuelec2.wrongcoach;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;

import java.util.List;
import java.util.concurrent.TimeUnit;

import net.fenrezo.android.common.vip.ViewIntroBuyLayout;
import net.fenrezo.android.ui.magictext.MagicImageTextView;
import net.fenrezo.android.ui.magictext.MagicLatexEditText;
import net.fenrezo.android.ui.question.view.KnowledgePointLayout;
import net.fenrezo.android.ui.question.view.SelectOptionView;
import net.fenrezo.xuelec2.AppHost;
import net.fenrezo.xuelec2.QuizHost;
import net.fenrezo.xuelec2.R;
import net.fenrezo.xuelec2.wrongcoach.view.ItemWrongCoachView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import server.StubServer;

/** The wrong-question coach and the diagnosis test against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class WrongCoachTest {

    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = QuizHost.start();
    }

    @After
    public void tearDown() throws Exception {
        QuizHost.stop(server);
    }

    private static void settle() {
        // Advances Robolectric's main-looper clock by two seconds and runs every task due by then,
        // so posted and delayed UI work finishes before the next lookup.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
    }

    /** The answer page on screen. */
    private static View current(WrongQuestionActivity screen) {
        // A ViewPager also keeps pages beside the current one attached, so having the pager as
        // parent is not enough. The page's position, taken from its arguments by pageOf, must also
        // equal getCurrentItem.
        ViewPager pager = screen.findViewById(R.id.a89);
        for (Fragment f : screen.getSupportFragmentManager().getFragments()) {
            if (f.getView() != null && f.getView().getParent() == pager
                    && f.getArguments() != null && pager.getCurrentItem() == pageOf(f)) {
                return f.getView();
            }
        }
        throw new AssertionError("no page " + pager.getCurrentItem());
    }

    private static int pageOf(Fragment f) {
        // Uses the first Integer value among the fragment's arguments as its position. A fragment
        // with none gives -1, which never equals a pager position, so that fragment is never
        // chosen.
        for (String key : f.getArguments().keySet()) {
            if (f.getArguments().get(key) instanceof Integer) {
                return f.getArguments().getInt(key);
            }
        }
        return -1;
    }

    /** Answers the page on screen: an option by its id, or the blanks with the text. */
    private static void answer(WrongQuestionActivity screen, String answer) {
        View page = current(screen);
        List<SelectOptionView> options = QuizHost.find(page, SelectOptionView.class);
        // An option wins when its R.id.rs tag equals the answer, such as "q1a". An answer like "4"
        // matches no option and falls through to the blanks.
        for (SelectOptionView option : options) {
            if (answer.equals(option.getTag(R.id.rs))) {
                option.performClick();
                return;
            }
        }
        List<MagicLatexEditText> blanks = QuizHost.find(page, MagicLatexEditText.class);
        assertTrue("nothing to answer " + answer, !blanks.isEmpty());
        // Every blank on the page gets the same text, so a page with several blanks is answered
        // with one value.
        for (MagicLatexEditText blank : blanks) {
            blank.setText(answer);
        }
    }

    private static WrongQuestionActivity loaded(WrongQuestionActivity screen, int count) {
        ViewPager pager = screen.findViewById(R.id.a89);
        // Waiting on the page count, not just on an adapter, makes sure the server's questions
        // have arrived; settle then lets the first page build.
        AppHost.waitUntil(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == count);
        settle();
        return screen;
    }

    /** Puts the answer in and presses the submit button; waits until the pager moves on. */
    private static void submit(WrongQuestionActivity screen, String answer) {
        ViewPager pager = screen.findViewById(R.id.a89);
        // The index is taken before answering so the wait below can tell when the pager has moved
        // on.
        int page = pager.getCurrentItem();
        answer(screen, answer);
        settle();
        screen.findViewById(R.id.a0t).performClick();
        // After the last page the screen finishes instead of paging, so isFinishing also ends the
        // wait; a page change alone would never come.
        AppHost.waitUntil(() -> pager.getCurrentItem() != page || screen.isFinishing());
        settle();
    }

    @Test
    public void subjectCorrectedWithAChoiceAndAFillInEndsOnTheCoachResult() throws Exception {
        Activity home = QuizHost.home();
        WrongQuestionListActivity.start(home);
        WrongQuestionListActivity list = QuizHost.next(home);
        // The card appears only after the list's request returns, hence the wait before taking the
        // first one.
        AppHost.waitUntil(() -> !QuizHost.find(list.getWindow().getDecorView(), ItemWrongCoachView.class).isEmpty());
        ItemWrongCoachView card = QuizHost.find(list.getWindow().getDecorView(), ItemWrongCoachView.class).get(0);
        assertTrue(AppHost.texts(card).toString(), AppHost.texts(card).contains("数学"));
        card.findViewById(R.id.lg).performClick();

        WrongQuestionActivity coach = loaded(QuizHost.next(list), 2);
        submit(coach, "q1a");              // choice, right
        submit(coach, "4");                // fill-in, wrong (|-5| = 5)
        // Because the leading .* is greedy, the regex keeps the last userAnswer in answerJson. In
        // [{"userAnswer":"q1a"},{"userAnswer":"4"}] it yields 4, the fill-in's answer. If nothing
        // matches, replaceAll leaves the whole answerJson to be compared.
        assertEquals("4", server.lastRequest("correct/submitQuest").param("answerJson")
                .replaceAll(".*\"userAnswer\":\"([^\"]*)\".*", "$1"));

        WrongCoachResultActivity result = QuizHost.next(coach);
        // The result screen fills its counts after it loads, so R.id.a02 is waited for. With one
        // right and one wrong answer, both R.id.a02 and R.id.a04 are expected to read 1.
        AppHost.waitUntil(() -> "1".contentEquals(((android.widget.TextView) result.findViewById(R.id.a02)).getText()));
        assertEquals("1", ((android.widget.TextView) result.findViewById(R.id.a04)).getText().toString());
        assertEquals("本次订正2题", ((android.widget.TextView) result.findViewById(R.id.a4_)).getText().toString().trim());
    }

    @Test
    public void diagnosisTestEndsOnItsResult() throws Exception {
        Activity home = QuizHost.home();
        // As a mission without a diagnosis starts it: the book's test, then its mission quiz.
        WrongQuestionActivity.builderFrom(home).setReviewMode(false).setPreTest(false)
                .setTaskId("b-math-7a").setExtraTitle("数学 七年级上册").setSourceType("e1").setShowResult(true)
                .start();
        WrongQuestionActivity test = loaded(QuizHost.next(home), 5);
        // Answers go to the pages in order. "5" matches no option and goes into the blanks; the
        // others are option ids.
        for (String answer : new String[]{"q1a", "q2a", "5", "q5a", "q4a"}) {
            submit(test, answer);
        }
        DiagnoseResultActivity result = QuizHost.next(test);
        // One wrong: q5 (3a and 3b are not like terms).
        assertEquals("答对4题，共5题", ((android.widget.TextView) result.findViewById(R.id.a0j)).getText().toString());
        // Only the leading digits of R.id.a1f and R.id.a20 are asserted; the text after them is
        // not checked.
        assertTrue(((android.widget.TextView) result.findViewById(R.id.a1f)).getText().toString().startsWith("4"));
        assertTrue(((android.widget.TextView) result.findViewById(R.id.a20)).getText().toString().startsWith("1"));
    }

    @Test
    public void solutionWithoutVipShowsThePurchaseDialog() throws Exception {
        Activity home = QuizHost.home();
        WrongQuestionActivity.builderFrom(home).setReviewMode(true).setPreTest(false).setSourceId("020").start();
        WrongQuestionActivity coach = loaded(QuizHost.next(home), 2);
        // Looks up R.id.pc within the page on screen, so a view with the same id on a neighbouring
        // page cannot be picked.
        View solution = current(coach).findViewById(R.id.pc);
        assertEquals(View.VISIBLE, solution.getVisibility());
        solution.performClick();
        AppHost.waitUntil(() -> ShadowDialog.getLatestDialog() != null);
        // By the time the dialog shows, the server must have received stuCoach/tagMooc, and the
        // dialog must hold exactly one ViewIntroBuyLayout.
        assertNotNull(server.lastRequest("stuCoach/tagMooc"));
        assertEquals(1, QuizHost.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ViewIntroBuyLayout.class).size());
    }

    @Test
    public void coachResultQuestionShowsItsKnowledgePoints() throws Exception {
        Activity home = QuizHost.home();
        WrongQuestionActivity.builderFrom(home).setReviewMode(true).setPreTest(false).setSourceId("020").start();
        WrongQuestionActivity coach = loaded(QuizHost.next(home), 2);
        submit(coach, "q1a");
        submit(coach, "5");
        WrongCoachResultActivity result = QuizHost.next(coach);
        GridView grid = result.findViewById(R.id.j1);
        AppHost.waitUntil(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 2);
        // performItemClick with a null view and id 0 calls the grid's item listener for position 0
        // directly, so no cell view needs to be laid out.
        grid.performItemClick(null, 0, 0);

        // q1 again, with its qTags (the tag t1 of its unit); a tag draws its text itself.
        WrongQuestionActivity review = loaded(QuizHost.next(result), 2);
        View points = QuizHost.find(current(review), KnowledgePointLayout.class).get(0);
        assertTrue(points.isShown());
        List<MagicImageTextView> tags = QuizHost.find(points, MagicImageTextView.class);
        assertEquals(1, tags.size());
        assertEquals("相反数", tags.get(0).getCurrentText());
    }
}
