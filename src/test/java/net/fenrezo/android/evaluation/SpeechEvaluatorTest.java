/*
 * Feeds synthetic 16 kHz PCM into Robolectric's shadowed AudioRecord and checks that
 * SpeechEvaluator scores an English sentence from it. speech builds the samples, and evaluate
 * installs them as the audio source, starts the evaluation, waits until the whole buffer has been
 * read, stops the evaluator and waits for a score. The listener writes into one-element array
 * fields that the callbacks and the test thread share. tearDown clears the audio source so the
 * next test starts without one.
 */
package net.fenrezo.android.evaluation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.os.Looper;

import java.io.File;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioRecord;

@RunWith(RobolectricTestRunner.class)
public class SpeechEvaluatorTest {

    /**
     * One-element arrays let the anonymous listener store results that the test reads; scored
     * stays null until onScore runs, and evaluate waits on that.
     */
    private final JSONObject[] scored = new JSONObject[1];
    private final int[] overall = new int[1];
    /**
     * Set by onStart; evaluate keeps calling evaluateEnglish until this is true.
     */
    private final boolean[] started = new boolean[1];

    @After
    public void tearDown() {
        ShadowAudioRecord.clearSource();
    }

    /**
     * 16 kHz samples: quiet noise, one voiced burst of ms per entry of bursts with 120 ms gaps,
     * quiet noise.
     */
    private static byte[] speech(int... bursts) {
        // A fixed seed makes the noise, and so the whole recording, identical on every run.
        Random noise = new Random(1);
        // Sizes are counted in samples, 16 per millisecond at 16 kHz, with 300 ms of lead and 300
        // ms of tail. For five bursts of 250 ms the total is 4800 + 5 * 16 * 370 + 4800 = 39200
        // samples, or 78400 bytes.
        int total = 16 * 300;
        for (int b : bursts) {
            total += 16 * (b + 120);
        }
        total += 16 * 300;
        // Two bytes per 16-bit sample.
        byte[] pcm = new byte[total * 2];
        // at is the sample index where the next burst starts, first placed just after the 300 ms
        // lead.
        int at = 16 * 300;
        for (int b : bursts) {
            for (int i = 0; i < 16 * b; i++) {
                // Each voiced burst is a 180 Hz sine with a peak of 8000.
                short s = (short) (8000 * Math.sin(2 * Math.PI * 180 * i / 16000.0));
                // Little-endian order: the low byte first, then the high byte.
                pcm[2 * (at + i)] = (byte) s;
                pcm[2 * (at + i) + 1] = (byte) (s >> 8);
            }
            // Moves past the burst and its 120 ms gap, leaving the gap at zero for the noise pass.
            at += 16 * (b + 120);
        }
        for (int i = 0; i < total; i++) {
            // Only samples that are still zero get noise, which fills the lead, the gaps and the
            // tail. A sine sample that is exactly zero, such as i = 0, also gets noise, and that
            // changes it by at most 50.
            if (pcm[2 * i] == 0 && pcm[2 * i + 1] == 0) {
                // nextInt(101) - 50 gives a value from -50 to 50, far below the bursts' peak of
                // 8000.
                short s = (short) (noise.nextInt(101) - 50);
                pcm[2 * i] = (byte) s;
                pcm[2 * i + 1] = (byte) (s >> 8);
            }
        }
        return pcm;
    }

    private JSONObject evaluate(String sentence, final byte[] pcm) throws Exception {
        final int[] pos = new int[1];
        // The source hands out pcm in order from pos and returns 0 once the bytes run out. pos is
        // read and written under its own lock because the reads and the wait loop below may run on
        // different threads.
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
                synchronized (pos) {
                    // n is clamped to the bytes left, so a read past the end returns 0 instead of
                    // copying beyond pcm.
                    int n = Math.min(size, pcm.length - pos[0]);
                    System.arraycopy(pcm, pos[0], data, offset, n);
                    pos[0] += n;
                    return n;
                }
            }
        });
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // RECORD_AUDIO is granted so that the evaluator is allowed to record.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        SpeechEvaluator evaluator = new SpeechEvaluator(activity, new EvalListener() {
            @Override
            public void onStart() {
                started[0] = true;
            }

            @Override
            public void onScore(int score, JSONObject result) {
                overall[0] = score;
                scored[0] = result;
            }

            @Override
            public void onError() {
            }

            @Override
            public void onPartialResult(JSONObject result) {
            }
        });
        // initEngine must return true before any evaluation is requested; the loop below copes
        // with the engine not being ready yet.
        assertTrue(evaluator.initEngine());
        long end = System.currentTimeMillis() + 10000;
        long nextTry = 0;
        while (System.currentTimeMillis() < end) {
            // The engine is built on its own thread; a start before it is ready is refused, so
            // the evaluation is asked for again until the recording starts.
            if (!started[0] && System.currentTimeMillis() > nextTry) {
                evaluator.evaluateEnglish(sentence);
                // Retries are spaced 500 ms apart.
                nextTry = System.currentTimeMillis() + 500;
            }
            // Idling the main looper runs listener callbacks such as onStart that were posted
            // there.
            shadowOf(Looper.getMainLooper()).idle();
            synchronized (pos) {
                // The wait ends once recording has started and every byte of pcm has been handed
                // out.
                if (started[0] && pos[0] == pcm.length) {
                    break;
                }
            }
            Thread.sleep(20);
        }
        // Leaves a short gap after the last read before stop is called.
        Thread.sleep(100);
        evaluator.stop();
        // Waits for onScore after stop, against the same 10-second deadline.
        while (scored[0] == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertNotNull("no score", scored[0]);
        // getSessionId is used as a file path. The file must be longer than 44 bytes plus half the
        // PCM length, which for the five-burst input means more than 39244 bytes.
        assertTrue(new File(evaluator.getSessionId()).length() > 44 + pcm.length / 2);
        return scored[0];
    }

    @Test
    public void scoresAnEnglishSentenceFromTheRecording() throws Exception {
        // "today" has two syllables: five bursts of 250 ms read the whole sentence.
        JSONObject result = evaluate("How are you today?", speech(250, 250, 250, 250, 250));
        // The four entries are the sentence's words, How, are, you and today, with today last.
        JSONArray details = result.getJSONArray("details");
        assertEquals(4, details.length());
        assertEquals("today", details.getJSONObject(3).getString("char"));
        assertEquals(100, result.getInt("integrity"));
        // The score passed to onScore must equal the result's overall field, and the next
        // assertion requires it to be above 60.
        assertEquals(result.getInt("overall"), overall[0]);
        assertTrue(overall[0] > 60);
        assertNotNull(result.getJSONObject("fluency"));
    }
}
