package net.fenrezo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NativeapiTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void encodesPcmToMp3ThatDecodesBack() throws Exception {
        // One second of a 440 Hz tone, 16 kHz mono 16-bit.
        File pcm = folder.newFile("tone.pcm");
        byte[] bytes = new byte[16000 * 2];
        for (int i = 0; i < 16000; i++) {
            short s = (short) (10000 * Math.sin(2 * Math.PI * 440 * i / 16000.0));
            bytes[2 * i] = (byte) s;
            bytes[2 * i + 1] = (byte) (s >> 8);
        }
        try (FileOutputStream out = new FileOutputStream(pcm)) {
            out.write(bytes);
        }
        File mp3 = new File(folder.getRoot(), "tone.mp3");
        Nativeapi api = new Nativeapi();
        final int[] progress = {-1};
        api.setListener(new Nativeapi.ProgressListener() {
            @Override
            public void onProgress(int p) {
                progress[0] = p;
            }
        });
        api.encodeToMp3(pcm.getPath(), mp3.getPath(), 16000, 1);
        assertEquals(100, progress[0]);
        assertTrue(mp3.length() > 0 && mp3.length() < bytes.length / 4);

        // The calls PcmAudioPlayer makes: open, sample rate, then blocks until one returns 0.
        assertEquals(0, api.initAudioPlayer(mp3.getPath(), 0));
        assertEquals(16000, api.getAudioSamplerate());
        short[] buffer = new short[1024];
        int total = 0;
        int crossings = 0;
        short last = 0;
        int n;
        while ((n = api.getAudioBuf(buffer, buffer.length)) > 0) {
            for (int i = 0; i < n; i++) {
                // A crossing counts from one side of +-1000 to the other.
                if (Math.abs(buffer[i]) > 1000 && (last < 0) != (buffer[i] < 0)) {
                    crossings++;
                    last = buffer[i];
                }
            }
            total += n;
        }
        api.closeAduioFile();
        // The decoder adds its delay and pads the last frame.
        assertTrue("samples " + total, total >= 16000 && total < 16000 + 3 * 1152);
        assertTrue("crossings " + crossings, Math.abs(crossings - 880) < 40);
        assertEquals(-1, api.initAudioPlayer(new File(folder.getRoot(), "none.mp3").getPath(), 0));
    }
}
