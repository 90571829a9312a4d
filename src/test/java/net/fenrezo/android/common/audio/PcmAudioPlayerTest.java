/*
 * Generates a tone, encodes it to MP3 with Nativeapi, then plays it through PcmAudioPlayer while
 * counting the listener's callbacks. onStart must have fired by the time play returns. onError,
 * which marks the end of decoding, is awaited by idling the main looper for up to five seconds.
 */
package net.fenrezo.android.common.audio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.atomic.AtomicIntegerArray;

import net.fenrezo.Nativeapi;
import net.fenrezo.android.core.file.FileHelper;
import net.fenrezo.android.core.file.StorageLocation;
import net.fenrezo.android.core.ui.AppContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PcmAudioPlayerTest {

    @Test
    public void playsAnMp3EncodedByNativeapi() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppContext.init(app);
        // One second of a 440 Hz tone, 16 kHz mono 16-bit, encoded to the cache file that a URL
        // ending in tone.mp3 maps to.
        File pcm = new File(app.getCacheDir(), "tone.pcm");
        // 16000 samples at 2 bytes each gives 32000 bytes, one second at 16 kHz.
        byte[] bytes = new byte[16000 * 2];
        for (int i = 0; i < 16000; i++) {
            // An amplitude of 10000 stays inside the short range of ±32767; i/16000 is the time in
            // seconds.
            short s = (short) (10000 * Math.sin(2 * Math.PI * 440 * i / 16000.0));
            // Low byte first, so the samples are little-endian.
            bytes[2 * i] = (byte) s;
            bytes[2 * i + 1] = (byte) (s >> 8);
        }
        try (FileOutputStream out = new FileOutputStream(pcm)) {
            out.write(bytes);
        }
        String mp3 = FileHelper.getFilePath(StorageLocation.Cache, "tone.mp3");
        // The arguments give a 16000 Hz sample rate and 1 channel, matching the samples written
        // above.
        new Nativeapi().encodeToMp3(pcm.getPath(), mp3, 16000, 1);

        // Slot 0 counts onStart and slot 1 counts onError. The counters are atomic because
        // callbacks may come from the playing thread.
        final AtomicIntegerArray events = new AtomicIntegerArray(2);
        PcmAudioPlayer.PlayListener listener = new PcmAudioPlayer.PlayListener() {
            @Override
            public void onStart() {
                events.incrementAndGet(0);
            }

            @Override
            public void onError() {
                events.incrementAndGet(1);
            }
        };
        PcmAudioPlayer.getInstance().play(app, "cache/tone.mp3", 1f, listener);
        // Checked right after play, with no looper idling, so onStart must have run during the
        // call.
        assertEquals(1, events.get(0));
        // The playing thread decodes to the end of the file, which it reports through onError.
        long end = System.currentTimeMillis() + 5000;
        // Each round runs queued main-looper tasks and then sleeps 20 ms, for about 250 rounds at
        // most. The loop ends at the first onError or at the deadline.
        while (events.get(1) == 0 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // Exactly one error is expected, not just at least one.
        assertEquals(1, events.get(1));
    }
}
