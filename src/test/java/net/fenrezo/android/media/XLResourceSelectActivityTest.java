/*
 * Tests XLResourceSelectActivity in three ways: picking device images from a fake media store,
 * taking a photo through a camera app registered with the package manager, and listing a lesson's
 * cloud resources served by a StubServer after a login. setUp writes three image files to the
 * cache directory, puts matching rows into DeviceMedia, registers it under the media authority and
 * reports an active Wi-Fi network. collect walks a view tree for visible views with a given id,
 * and the tests use it to find tiles and selection marks. tearDown always clears preferences, and
 * resets the HTTP parameter provider, AppHost and the server only when a test started one.
 */
package net.fenrezo.android.media;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.io.File;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import net.fenrezo.android.common.config2.AppSharedPreferences;
import net.fenrezo.android.core.http.HttpEngine;
import net.fenrezo.android.core.http.RequestParam;
import net.fenrezo.android.core.http.callback.HttpCallBack;
import net.fenrezo.android.core.ui.AppContext;
import net.fenrezo.android.media.resourceselect.activity.ResourceSelectBuilder;
import net.fenrezo.android.media.resourceselect.activity.XLResourceSelectActivity;
import net.fenrezo.android.media.resourceselect.helper.ResourceSelectLauncher;
import net.fenrezo.android.media.resourceselect.type.ResourceType;
import net.fenrezo.xuelec2.AppHost;
import net.fenrezo.xuelec2.common.ApiService;
import net.fenrezo.xuelec2.sys.model.RE_LoginBean;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import server.StubServer;

/** The picker lists the device's images and returns the ones picked; its cloud tab lists a lesson's resources. */
@RunWith(RobolectricTestRunner.class)
public class XLResourceSelectActivityTest {

