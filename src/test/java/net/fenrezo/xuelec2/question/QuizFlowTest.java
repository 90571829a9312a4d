/*
 * Runs a two-question quiz from start to finish. From a bare home activity it starts the quiz for
 * exercise e2, answers one question right and one wrong, and sets the server's clock so the
 * elapsed time is 65 s. It then submits and checks the result texts, rank icon and coin reward,
 * and reopens the second question in review. Helpers find an option view by the answer id stored
 * in its tag, climb to the ViewPager page that holds it, and run delayed main-looper work.
 */
package net.fenrezo.xuelec2.question;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import java.time.Clock;
import java.time.Instant;
import java.time.ZoneOffset;
import java.util.List;

import net.fenrezo.android.ui.magictext.MagicImageTextView;
import net.fenrezo.android.ui.question.AnswerStates;
import net.fenrezo.android.ui.question.view.SelectOptionView;
import net.fenrezo.xuelec2.AppHost;
import net.fenrezo.xuelec2.QuizHost;
import net.fenrezo.xuelec2.R;
import net.fenrezo.xuelec2.question.activity.C2QuestionAnswerActivity;
import net.fenrezo.xuelec2.question.activity.C2QuestionResultActivity;
import net.fenrezo.xuelec2.question.activity.GoldRewardActivity;
import net.fenrezo.xuelec2.question.cover.AnswerUtils;
import net.fenrezo.xuelec2.question.fragment.QuestionOptionFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import server.StubServer;

/** The timed quiz from home: answered, submitted, scored by the server and reviewed. */
@RunWith(RobolectricTestRunner.class)
public class QuizFlowTest {

    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = QuizHost.start();
    }

    @After
    public void tearDown() throws Exception {
        QuizHost.stop(server);
    }

    /** The option view that stands for an answer id, on whichever page shows it. */
    private static SelectOptionView option(C2QuestionAnswerActivity quiz, String answerId) {
        // Searches every QuestionOptionFragment the manager holds, not only the shown page. The
        // R.id.rs tag goes through String.valueOf, so a non-string tag still compares. Throws when
        // no page has the id.
        for (Fragment f : quiz.getSupportFragmentManager().getFragments()) {
            if (f instanceof QuestionOptionFragment) {
                for (SelectOptionView v : QuizHost.find(f.getView(), SelectOptionView.class)) {
                    if (answerId.equals(String.valueOf(v.getTag(R.id.rs)))) {
                        return v;
                    }
                }
            }
        }
        throw new AssertionError("no option " + answerId);
    }

    /** The page that shows an answer id. */
    private static View pageOf(C2QuestionAnswerActivity quiz, String answerId) {
        View view = option(quiz, answerId);
        // Climbs until the view's parent is the ViewPager, so the view returned is the page root
        // and not the pager itself.
        while (!(view.getParent() instanceof ViewPager)) {
            view = (View) view.getParent();
        }
        return view;
    }

    /** The texts of the page that shows an answer id. */
    private static List<String> page(C2QuestionAnswerActivity quiz, String answerId) {
        return AppHost.texts(pageOf(quiz, answerId));
    }

    private static void settle() {
        // Advances the main looper clock by 2 s and runs the tasks posted with a delay, so that
        // page moves after a click finish before the next check.
        ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS);
    }

    @Test
    public void oneRightOneWrongIsScoredAndReviewedMarked() throws Exception {
        Instant start = Instant.parse("2025-12-20T08:00:00Z");
        // Fixing the server's clock here lets the submit time be placed exactly later: 65 s after
        // start is 1 min 5 s, shown as 01:05.
        server.setClock(Clock.fixed(start, ZoneOffset.UTC));
        // Home's practice list starts a mission's quiz with the exercise alone.
        Activity home = QuizHost.home();
        C2QuestionAnswerActivity.start(home, "e2", null);
        C2QuestionAnswerActivity quiz = QuizHost.next(home);
        ViewPager pager = quiz.findViewById(R.id.a88);
        // The pager's adapter is set only when the questions arrive, so the test waits until both
        // pages exist.
        AppHost.waitUntil(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == 2);
        settle();

        option(quiz, "q5b").performClick();   // right
        settle();
        // Answering the first question moves the pager to the second page by itself.
        assertEquals(1, pager.getCurrentItem());
        option(quiz, "q4b").performClick();   // wrong
        settle();
        // Submitted 65 s after the quiz began, by the server's clock.
        server.setClock(Clock.fixed(start.plusSeconds(65), ZoneOffset.UTC));
        quiz.findViewById(R.id.btn_submit_answer_card).performClick();
        // Submitting asks for the result screen; QuizHost.next waits until that request is queued,
        // then starts it.
        C2QuestionResultActivity result = QuizHost.next(quiz);
        assertTrue(AppHost.texts(result.findViewById(R.id.q3)).contains("01:05"));
        List<String> texts = AppHost.texts(result.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.contains("答对1题，共2题"));
        assertTrue(texts.toString(), texts.contains("1题"));
        // Counting the matches makes sure the text appears in two places, not just one.
        assertEquals(2, texts.stream().filter("1题"::equals).count());
        ImageView rank = result.findViewById(R.id.mu);
        // The rank icon is compared by resource id with what AnswerUtils gives for a score of 8,
        // the score this answer set is expected to earn.
        assertEquals(AnswerUtils.getRankIcon(8), shadowOf(rank.getDrawable()).getCreatedFromResId());
        // The result screen asks for the coin reward screen by itself, and it is taken before the
        // review request.
        GoldRewardActivity coins = QuizHost.next(result);
        assertTrue(AppHost.texts(coins.getWindow().getDecorView()).contains("获得1枚金币"));

        // Reviewing the second question from the result grid.
        result.onCircleClick(1);
        C2QuestionAnswerActivity review = QuizHost.next(result);
        ViewPager reviewPager = review.findViewById(R.id.a88);
        AppHost.waitUntil(() -> reviewPager.getAdapter() != null && reviewPager.getAdapter().getCount() == 2);
        settle();
        assertEquals(1, reviewPager.getCurrentItem());
        // The user's choices stay marked and each page says how it went.
        assertEquals(AnswerStates.OptionState.Selected_Gray, option(review, "q4b").getCurrentState());
        assertEquals(AnswerStates.OptionState.Disable, option(review, "q4a").getCurrentState());
        assertTrue(page(review, "q4b").contains("回答错误"));
        assertEquals(AnswerStates.OptionState.Selected_Gray, option(review, "q5b").getCurrentState());
        assertTrue(page(review, "q5b").contains("回答正确"));
        // q5's tag t3 of its unit; a tag draws its text itself.
        View points = pageOf(review, "q5b").findViewById(R.id.hh);
        assertTrue(points.isShown());
        List<MagicImageTextView> tags = QuizHost.find(points, MagicImageTextView.class);
        assertEquals(1, tags.size());
        // getCurrentText is read because the tag draws its own text and no TextView child exists
        // for texts to collect.
        assertEquals("同类项", tags.get(0).getCurrentText());
    }
}
