/*
 * Brings up the shared state that the quiz tests need, and takes it down again. start initializes
 * the app context and preferences and clears the account singletons. It then gives every sound a
 * length of 100 ms, starts a StubServer, points the HTTP engine at it, logs in the seed user and
 * saves the result through AccountManager. stop needs the server that start returned, and undoes
 * the same steps. home, next and find let a test launch screens from a bare activity and search
 * their view trees.
 */
package net.fenrezo.xuelec2;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import net.fenrezo.android.common.base.HttpCommonParams;
import net.fenrezo.android.common.config2.AppSharedPreferences;
import net.fenrezo.android.common.login.AccountDbHelper;
import net.fenrezo.android.common.login.AccountManager;
import net.fenrezo.android.core.http.HttpEngine;
import net.fenrezo.android.core.http.callback.HttpCallBack;
import net.fenrezo.android.core.ui.AppContext;
import net.fenrezo.xuelec2.common.ApiService;
import net.fenrezo.xuelec2.sys.model.RE_LoginBean;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import server.StubServer;

/** The quiz tests' start: the server, the seed user logged in as LoginActivity saves it. */
public final class QuizHost {

    private QuizHost() {
    }

    public static StubServer start() throws Exception {
        AppContext.init(RuntimeEnvironment.getApplication());
        AppSharedPreferences.init(RuntimeEnvironment.getApplication());
        // Clears the account singletons before any login is saved, so the saved result goes into
        // this test's database rather than one left open by an earlier test in the same JVM.
        AppHost.restart();
        // The system's player: every sound plays for 0.1 s.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
        StubServer server = new StubServer().start();
        AppHost.pointAt(server);
        // Installed before the login request so that request carries the common parameters too;
        // stop removes it again.
        HttpEngine.getInstance().setParamsProvider(new HttpCommonParams());
        AtomicReference<RE_LoginBean> login = new AtomicReference<>();
        // The result is held in an AtomicReference so the waiting lambda sees it whichever thread
        // the callback runs on.
        ApiService.api.login("13800000001", "xl123456", 1, 1).enqueue(new HttpCallBack<RE_LoginBean>() {
            @Override
            public void onReqSuccess(RE_LoginBean result) {
                login.set(result);
            }

            @Override
            public void onReqFailed(String message, String code) {
                throw new AssertionError(message);
            }
        });
        // Runs the main looper for up to 10 s until the login result arrives, and fails with
        // "timed out" otherwise.
        AppHost.waitUntil(() -> login.get() != null);
        AccountManager.getInstance().saveLoginResult(login.get(), "13800000001", "xl123456");
        return server;
    }

    public static void stop(StubServer server) throws Exception {
        // restart closes the account database this test opened and drops the singletons, then the
        // params provider, engine URLs and started activities are reset before the server stops.
        AppHost.restart();
        HttpEngine.getInstance().setParamsProvider(null);
        AppHost.reset();
        server.stop();
    }


    /** A screen to start others from, as home does. */
    public static Activity home() {
        // A plain Activity rather than the app's home screen; only its startActivity calls matter,
        // and next reads them.
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** Waits for the activity to ask for another screen, then starts it. */
    public static <A extends Activity> A next(Activity from) throws ClassNotFoundException {
        // Waits with peek, which leaves the intent queued, so AppHost.next can still take it with
        // getNextStartedActivity.
        AppHost.waitUntil(() -> shadowOf(from).peekNextStartedActivity() != null);
        return AppHost.next(from);
    }

    /** The views of a type under root, shown or not, in layout order. */
    public static <V extends View> List<V> find(View root, Class<V> type) {
        List<V> out = new ArrayList<>();
        collect(root, type, out);
        return out;
    }

    private static <V extends View> void collect(View view, Class<V> type, List<V> out) {
        // Unlike AppHost.texts, hidden views are not skipped, so views on pages not shown are
        // found too; the root itself counts, and matches come in depth-first pre-order.
        if (type.isInstance(view)) {
            out.add(type.cast(view));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), type, out);
            }
        }
    }
}