    /** The device's media store, holding the images the test puts there. */
    public static class DeviceMedia extends ContentProvider {
        /**
         * Static so that setUp can fill it before the provider instance exists; setUp clears it
         * first, so rows never carry over between tests.
         */
        static final List<Object[]> rows = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // Every query returns all rows, whatever the uri, selection and sort. Each row has
            // four values, and MatrixCursor.addRow throws when the caller's projection has a
            // different column count, so the picker's query must ask for four columns.
            MatrixCursor cursor = new MatrixCursor(projection);
            for (Object[] row : rows) {
                cursor.addRow(row);
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    private final List<String> paths = new ArrayList<>();
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        AppContext.init(RuntimeEnvironment.getApplication());
        AppSharedPreferences.init(RuntimeEnvironment.getApplication());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        DeviceMedia.rows.clear();
        // Files img1 to img3 hold one byte each. Each row holds an id string, the path, 1000 times
        // i and the name Camera, so img3 has the largest value, matching the newest-first order
        // the test expects.
        for (int i = 1; i <= 3; i++) {
            File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "img" + i + ".jpg");
            Files.write(file.toPath(), new byte[]{(byte) i});
            paths.add(file.getPath());
            DeviceMedia.rows.add(new Object[]{String.valueOf(i), file.getPath(), 1000L * i, "Camera"});
        }
        // Registering under the media authority sends MediaStore queries to DeviceMedia.
        Robolectric.setupContentProvider(DeviceMedia.class, "media");
        // On Wi-Fi the picker returns without the mobile-data upload prompt.
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // TYPE_WIFI with subtype 0, marked available and connected.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    /**
     * Walks depth-first, so matches come in layout order, which the tests' indexes rely on; views
     * with the id that are not visible are skipped.
     */
    private static void collect(View view, int id, List<View> out) {
        if (view.getId() == id && view.getVisibility() == View.VISIBLE) {
            out.add(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), id, out);
            }
        }
    }

    @After
    public void tearDown() throws Exception {
        TestPrefs.forget();
        // Only the cloud test sets server, so only that test needs the provider, AppHost and the
        // server undone.
        if (server != null) {
            HttpEngine.getInstance().setParamsProvider(null);
            AppHost.reset();
            server.stop();
        }
    }

    @Test
    public void returnsThePickedImages() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ResourceSelectLauncher.startImageSelect(host, host.getWindow().getDecorView(), 7, 9);
        XLResourceSelectActivity picker = AppHost.next(host);
        List<View> checks = new ArrayList<>();
        collect(picker.getWindow().getDecorView(), R.id.iv_select, checks);
        // Newest first: img3, img2, img1.
        assertEquals(3, checks.size());
        // Indexes 0 and 2 are img3 and img1.
        checks.get(0).performClick();
        checks.get(2).performClick();

        // R.id.za confirms the choice, and idling lets the result be set before it is read.
        picker.findViewById(R.id.za).performClick();
        AppHost.idle();
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        ArrayList<String> picked = shadowOf(picker).getResultIntent().getStringArrayListExtra("PARAM_RE_SELECTED_LIST");
        // The expected list is img3 and then img1, which matches both the click order and the
        // newest-first display.
        assertEquals(List.of(paths.get(2), paths.get(0)), picked);
    }

    @Test
    public void aPhotoTakenWithTheCameraIsReturned() throws Exception {
        AppHost.forgetFileProviderRoots();
        Intent capture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        ResolveInfo cameraApp = new ResolveInfo();
        cameraApp.activityInfo = new ActivityInfo();
        cameraApp.activityInfo.packageName = "camera";
        cameraApp.activityInfo.name = "camera.Capture";
        // Registering a resolver for ACTION_IMAGE_CAPTURE gives the picker a camera app to launch.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(capture, cameraApp);
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ResourceSelectLauncher.startImageSelect(host, host.getWindow().getDecorView(), 7, 9);
        XLResourceSelectActivity picker = AppHost.next(host);
        RecyclerView list = picker.findViewById(R.id.rv_list_resource_select);
        List<View> tiles = new ArrayList<>();
        collect(list, R.id.iv_image, tiles);
        // The first tile is the camera.
        list.findContainingItemView(tiles.get(0)).performClick();

        // The capture intent that the picker started carries its output location in EXTRA_OUTPUT.
        Intent camera = shadowOf(picker).getNextStartedActivity();
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // Android 7 and later refuse a file URI handed to the camera.
        assertEquals("content", output.getScheme());
        // The test writes the photo bytes itself through the content resolver, as a camera app
        // would.
        try (OutputStream out = picker.getContentResolver().openOutputStream(output)) {
            out.write(new byte[]{7});
        }
        // RESULT_OK comes with no data, so the picker must read the file it asked for and not the
        // result intent.
        shadowOf(picker).receiveResult(camera, Activity.RESULT_OK, null);
        AppHost.idle();
        ArrayList<String> picked = shadowOf(picker).getResultIntent().getStringArrayListExtra("PARAM_RE_SELECTED_LIST");
        assertEquals(1, picked.size());
        // The returned path is a real file holding the single byte written above.
        assertArrayEquals(new byte[]{7}, Files.readAllBytes(new File(picked.get(0)).toPath()));
    }

    @Test
    public void cloudTabListsTheResourcesOfTheLessonPassedIn() throws Exception {
        // Only this test starts a server, and tearDown checks for that.
        server = new StubServer().start();
        AppHost.pointAt(server);
        String[] token = new String[1];
        // The login goes to the stub server. The success callback stores the token, and a failure
        // leaves it null, so the wait below does not end.
        ApiService.api.login("13800000001", "xl123456", 1, 1).execute(null, new HttpCallBack<RE_LoginBean>() {
            @Override
            public void onReqSuccess(RE_LoginBean result) {
                token[0] = result.getToken();
            }

            @Override
            public void onReqFailed(String message, String errorCode) {
            }
        });
        AppHost.waitUntil(() -> token[0] != null);
        // From here the provider adds a token parameter to requests; tearDown sets it back to
        // null.
        HttpEngine.getInstance().setParamsProvider(() -> List.of(new RequestParam("token", token[0])));

        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // THIRD_PARTY with lesson id l-m1-1 opens the picker on its cloud tab for that lesson.
        ResourceSelectBuilder.fromActivity(host).setResourceType(ResourceType.THIRD_PARTY)
                .setThirdLessonId("l-m1-1").launch(host.getWindow().getDecorView());
        XLResourceSelectActivity picker = AppHost.next(host);
        // The seed holds two cloud resources of lesson l-m1-1; the wait ends on their rows or on the empty tab.
        List<View> rows = new ArrayList<>();
        // rows is rebuilt on each poll so it holds only the latest scan. The wait also ends on the
        // empty-tab message, so an empty list fails the count check below instead of running out
        // the wait.
        AppHost.waitUntil(() -> {
            rows.clear();
            collect(picker.getWindow().getDecorView(), R.id.iv_select, rows);
            return !rows.isEmpty() || AppHost.texts(picker.getWindow().getDecorView()).contains("您还没有上传任何资源！");
        });
        assertEquals(2, rows.size());
    }
}
