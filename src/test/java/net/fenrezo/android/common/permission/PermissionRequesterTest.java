/*
 * Tests PermissionRequester.requestCamera against Robolectric's permission state. When all three
 * permissions in CAMERA are granted, the callback answers true with no screen started. Otherwise
 * this package's ShadowActivity is started with the list in a "permissions" extra, and its result
 * decides the answer; after a full denial a snackbar offers the app's details settings. Each test
 * records answers in results and uses a plain activity's content view as the anchor.
 */
package net.fenrezo.android.common.permission;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;

import net.fenrezo.android.core.ui.AppContext;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PermissionRequesterTest {
    /**
     * The order matters: assertArrayEquals compares the extra with this array element by element.
     */
    private static final String[] CAMERA = {"android.permission.CAMERA",
            "android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"};

    private Application app;
    private View view;
    /**
     * JUnit builds a new test instance for each method, so each test starts with an empty list.
     */
    private final List<Boolean> results = new ArrayList<>();
    private final PermissionRequester.PermissionCallback callback = new PermissionRequester.PermissionCallback() {
        @Override
        public void onResult(boolean granted) {
            results.add(granted);
        }
    };

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        AppContext.init(app);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The anchor view for requestCamera; the snackbar is later found under it.
        view = activity.findViewById(android.R.id.content);
    }

    @Test
    public void grantedPermissionsAnswerAtOnce() {
        shadowOf(app).grantPermissions(CAMERA);
        PermissionRequester.requestCamera(view, callback);
        assertEquals("[true]", results.toString());
        // No activity was started, so the user is never prompted.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void missingPermissionsAreAskedOnTheShadowScreenAndADenialIsTold() {
        PermissionRequester.requestCamera(view, callback);
        Intent asked = shadowOf(app).getNextStartedActivity();
        // ShadowActivity here is this package's screen, not Robolectric's shadow class, as no
        // import names another.
        assertEquals(ShadowActivity.class.getName(), asked.getComponent().getClassName());
        assertArrayEquals(CAMERA, asked.getStringArrayExtra("permissions"));
        // No answer is given until the screen reports a result.
        assertTrue(results.isEmpty());

        ShadowActivity screen = Robolectric.buildActivity(ShadowActivity.class, asked).setup().get();
        // One denial among three permissions is enough to make the answer false.
        screen.onRequestPermissionsResult(42, CAMERA, new int[]{PackageManager.PERMISSION_DENIED,
                PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertEquals("[false]", results.toString());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void theSnackbarAfterADenialOpensTheAppsDetailsSettings() {
        PermissionRequester.requestCamera(view, callback);
        ShadowActivity screen = Robolectric.buildActivity(ShadowActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        screen.onRequestPermissionsResult(42, CAMERA, new int[]{PackageManager.PERMISSION_DENIED,
                PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        // Runs the main looper so the snackbar posted after the denial is in place before its
        // action is clicked.
        shadowOf(Looper.getMainLooper()).idle();

        view.findViewById(android.support.design.R.id.snackbar_action).performClick();
        Intent settings = shadowOf(app).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        // The data is a package URI naming this app, so settings opens its own details page.
        assertEquals(Uri.fromParts("package", app.getPackageName(), null), settings.getData());
    }
}
