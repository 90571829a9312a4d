package net.fenrezo.xuelec2;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import org.junit.Assume;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.StubServer;

/**
 * The README's start command (mvn -B -q test -Dtest=StartApp -Dapp.start=true): starts the
 * stand-in server, starts the launcher intent of the manifest under Robolectric, follows the
 * screens the app opens and prints the texts on screen.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        Assume.assumeTrue(Boolean.getBoolean("app.start"));
        StubServer server = new StubServer().start();
        try {
            AppHost.pointAt(server);
            Context context = RuntimeEnvironment.getApplication();
            // Storage as a user who allowed it before: the login screen asks for it at start.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                    "android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE");
            Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            Activity activity = AppHost.start(launch);
            // The screens the app opens by itself (splash to login or home), as the system would.
            for (int i = 0; i < 5; i++) {
                Activity next = AppHost.next(activity);
                if (next == null) {
                    break;
                }
                activity = next;
            }
            AppHost.idle();
            System.out.println("Stand-in server at " + server.baseUrl());
            System.out.println("Screen: " + activity.getClass().getSimpleName());
            for (String text : AppHost.texts(activity.getWindow().getDecorView())) {
                System.out.println("  " + text);
            }
        } finally {
            AppHost.reset();
            server.stop();
        }
    }
}
