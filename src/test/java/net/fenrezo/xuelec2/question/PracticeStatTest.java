package net.fenrezo.xuelec2.question;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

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
        final RE_LoginBean[] login = new RE_LoginBean[1];
        ApiService.api.login("13800000001", "xl123456", 1, 1).execute(null, new HttpCallBack<RE_LoginBean>() {
            @Override
            public void onReqSuccess(RE_LoginBean result) {
                login[0] = result;
            }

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
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PracticeStatActivity.class)
                .putExtra("PARAM_EXERCISE_ID", "u-m1").putExtra("PARAM_EXERCISE_ORDER", 2);
        PracticeStatActivity stat = AppHost.start(intent);
        View root = (View) stat.findViewById(R.id.kr).getParent();
        AppHost.waitUntil(() -> AppHost.texts(root).contains("B级"));
        assertTrue(AppHost.texts(root).contains("50%"));
        assertTrue(AppHost.texts(root).contains("D级"));
    }

    @Test
    public void practiceRecordsShowTheLoadErrorForTheCallHasNoEndpoint() throws Exception {
        C2PracticeRecordActivity records = AppHost.start(new Intent(RuntimeEnvironment.getApplication(), C2PracticeRecordActivity.class));
        XLRecyclerView list = records.findViewById(R.id.ip);
        AppHost.waitUntil(() -> list.getErrorView() != null && list.getErrorView().isShown());
        assertFalse(list.getEmptyView().isShown());
    }

    @Test
    public void practiceHistoryListsTheChallengesOfTheGivenId() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PracticeHistoryListActivity.class)
                .putExtra("PARAM_MISSION_ID", "u-m1").putExtra("PARAM_TITLE", "有理数").putExtra("PARAM_MISSION_STATE", 1);
        PracticeHistoryListActivity history = AppHost.start(intent);
        View root = history.findViewById(R.id.k3);
        AppHost.waitUntil(() -> AppHost.texts(root).contains("B级"));
        assertTrue(AppHost.texts(root).contains("D级"));
    }
}
