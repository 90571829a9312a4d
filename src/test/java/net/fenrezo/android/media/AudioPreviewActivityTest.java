/*
 * Drives AudioPreviewActivity from launch to background playback. The title shows the file name,
 * the play button starts MediaPlayerManager, and the title-bar image button finishes the screen
 * and starts AudioBackgroundService, which must then post a foreground notification. setUp
 * registers a 3000 ms media entry for the URL so that Robolectric's shadow MediaPlayer can prepare
 * it. tearDown clears cached preferences for the next test.
 */
package net.fenrezo.android.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.content.Intent;
import android.widget.TextView;

import net.fenrezo.android.common.audio.MediaPlayerManager;
import net.fenrezo.android.core.ui.AppContext;
import net.fenrezo.android.media.audio.AudioPreviewActivity;
import net.fenrezo.android.media.audio.background.AudioBackgroundService;
import net.fenrezo.xuelec2.AppHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** An audio file plays in the preview screen and moves to the background service. */
@RunWith(RobolectricTestRunner.class)
public class AudioPreviewActivityTest {

    /**
     * The same string is registered with ShadowMediaPlayer and passed to the screen, so the two
     * must match.
     */
    private static final String URL = "https://res.edu-platform.example/files/unit1.mp3";

    @Before
    public void setUp() {
        AppContext.init(RuntimeEnvironment.getApplication());
        // MediaInfo(3000, 0) gives a duration of 3000 ms and a preparation delay of 0 ms.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(URL), new ShadowMediaPlayer.MediaInfo(3000, 0));
    }

    @After
    public void tearDown() throws Exception {
        TestPrefs.forget();
    }

    @Test
    public void playsThenMovesToTheBackground() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        AudioPreviewActivity.start(host, "unit1.mp3", URL);
        // AppHost.next returns the activity that was launched from host.
        AudioPreviewActivity preview = AppHost.next(host);
        // The title is the prefix 试听 followed by the file name without its .mp3 extension:
        // unit1.mp3 becomes 试听 unit1.
        assertEquals("试听 unit1", ((TextView) preview.findViewById(R.id.title_text)).getText().toString());

        preview.findViewById(R.id.btn).performClick();
        // Idling runs queued work before isPlaying is checked.
        AppHost.idle();
        assertTrue(MediaPlayerManager.getInstance().isPlaying());

        preview.findViewById(R.id.title_right_image).performClick();
        assertTrue(preview.isFinishing());
        // The service is only recorded as a started intent, so the test builds the service itself
        // from that intent below.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(AudioBackgroundService.class.getName(), intent.getComponent().getClassName());

        // startCommand(0, 1) passes no flags and a start id of 1.
        AudioBackgroundService service = Robolectric.buildService(AudioBackgroundService.class, intent).create().startCommand(0, 1).get();
        Notification notification = shadowOf(service).getLastForegroundNotification();
        assertNotNull(notification);
    }
}
