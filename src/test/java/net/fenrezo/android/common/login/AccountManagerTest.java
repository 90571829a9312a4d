/*
 * Tests what AccountManager keeps of a session and what HttpCommonParams adds to requests from it.
 * Each test starts from user "u1" with token "t1", saved in setUp, and talks to a StubServer set
 * as HttpEngine's server root. The tests call AppHost.restart() between saving and reading and
 * expect the saved values back. They cover the login fields, the userId and token in request
 * forms, the chosen child of a parent, the user's head image and logout.
 */
package net.fenrezo.android.common.login;

import static org.junit.Assert.assertEquals;
import net.fenrezo.xuelec2.AppHost;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import java.util.HashMap;
import java.util.Map;

import net.fenrezo.android.common.base.HttpCommonParams;
import net.fenrezo.android.common.login.model.M_Child;
import net.fenrezo.android.common.login.model.M_User;
import net.fenrezo.android.common.login.model.RE_Login;
import net.fenrezo.android.core.http.HttpEngine;
import net.fenrezo.android.core.http.RequestParam;
import net.fenrezo.android.core.ui.AppContext;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import okhttp3.FormBody;
import server.StubServer;

/** The session as LoginActivity saves it and SplashActivity checks it. */
@RunWith(RobolectricTestRunner.class)
public class AccountManagerTest {

    /**
     * Started in setUp and stopped in tearDown, so each test gets its own server.
     */
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        AppContext.init(RuntimeEnvironment.getApplication());
        server = new StubServer().start();
        HttpEngine.getInstance().setServerRoot(server.baseUrl());
        HttpEngine.getInstance().setParamsProvider(new HttpCommonParams());
        AppHost.restart();
        M_User user = new M_User();
        user.setUserid("u1");
        RE_Login result = new RE_Login();
        result.setUser(user);
        result.setToken("t1");
        // The login name "zhangsan" differs from the user id "u1"; the first test shows
        // getLoginUserId returns the login name.
        AccountManager.getInstance().saveLoginResult(result, "zhangsan", "secret");
    }

    @After
    public void tearDown() throws Exception {
        AppHost.restart();
        // Cleared so later test classes don't send to this stopped server or use these params.
        HttpEngine.getInstance().setServerRoot(null);
        HttpEngine.getInstance().setParamsProvider(null);
        server.stop();
    }


    @Test
    public void savedLoginReadsBackInANewProcess() throws Exception {
        AppHost.restart();
        AccountManager manager = AccountManager.getInstance();
        assertEquals("zhangsan", manager.getLoginInfo().getLoginUserId());
        assertEquals("t1", manager.getLoginInfo().getToken());
        assertEquals("secret", manager.getPassword());
        assertEquals("u1", manager.getCurrentUser().getUserid());
    }

    @Test
    public void requestsCarryUserIdAndToken() {
        // The form fields of the getUserInfo call are gathered into a map by name.
        FormBody body = (FormBody) LoginApi.api.getUserInfo().getResponse().body();
        Map<String, String> fields = new HashMap<>();
        for (int i = 0; i < body.size(); i++) {
            fields.put(body.name(i), body.value(i));
        }
        assertEquals("u1", fields.get("userId"));
        assertEquals("t1", fields.get("token"));
    }

    @Test
    public void parentRequestsCarryTheChosenChildAfterRestart() throws Exception {
        M_User parent = new M_User();
        parent.setUserid("p1");
        parent.setDutyId("PARENT");
        RE_Login result = new RE_Login();
        result.setUser(parent);
        result.setToken("t2");
        // Saving a second login replaces u1 with parent p1, whose duty id is "PARENT".
        AccountManager.getInstance().saveLoginResult(result, "mama", "secret");
        M_Child child = new M_Child();
        child.setStudentId("s7");
        // After the restart this child comes back first in getChildren, and HttpCommonParams sends
        // its id as studentId next to the parent's userId.
        AccountManager.getInstance().setCurrentChild(child);

        AppHost.restart();
        assertEquals("s7", AccountManager.getInstance().getChildren().get(0).getStudentId());
        Map<String, String> params = new HashMap<>();
        for (RequestParam param : new HttpCommonParams().getParams()) {
            params.put(param.getName(), param.getValue());
        }
        assertEquals("p1", params.get("userId"));
        assertEquals("s7", params.get("studentId"));
    }

    @Test
    public void aNewHeadIsKeptForAUserWhoIsNoParent() throws Exception {
        // The setUp user u1 has no duty id, unlike the parent in the test above.
        AccountManager.getInstance().updateUserHead("http://img/h2.png");

        AppHost.restart();
        assertEquals("http://img/h2.png", AccountManager.getInstance().getUserHead());
    }

    @Test
    public void logoutTellsTheServerAndLeavesNoLogin() throws Exception {
        // The logout request is only checked by polling: up to 50 tries 100 ms apart, about 5
        // seconds, for the stub to record "system/logout".
        AccountManager.getInstance().logout();
        StubServer.Request heard = null;
        for (int i = 0; i < 50 && heard == null; i++) {
            Thread.sleep(100);
            heard = server.lastRequest("system/logout");
        }
        assertNotNull(heard);
        // The request must carry the token saved in setUp.
        assertEquals("t1", heard.param("token"));

        AppHost.restart();
        // After a restart, no login info is read back.
        assertNull(AccountManager.getInstance().getLoginInfo());
    }
}
