/*
 * Covers the home and profile screens against a StubServer whose data the tests read and change
 * through server.data(). The tests cover switching the current book, the limited-module sync and
 * its re-login prompt, daily sign-in, the avatar, password change, missions and a unit summary.
 * This class clears the account singletons before starting the server and saves the login result
 * inside the callback. It sets no params provider, and tearDown only resets the engine and screens
 * and stops the server.
 */
package net.fenrezo.xuelec2.sys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonObject;

import java.io.File;
import java.io.FileOutputStream;

import net.fenrezo.android.common.login.AccountManager;
import net.fenrezo.android.common.login.LimitModuleSync;
import net.fenrezo.android.core.cache2.CacheUtils;
import net.fenrezo.android.core.file.StorageLocation;
import net.fenrezo.android.core.http.callback.HttpCallBack;
import net.fenrezo.xuelec2.AppHost;
import net.fenrezo.xuelec2.R;
import net.fenrezo.xuelec2.common.ApiService;
import net.fenrezo.xuelec2.sys.model.RE_LoginBean;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class HomeAndProfileTest {

    private StubServer server;

    @Before
    public void setUp() throws Exception {
        AppHost.restart();
        server = new StubServer().start();
        AppHost.pointAt(server);
        // Logged in as LoginActivity does it: the login call, then the saved result.
        final boolean[] done = {false};
        ApiService.api.login("13800000001", "xl123456", 1, 1).execute(null, new HttpCallBack<RE_LoginBean>() {
            @Override
            public void onReqSuccess(RE_LoginBean result) {
                // Saving inside the callback means the account is stored by the time done turns
                // true.
                AccountManager.getInstance().saveLoginResult(result, "13800000001", "xl123456");
                done[0] = true;
            }

            @Override
            public void onReqFailed(String message, String code) {
                throw new AssertionError(message);
            }
        });
        // Fails with "timed out" after 10 s if the login never succeeds.
        AppHost.waitUntil(() -> done[0]);
    }

    @After
    public void tearDown() {
        AppHost.reset();
        server.stop();
    }

    /**
     * Depth-first search, including the root, for the first TextView whose text equals the string
     * exactly. Hidden views are searched too, and null comes back when nothing matches.
     */
    private static View withText(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = withText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private JsonObject user() {
        // The first seed user in the server's data. Tests edit it before a screen loads and read
        // it afterwards, expecting the same object the server uses.
        return server.data().getAsJsonArray("users").get(0).getAsJsonObject();
    }

    @Test
    public void homeListsSubjectsAndBooksAndKeepsTheSwitchedBook() throws Exception {
        MainActivity main = AppHost.start(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        View root = main.getWindow().getDecorView();
        // The home list loads asynchronously, and one seed book title shows that it has arrived.
        AppHost.waitUntil(() -> AppHost.texts(root).contains("数学 七年级上册"));
        assertTrue(AppHost.texts(root).contains("英语 七年级上册"));

        // The first row's "change book" opens the picker; the second book is picked and confirmed.
        root.findViewById(R.id.mn).performClick();
        // Waits both for a dialog and for the second book to be listed in it, since the picker's
        // contents may arrive after it opens.
        AppHost.waitUntil(() -> ShadowDialog.getLatestDialog() != null
                && withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "数学 七年级下册") != null);
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        ((View) withText(dialog, "数学 七年级下册").getParent()).performClick();
        // a12 confirms the row clicked just before; home must then show the picked book.
        dialog.findViewById(R.id.a12).performClick();
        AppHost.waitUntil(() -> AppHost.texts(root).contains("数学 七年级下册"));
        // Checks on the server side that the switch was sent, not only shown: the current book
        // under subject key "1" is now b-math-7b.
        assertEquals("b-math-7b", user().getAsJsonObject("currentBooks").get("1").getAsString());
    }

    @Test
    public void homeRefreshesTheLimitedModulesAndAChangeAsksToLogInAgain() throws Exception {
        // LimitModuleSync is a singleton that lasts across tests, so it is stopped before the
        // server's module list is changed and the screen starts.
        LimitModuleSync.getInstance().stop();
        user().getAsJsonArray("limitModules").add("400010");
        AppHost.start(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        // First the module must become limited locally.
        AppHost.waitUntil(() -> LimitModuleSync.getInstance().isModuleLimited("400010"));
        // The changed limits must then bring up the login-expired dialog, matched exactly,
        // trailing newlines included.
        AppHost.waitUntil(() -> ShadowDialog.getLatestDialog() != null && withText(
                ShadowDialog.getLatestDialog().getWindow().getDecorView(), "您的登录信息已过期，请重新登录。\n\n\n") != null);
    }

    @Test
    public void homeRefreshesTheLimitedModulesAfterARebootToo() throws Exception {
        LimitModuleSync.getInstance().stop();
        // The last sync time was saved before a reboot, so it lies ahead of the new uptime.
        CacheUtils.saveSerializable(StorageLocation.Private, "PARAM_LAST_LIMIT_TIME", SystemClock.elapsedRealtime() + 3600000L);
        // The limited module is added after the future time is saved, so it shows up only if the
        // sync still refreshes.
        user().getAsJsonArray("limitModules").add("400010");
        AppHost.start(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        // Passes only if the sync refreshes even though the saved sync time is later than the
        // current elapsedRealtime.
        AppHost.waitUntil(() -> LimitModuleSync.getInstance().isModuleLimited("400010"));
    }

    @Test
    public void profileSignsInOnceADayAndTheBalanceGrows() throws Exception {
        MainMyActivity my = AppHost.start(new Intent(RuntimeEnvironment.getApplication(), MainMyActivity.class));
        TextView sign = my.findViewById(R.id.a4v);
        // Waits until the sign button can be tapped before clicking it.
        AppHost.waitUntil(sign::isEnabled);
        sign.performClick();
        AppHost.waitUntil(() -> !sign.isEnabled());
        assertEquals("已签到", sign.getText().toString());
        // After one sign-in, the server's stored balance is expected to be 25.
        assertEquals(25, user().get("balanceAmount").getAsInt());
    }

    @Test
    public void profileOpenedAgainShowsTheAvatar() throws Exception {
        // An 8×8 blue PNG is written to the cache dir, and the profile's userhead points at its
        // absolute path, so the avatar loads from a local file.
        Bitmap head = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        head.eraseColor(Color.BLUE);
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "head.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            head.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        user().getAsJsonObject("profile").addProperty("userhead", file.getAbsolutePath());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainMyActivity.class);
        // Built directly rather than through AppHost.start, so reset does not know it; it is taken
        // through pause, stop and destroy by hand.
        ActivityController<MainMyActivity> first = Robolectric.buildActivity(MainMyActivity.class, intent).setup();
        ImageView firstAvatar = first.get().findViewById(R.id.lx);
        AppHost.waitUntil(() -> firstAvatar.getDrawable() != null);
        first.pause().stop().destroy();

        // The second open uses the same intent and must show the avatar again once its load
        // completes.
        MainMyActivity again = AppHost.start(intent);
        ImageView avatar = again.findViewById(R.id.lx);
        AppHost.waitUntil(() -> avatar.getDrawable() != null);
    }

    @Test
    public void changedPasswordMakesTheOldOneFail() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PersonSetActivity.class);
        PersonSetActivity set = AppHost.start(intent);
        ((EditText) set.findViewById(R.id.gt)).setText("new-pass-1");
        ((EditText) set.findViewById(R.id.gs)).setText("new-pass-1");
        // Both fields hold the same value before the submit at a1a.
        set.findViewById(R.id.a1a).performClick();
        // The new password is applied on the server before the old one is tried.
        AppHost.waitUntil(() -> "new-pass-1".equals(user().get("password").getAsString()));
        final String[] failure = {null};
        // failure stays null until a callback runs; success sets it to an empty string, so the
        // assert below reports an unexpected success as a mismatch.
        ApiService.api.login("13800000001", "xl123456", 1, 1).execute(null, new HttpCallBack<RE_LoginBean>() {
            @Override
            public void onReqSuccess(RE_LoginBean result) {
                failure[0] = "";
            }

            @Override
            public void onReqFailed(String message, String code) {
                failure[0] = message;
            }
        });
        AppHost.waitUntil(() -> failure[0] != null);
        assertEquals("手机号或密码错误", failure[0]);
    }

    @Test
    public void missionListAndABooksUnitsOpen() throws Exception {
        MyMissionActivity missions = AppHost.start(new Intent(RuntimeEnvironment.getApplication(), MyMissionActivity.class));
        // The mission list loads asynchronously; one seed mission text shows that it has arrived.
        AppHost.waitUntil(() -> AppHost.texts(missions.getWindow().getDecorView()).contains("有理数 做到B级"));
        openUnits();
    }

    /**
     * Opens the unit list for book b-math-7a and waits for a known unit title, so callers get a
     * loaded screen.
     */
    private PracticeLessonActivity openUnits() throws Exception {
        Intent units = new Intent(RuntimeEnvironment.getApplication(), PracticeLessonActivity.class);
        PracticeLessonActivity lessons = AppHost.start(units.putExtra(PracticeLessonActivity.EXTRA_BOOK_ID, "b-math-7a"));
        AppHost.waitUntil(() -> AppHost.texts(lessons.getWindow().getDecorView()).contains("整式的加减"));
        return lessons;
    }

    @Test
    public void unitSummaryKnowledgeTabSurvivesATapOnTheClassSelector() throws Exception {
        PracticeLessonActivity lessons = openUnits();
        lessons.findViewById(R.id.a2x).performClick();
        // AppHost.next does not wait, so the tap on a2x must queue the summary start at once.
        ChallengeSummaryActivity summary = AppHost.next(lessons);
        View root = summary.getWindow().getDecorView();
        // The tab is chosen by its title within a94 and needs no id.
        withText(root.findViewById(R.id.a94), "易错知识点").performClick();
        AppHost.waitUntil(() -> AppHost.texts(root).contains("相反数"));

        // After a tap on f8 and the queued work, the screen must still be open and the tab's
        // content still shown.
        root.findViewById(R.id.f8).performClick();
        AppHost.idle();
        assertFalse(summary.isFinishing());
        assertTrue(AppHost.texts(root).contains("相反数"));
    }
}
