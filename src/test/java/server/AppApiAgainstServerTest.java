/*
 * Calls the app's ApiService methods through its real HttpEngine, with AppHost pointing the app at
 * a StubServer, and checks what the server answers. Every call goes through await, which hands
 * execute an Outcome callback and polls until either callback method has fired; the test then
 * reads result or message. setUp initialises AppContext before any call. tearDown clears the
 * shared HttpEngine's params provider so a provider set in one test does not apply to the next.
 */
package server;

import static org.junit.Assert.assertEquals;

import net.fenrezo.android.common.ApiService;
import net.fenrezo.android.common.base.HttpCommonParams;
import net.fenrezo.android.common.login.AccountManager;
import net.fenrezo.android.common.update.RE_Update;
import net.fenrezo.android.core.http.HttpEngine;
import net.fenrezo.android.core.http.XLCall;
import net.fenrezo.android.core.http.callback.HttpCallBack;
import net.fenrezo.android.core.ui.AppContext;
import net.fenrezo.xuelec2.AppHost;
import net.fenrezo.xuelec2.sys.model.RE_LoginBean;
import net.fenrezo.xuelec2.sys.model.RE_UserInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The app's own ApiService calls, through its HTTP layer, answered by the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class AppApiAgainstServerTest {

    private StubServer server;

    /** What a call delivered to its callback. */
    private static class Outcome<T> implements HttpCallBack<T> {
        T result;
        String message;
        /**
         * done is volatile, so result or message, written just before it by a callback on another
         * thread, is visible to the polling test thread once done reads true.
         */
        volatile boolean done;

        @Override
        public void onReqSuccess(T result) {
            this.result = result;
            done = true;
        }

        @Override
        public void onReqFailed(String message, String errorCode) {
            this.message = message;
            done = true;
        }
    }

    @Before
    public void setUp() throws Exception {
        AppContext.init(RuntimeEnvironment.getApplication());
        server = new StubServer().start();
        AppHost.pointAt(server);
    }

    @After
    public void tearDown() {
        AppHost.reset();
        HttpEngine.getInstance().setParamsProvider(null);
        server.stop();
    }

    private static <T> Outcome<T> await(XLCall<T> call) {
        final Outcome<T> outcome = new Outcome<>();
        // execute is given null as its first argument; the outcome is the only callback.
        call.execute(null, outcome);
        AppHost.waitUntil(() -> outcome.done);
        return outcome;
    }

    @Test
    public void versionCheckOnTheOpenapiHostReachesTheServer() {
        RE_Update old = await(ApiService.service.checkVersion("2", "0.9", "net.fenrezo.xuelec2")).result;
        assertEquals("1", old.upDatail.upgrade);
        assertEquals("1", old.upDatail.force);
    }

    @Test
    public void wrongPasswordIsRefusedAndTheTokenGoesWithTheNextCall() {
        // With the app's HttpCommonParams as provider, the last assertion checks that the token
        // saved through AccountManager reaches member/getInfo.
        HttpEngine.getInstance().setParamsProvider(new HttpCommonParams());
        net.fenrezo.xuelec2.common.ApiService api = net.fenrezo.xuelec2.common.ApiService.api;
        // A refused login reaches onReqFailed, so message is set and result stays null.
        assertEquals("手机号或密码错误", await(api.login("13800000001", "wrong", 1, 1)).message);

        RE_LoginBean login = await(api.login("13800000001", "xl123456", 1, 1)).result;
        AccountManager.getInstance().saveLoginResult(login, "13800000001", "xl123456");
        RE_UserInfo info = await(api.getUserInfo(login.getUser().getUserid())).result;
        assertEquals("林小满", info.userName);
        assertEquals(login.getToken(), server.lastRequest("member/getInfo").param("token"));
    }
}
