/*
 * Drives RecordAudioActivity through a record, stop and upload cycle and checks the result it
 * returns, then checks the warning shown near the time limit. setUp initialises AppContext and
 * AppSharedPreferences and grants the recording and storage permissions before any screen starts.
 * tearDown clears cached preferences. The result intent carries the duration and the path of the
 * saved file, whose first bytes must form an MP3 frame sync.
 */
package net.fenrezo.android.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;

import java.io.File;
import java.nio.file.Files;

import net.fenrezo.android.common.config2.AppSharedPreferences;
import net.fenrezo.android.core.ui.AppContext;
import net.fenrezo.android.media.audio.RecordAudioActivity;
import net.fenrezo.xuelec2.AppHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** A recording made on the record screen is saved as MP3 and returned. */
@RunWith(RobolectricTestRunner.class)
public class RecordAudioActivityTest {

    @Before
    public void setUp() {
        AppContext.init(RuntimeEnvironment.getApplication());
        AppSharedPreferences.init(RuntimeEnvironment.getApplication());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @After
    public void tearDown() throws Exception {
        TestPrefs.forget();
    }

    @Test
    public void recordingIsSavedAsMp3AndReturned() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        RecordAudioActivity.startForActivity(host, RecordAudioActivity.REQUEST_CODE, false);
        RecordAudioActivity screen = AppHost.next(host);

        // The first click starts recording, and idling runs the work queued on the main looper.
        screen.findViewById(R.id.btn).performClick();
        AppHost.idle();
        // Sleeping 1200 ms of real time lets the recording pass the 1000 that the returned
        // duration must reach.
        Thread.sleep(1200);
        // The second click stops recording, and upload then sets the result.
        screen.findViewById(R.id.btn).performClick();
        AppHost.idle();
        screen.findViewById(R.id.upload).performClick();

        assertEquals(Activity.RESULT_FIRST_USER, shadowOf(screen).getResultCode());
        Intent result = shadowOf(screen).getResultIntent();
        assertTrue(result.getLongExtra(RecordAudioActivity.TIME_EXTRA, 0) >= 1000);
        File mp3 = new File(result.getStringExtra(RecordAudioActivity.PATH_EXTRA));
        byte[] bytes = Files.readAllBytes(mp3.toPath());
        assertTrue(mp3.getName().endsWith(".mp3"));
        // An MP3 frame starts with 11 set sync bits.
        assertEquals(0xFF, bytes[0] & 0xFF);
        // The 0xE0 mask keeps the top three bits of the second byte, which together with 0xFF in
        // the first byte make the 11 sync bits.
        assertEquals(0xE0, bytes[1] & 0xE0);
    }

    @Test
    public void warnsTenSecondsBeforeTheMaximumTime() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // The last argument, 12, is the maximum time in seconds.
        RecordAudioActivity.startWithMaxTime(host, RecordAudioActivity.REQUEST_CODE, false, 12);
        RecordAudioActivity screen = AppHost.next(host);
        // 2 s recorded of at most 12 s.
        screen.onDurationChanged(2000);
        // 12 s minus the 2 s recorded leaves 10 s, which the toast text states.
        assertEquals("还可以再说10秒", ShadowToast.getTextOfLatestToast());
    }
}
