package net.fenrezo.xuelec2;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import net.fenrezo.android.common.login.AccountDbHelper;
import net.fenrezo.android.common.login.AccountManager;
import net.fenrezo.android.core.http.HttpEngine;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import server.StubServer;

/**
 * The host's part for the tests and the start command: points the app at the stand-in server,
 * starts activities as the system would, waits for the network and reads what a screen shows.
 */
public final class AppHost {

    private static String defaultBaseUrl;

    /** Screens started here; reset destroys them so no layout pass of theirs runs in a later test. */
    private static final List<ActivityController<?>> started = new ArrayList<>();

    private AppHost() {
    }

    /**
     * The engine's base URL (read from AppPreferences only when the app starts, before a test
     * runs) and the root that the hosts of @BaseUrl go to, pointed at the server.
     */
    public static void pointAt(StubServer server) {
        if (defaultBaseUrl == null) {
            defaultBaseUrl = HttpEngine.getInstance().getBaseUrl();
        }
        HttpEngine.getInstance().setBaseUrl(server.baseUrl() + "appapi/");
        HttpEngine.getInstance().setServerRoot(server.baseUrl());
    }

    /** The engine as it was before pointAt, for the tests that run after. */
    public static void reset() {
        if (defaultBaseUrl != null) {
            HttpEngine.getInstance().setBaseUrl(defaultBaseUrl);
        }
        HttpEngine.getInstance().setServerRoot(null);
        for (ActivityController<?> controller : started) {
            try {
                controller.destroy();
            } catch (RuntimeException ignored) {
                // already destroyed
            }
        }
        started.clear();
    }

    /**
     * A new process: the account singletons (kept across tests in one JVM) start again from what
     * this test's database holds.
     */
    public static void restart() throws ReflectiveOperationException {
        Field db = AccountDbHelper.class.getDeclaredField("instance");
        db.setAccessible(true);
        if (db.get(null) != null) {
            AccountDbHelper.getInstance().getDaoSession().getDatabase().close();
        }
        db.set(null, null);
        Field manager = AccountManager.class.getDeclaredField("instance");
        manager.setAccessible(true);
        manager.set(null, null);
    }

    /**
     * FileProvider keeps the roots of its authority in a static map from its first use, and each
     * test has a data dir of its own.
     */
    public static void forgetFileProviderRoots() throws ReflectiveOperationException {
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    @SuppressWarnings("unchecked")
    public static <A extends Activity> A start(Intent intent) throws ClassNotFoundException {
        Class<A> type = (Class<A>) Class.forName(intent.getComponent().getClassName());
        ActivityController<A> controller = Robolectric.buildActivity(type, intent).setup();
        started.add(controller);
        A activity = controller.get();
        idle();
        return activity;
    }

    /** Starts what the activity asked the system to start last, or returns null. */
    public static <A extends Activity> A next(Activity from) throws ClassNotFoundException {
        Intent intent = shadowOf(from).getNextStartedActivity();
        return intent == null ? null : AppHost.<A>start(intent);
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds (the network answers on other threads). */
    public static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        idle();
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            idle();
        }
    }

    /** The texts of the shown text views, in layout order. */
    public static List<String> texts(View root) {
        List<String> out = new ArrayList<>();
        collect(root, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.length() > 0) {
                out.add(text.toString());
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }
}
