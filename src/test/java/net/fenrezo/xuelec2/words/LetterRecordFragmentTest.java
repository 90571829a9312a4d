/*
 * Plays synthesized speech into the letter-reading page and checks the score it keeps. speak
 * builds 16 kHz, 16-bit little-endian PCM and installs it as Robolectric's AudioRecord source,
 * which the recorder then reads in order until it runs out. touch sends a raw touch to a view.
 * Both helpers are static and are reused by ParagraphSpeakActivityTest. The test holds the record
 * button for longer than the synthesized audio lasts, releases it, and compares the page's
 * best-score text with the score the server stored.
 */
package net.fenrezo.xuelec2.words;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import java.util.Collections;

import net.fenrezo.xuelec2.AppHost;
import net.fenrezo.xuelec2.R;
import net.fenrezo.xuelec2.words.activity.SmartSentenceLetterActivity;
import net.fenrezo.xuelec2.words.model.LetterBean;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;

/** A letter is read aloud (hold the button), scored by the speech engine and its best kept. */
@RunWith(RobolectricTestRunner.class)
public class LetterRecordFragmentTest {

    private WordsHost host;

    @Before
    public void setUp() throws Exception {
        host = new WordsHost();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
    }

    @After
    public void tearDown() {
        ShadowAudioRecord.clearSource();
        host.stop();
    }

    /** 16 kHz: one voiced burst of ms per entry, 120 ms apart, in quiet noise. */
    static void speak(int... bursts) {
        java.util.Random noise = new java.util.Random(1);
        // Bytes are 2 per sample times 16 samples per ms times (600 ms of padding, a 120 ms gap
        // per burst and the bursts). For speak(350) that is 2*16*(600+120+350) = 34240 bytes, or
        // 1070 ms.
        final byte[] pcm = new byte[2 * 16 * (600 + 120 * bursts.length + java.util.Arrays.stream(bursts).sum())];
        // Speech starts after 300 ms, at sample 4800; since each burst also adds a 120 ms gap, 300
        // ms remain after the last burst.
        int at = 16 * 300;
        for (int b : bursts) {
            for (int i = 0; i < 16 * b; i++) {
                // A 180 Hz sine at amplitude 8000 is written low byte first, as little-endian PCM
                // needs.
                short s = (short) (8000 * Math.sin(2 * Math.PI * 180 * i / 16000.0));
                pcm[2 * (at + i)] = (byte) s;
                pcm[2 * (at + i) + 1] = (byte) (s >> 8);
            }
            at += 16 * (b + 120);
        }
        for (int i = 0; i < pcm.length / 2; i++) {
            // Every sample still zero, that is the gaps and the sine's exact zero crossings such
            // as i = 0, gets noise in -50..50. The generator is seeded with 1, so the audio is the
            // same on every run.
            if (pcm[2 * i] == 0 && pcm[2 * i + 1] == 0) {
                short s = (short) (noise.nextInt(101) - 50);
                pcm[2 * i] = (byte) s;
                pcm[2 * i + 1] = (byte) (s >> 8);
            }
        }
        // The read position sits in a one-element array so the anonymous source can advance it;
        // reads are serialized on that array, and once pcm is used up each read returns 0.
        final int[] pos = new int[1];
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
                synchronized (pos) {
                    int n = Math.min(size, pcm.length - pos[0]);
                    System.arraycopy(pcm, pos[0], data, offset, n);
                    pos[0] += n;
                    return n;
                }
            }
        });
    }

    static void touch(View v, int action) {
        long t = SystemClock.uptimeMillis();
        // The event at (1,1) goes straight to v, not through the window, so only v's own touch
        // handling sees it.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, 1, 1, 0));
    }

    @Test
    public void letterIsReadAndScored() throws Exception {
        LetterBean b = new LetterBean();
        b.lowerCase = "b";
        b.upperCase = "B";
        // The letter's audio is fetched from the test server, so the page needs no outside
        // network.
        b.audioKey = host.server.baseUrl() + "audio/letter/b.mp3";
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        SmartSentenceLetterActivity.start(home, 1, Collections.singletonList(b));
        SmartSentenceLetterActivity letters = AppHost.next(home);
        speak(350);
        View record = letters.findViewById(R.id.nq);
        View recordIcon = letters.findViewById(R.id.nr);
        // The engine is built on its own thread when the page opens.
        Thread.sleep(1500);
        AppHost.idle();
        touch(record, MotionEvent.ACTION_DOWN);
        AppHost.waitUntil(() -> recordIcon.getVisibility() == View.VISIBLE);
        // Holding for 1200 ms covers the 1070 ms that speak(350) produces.
        Thread.sleep(1200);
        touch(record, MotionEvent.ACTION_UP);
        TextView best = letters.findViewById(R.id.a6g);
        // The best-score label counts as final only when it ends in "分" and no longer contains
        // "获取"; its score must then match both the a6k label and the server's stored score for
        // "b".
        AppHost.waitUntil(() -> best.getText().toString().endsWith("分") && !best.getText().toString().contains("获取"));
        String score = ((TextView) letters.findViewById(R.id.a6k)).getText().toString();
        assertEquals("历史最高分：" + score + "分", best.getText().toString());
        assertEquals(Integer.parseInt(score), host.user().getAsJsonObject("letterScores").get("b").getAsInt());
    }
}
