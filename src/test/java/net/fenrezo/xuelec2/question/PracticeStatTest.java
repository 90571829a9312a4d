/*
 * Checks four practice statistics screens against a StubServer and its seed challenges. Each test
 * starts one activity with the extras it reads. It waits until the asynchronously loaded header or
 * list shows a known text, then asserts on the visible texts. Setup logs in the seed user and
 * saves the result. tearDown clears the account singletons, params provider, engine URLs and
 * started activities, then stops the server.
 */
package net.fenrezo.xuelec2.question;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import java.util.List;

import net.fenrezo.android.common.base.HttpCommonParams;
import net.fenrezo.android.common.login.AccountDbHelper;
import net.fenrezo.android.common.login.AccountManager;
import net.fenrezo.android.core.http.HttpEngine;
import net.fenrezo.android.core.http.callback.HttpCallBack;
import net.fenrezo.android.core.ui.AppContext;
import net.fenrezo.android.extension.recycler.XLRecyclerView;
import net.fenrezo.xuelec2.AppHost;
import net.fenrezo.xuelec2.R;
import net.fenrezo.xuelec2.common.ApiService;
import net.fenrezo.xuelec2.question.activity.C2PracticeRecordActivity;
import net.fenrezo.xuelec2.question.activity.PracticeStatActivity;
import net.fenrezo.xuelec2.sys.PracticeHistoryListActivity;
import net.fenrezo.xuelec2.sys.PracticeStatisticsActivity;
import net.fenrezo.xuelec2.sys.model.RE_LoginBean;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;


import server.StubServer;

/** The practice statistics screens against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class PracticeStatTest {

    private StubServer server;

    @Before
    public void setUp() throws Exception {
        AppContext.init(RuntimeEnvironment.getApplication());
        server = new StubServer().start();
        AppHost.pointAt(server);
        HttpEngine.getInstance().setParamsProvider(new HttpCommonParams());
        AppHost.restart();
        // The one-element array lets the anonymous callback hand back its result.
        final RE_LoginBean[] login = new RE_LoginBean[1];
        ApiService.api.login("13800000001", "xl123456", 1, 1).execute(null, new HttpCallBack<RE_LoginBean>() {
            @Override
            public void onReqSuccess(RE_LoginBean result) {
                login[0] = result;
            }

            // A failed login writes nothing, so the wait below can then end only by timing out
            // after 10 s.
            @Override
            public void onReqFailed(String message, String errorCode) {
            }
        });
        AppHost.waitUntil(() -> login[0] != null);
        AccountManager.getInstance().saveLoginResult(login[0], "13800000001", "xl123456");
    }

    @After
    public void tearDown() throws Exception {
        AppHost.restart();
        HttpEngine.getInstance().setParamsProvider(null);
        AppHost.reset();
        server.stop();
    }


    @Test
    public void headerShowsTheStringRateAsPercentAndListsChallenges() throws Exception {
        // The screen reads the exercise id and order from these extras; the id u-m1 selects the
        // seed data that shows B and D grades.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PracticeStatActivity.class)
                .putExtra("PARAM_EXERCISE_ID", "u-m1").putExtra("PARAM_EXERCISE_ORDER", 2);
        PracticeStatActivity stat = AppHost.start(intent);
        // Texts are gathered from the parent of view kr rather than the whole window, so the check
        // stays within that container.
        View root = (View) stat.findViewById(R.id.kr).getParent();
        // Waiting on one expected grade means the data has arrived before the other texts are
        // checked once, without waiting.
        AppHost.waitUntil(() -> AppHost.texts(root).contains("B级"));
        assertTrue(AppHost.texts(root).contains("50%"));
        assertTrue(AppHost.texts(root).contains("D级"));
    }

    @Test
    public void practiceRecordsListTheUsersChallengesNewestFirst() throws Exception {
        C2PracticeRecordActivity records = AppHost.start(new Intent(RuntimeEnvironment.getApplication(), C2PracticeRecordActivity.class));
        RecyclerView list = ((XLRecyclerView) records.findViewById(R.id.ip)).getRecyclerView();
        // Waits for 33%, the rate in the second row, so both rows are bound before the texts are
        // read.
        AppHost.waitUntil(() -> AppHost.texts(list).contains("33%"));
        // Each row gives four visible texts, so indexes 1 and 5 are the unchecked second text of
        // each row. The times come from seconds: 95 s is 1 min 35 s and shows as 01:35, and 120 s
        // shows as 02:00.
        List<String> texts = AppHost.texts(list);
        // c1 (95 s, 67%), then c2 (120 s, 33%), both of the unit 有理数.
        assertEquals(List.of("有理数", "01:35", "67%", "有理数", "02:00", "33%"),
                List.of(texts.get(0), texts.get(2), texts.get(3), texts.get(4), texts.get(6), texts.get(7)));
    }

    @Test
    public void practiceStatisticsListsTheExercisesChallengesByScore() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PracticeStatisticsActivity.class)
                .putExtra(PracticeStatisticsActivity.EXTRA_EXERCISE_ID, "e1");
        PracticeStatisticsActivity stat = AppHost.start(intent);
        RecyclerView list = ((XLRecyclerView) stat.findViewById(R.id.in)).getRecyclerView();
        // The grade of the last row is waited on so that both rows are present.
        AppHost.waitUntil(() -> AppHost.texts(list).contains("D级"));
        // e1's challenges c1 (score 8, 95 s, 67%) and c2 (score 6, 120 s, 33%), best first.
        assertEquals(List.of("B级", "1", "01:35", "67%", "D级", "1", "02:00", "33%"), AppHost.texts(list));
    }

    @Test
    public void practiceHistoryListsTheChallengesOfTheGivenId() throws Exception {
        // Three extras that the history screen reads: the id whose challenges are listed, a title
        // and a state.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PracticeHistoryListActivity.class)
                .putExtra("PARAM_MISSION_ID", "u-m1").putExtra("PARAM_TITLE", "有理数").putExtra("PARAM_MISSION_STATE", 1);
        PracticeHistoryListActivity history = AppHost.start(intent);
        // Only the texts under k3 are searched.
        View root = history.findViewById(R.id.k3);
        AppHost.waitUntil(() -> AppHost.texts(root).contains("B级"));
        assertTrue(AppHost.texts(root).contains("D级"));
    }
}
