// Stand-in for the speech-scoring SDK's native engine SSound, which no registry serves.
package com.tt;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the speech-scoring SDK's native engine SSound (not served by any registry). It runs
 * on this machine with no server: the samples fed in (16 kHz mono 16-bit PCM) are cut into 20 ms
 * frames, voiced frames are told from silence by their energy against the noise floor, the voiced
 * span is laid over the words of the reference text by their syllables, and the result JSON
 * (overall, pron, integrity, fluency, details) is computed from how much of each word's share is
 * voiced, how clear the voice stands above the noise, the speaking rate and the pauses.
 */
public class SSound {
    public static final int SSOUND_MESSAGE_TYPE_JSON = 1;

    private static final int SAMPLE_RATE = 16000;
    private static final int FRAME = SAMPLE_RATE / 50;
    /**
     * Seconds one syllable takes at an even reading pace.
     */
    private static final double SYLLABLE_SECONDS = 0.25;
    /**
     * Silent frames (20 ms each) that make a pause.
     */
    private static final int PAUSE_FRAMES = 15;
    /**
     * Realtime results of a feedback session are sent once per this many bytes of audio.
     */
    private static final int PARTIAL_BYTES = SAMPLE_RATE * 2;

    private static final Map<Long, Session> SESSIONS = new ConcurrentHashMap<>();
    private static final AtomicLong NEXT_HANDLE = new AtomicLong(1);

    public interface ssound_callback {
        int run(byte[] id, int type, byte[] data, int size);
    }

    private static class Session {
        String coreType;
        String refText;
        List<String> words;
        boolean feedback;
        byte[] tokenId;
        ssound_callback callback;
        ByteArrayOutputStream pcm;
        int nextPartial;
    }

    public static long ssound_new(String cfg, Context context) {
        try {
            new JSONObject(cfg);
        } catch (JSONException | NullPointerException e) {
            return 0;
        }
        long handle = NEXT_HANDLE.getAndIncrement();
        SESSIONS.put(handle, new Session());
        return handle;
    }

    public static int ssound_start(long handle, String cfg, byte[] id, ssound_callback callback, Context context) {
        Session session = SESSIONS.get(handle);
        if (session == null) {
            return -1;
        }
        try {
            JSONObject request = new JSONObject(cfg).getJSONObject("request");
            session.coreType = request.optString("coreType");
            session.feedback = request.optInt("feedback") == 1;
            session.refText = request.optString("refText");
            session.words = new ArrayList<>();
            if (session.coreType.startsWith("cn.")) {
                // Chinese is scored per character, from refText or from the list of {"text": ..}.
                StringBuilder text = new StringBuilder(session.refText);
                for (java.util.Iterator<String> keys = request.keys(); keys.hasNext(); ) {
                    JSONArray list = request.optJSONArray(keys.next());
                    for (int i = 0; list != null && i < list.length(); i++) {
                        JSONObject item = list.optJSONObject(i);
                        if (item != null) {
                            text.append(item.optString("text"));
                        }
                    }
                }
                session.refText = text.toString();
                for (int i = 0; i < session.refText.length(); i++) {
                    char c = session.refText.charAt(i);
                    if (Character.isLetterOrDigit(c)) {
                        session.words.add(String.valueOf(c));
                    }
                }
            } else {
                for (String token : session.refText.split("\\s+")) {
                    String word = token.replaceAll("^[^\\p{L}\\p{N}']+|[^\\p{L}\\p{N}']+$", "");
                    if (!word.isEmpty()) {
                        session.words.add(word);
                    }
                }
            }
        } catch (JSONException e) {
            return -1;
        }
        if (session.words.isEmpty()) {
            return -1;
        }
        String token = UUID.randomUUID().toString().replace("-", "");
        session.tokenId = token.getBytes();
        System.arraycopy(session.tokenId, 0, id, 0, Math.min(id.length, session.tokenId.length));
        session.callback = callback;
        session.pcm = new ByteArrayOutputStream();
        session.nextPartial = PARTIAL_BYTES;
        return 0;
    }

    public static int ssound_feed(long handle, byte[] data, int size) {
        Session session = SESSIONS.get(handle);
        if (session == null || session.pcm == null || size < 0) {
            return -1;
        }
        session.pcm.write(data, 0, size);
        if (session.feedback && session.pcm.size() >= session.nextPartial) {
            session.nextPartial += PARTIAL_BYTES;
            try {
                send(session, partial(session, samples(session.pcm.toByteArray())));
            } catch (JSONException e) {
                return -1;
            }
        }
        return 0;
    }

    public static int ssound_stop(long handle) {
        Session session = SESSIONS.get(handle);
        if (session == null || session.pcm == null) {
            return -1;
        }
        try {
            JSONObject answer = new JSONObject();
            answer.put("tokenId", new String(session.tokenId));
            answer.put("recordId", new String(session.tokenId));
            answer.put("refText", session.refText);
            answer.put("eof", 1);
            answer.put("result", score(session, samples(session.pcm.toByteArray())));
            session.pcm = null;
            send(session, answer);
            return 0;
        } catch (JSONException e) {
            return -1;
        }
    }

    public static int ssound_cancel(long handle) {
        Session session = SESSIONS.get(handle);
        if (session == null) {
            return -1;
        }
        session.pcm = null;
        return 0;
    }

    public static int ssound_delete(long handle) {
        return SESSIONS.remove(handle) == null ? -1 : 0;
    }

    public static int ssound_log(long handle, String message) {
        android.util.Log.i("SSound", handle + ": " + message);
        return 0;
    }

    private static void send(Session session, JSONObject json) {
        byte[] bytes = json.toString().getBytes();
        session.callback.run(session.tokenId, SSOUND_MESSAGE_TYPE_JSON, bytes, bytes.length);
    }

    private static short[] samples(byte[] pcm) {
        short[] out = new short[pcm.length / 2];
        for (int i = 0; i < out.length; i++) {
            out[i] = (short) ((pcm[2 * i] & 0xff) | (pcm[2 * i + 1] << 8));
        }
        return out;
    }

    /**
     * What the frames of one recording say: which are voiced, the voiced span, clarity and pauses.
     */
    private static class Analysis {
        boolean[] voiced;
        int first = -1;
        int last = -1;
        int voicedCount;
        /**
         * 0..1: how far the voice stands above the noise floor (6 dB gives 0, 30 dB and more 1).
         */
        double clarity;

        Analysis(short[] samples) {
            int frames = samples.length / FRAME;
            double[] rms = new double[frames];
            for (int f = 0; f < frames; f++) {
                double sum = 0;
                for (int i = f * FRAME; i < (f + 1) * FRAME; i++) {
                    sum += (double) samples[i] * samples[i];
                }
                rms[f] = Math.sqrt(sum / FRAME);
            }
            double[] sorted = rms.clone();
            java.util.Arrays.sort(sorted);
            double noise = frames == 0 ? 0 : Math.max(sorted[frames / 10], 30);
            double threshold = Math.max(noise * 3, 300);
            voiced = new boolean[frames];
            double voicedSum = 0;
            for (int f = 0; f < frames; f++) {
                if (rms[f] > threshold) {
                    voiced[f] = true;
                    voicedCount++;
                    voicedSum += rms[f];
                    if (first < 0) {
                        first = f;
                    }
                    last = f;
                }
            }
            if (voicedCount > 0) {
                double snr = 20 * Math.log10(voicedSum / voicedCount / noise);
                clarity = Math.max(0, Math.min(1, (snr - 6) / 24));
            }
        }

        int pausesIn(int from, int to) {
            int pauses = 0;
            int run = 0;
            for (int f = from; f <= to; f++) {
                if (voiced[f]) {
                    run = 0;
                } else if (++run == PAUSE_FRAMES) {
                    pauses++;
                }
            }
            return pauses;
        }
    }

    static int syllables(String word) {
        if (!word.matches(".*[A-Za-z].*")) {
            return 1;
        }
        String w = word.toLowerCase().replaceAll("[^a-z]", "");
        int count = 0;
        boolean vowel = false;
        for (int i = 0; i < w.length(); i++) {
            boolean v = "aeiouy".indexOf(w.charAt(i)) >= 0;
            if (v && !vowel) {
                count++;
            }
            vowel = v;
        }
        if (w.endsWith("e") && !w.endsWith("le") && count > 1) {
            count--;
        }
        return Math.max(1, count);
    }

    /**
     * Scores each word: the voiced span is shared out by syllables over as many words as the
     * voiced time can hold; the rest count as omitted (dp_type 2, score 0).
     */
    private static JSONArray wordDetails(List<String> words, Analysis a, int[] spokenOut) throws JSONException {
        JSONArray details = new JSONArray();
        int total = 0;
        for (String w : words) {
            total += syllables(w);
        }
        double voicedSeconds = a.voicedCount * (double) FRAME / SAMPLE_RATE;
        // Each syllable needs at least half its even-pace time of voice to count as said.
        int saidSyllables = (int) Math.min(total, Math.round(voicedSeconds / (SYLLABLE_SECONDS * 0.5)));
        int spoken = 0;
        int syll = 0;
        for (String w : words) {
            if (syll + syllables(w) <= saidSyllables) {
                spoken++;
                syll += syllables(w);
            } else {
                break;
            }
        }
        int span = a.first < 0 ? 0 : a.last - a.first + 1;
        int at = 0;
        for (int i = 0; i < words.size(); i++) {
            JSONObject d = new JSONObject();
            d.put("char", words.get(i));
            if (i < spoken) {
                int share = syll == 0 ? 0 : (int) Math.round((double) span * syllables(words.get(i)) / syll);
                int from = a.first + at;
                int to = Math.min(a.last, from + Math.max(share, 1) - 1);
                at += share;
                int v = 0;
                for (int f = from; f <= to; f++) {
                    if (a.voiced[f]) {
                        v++;
                    }
                }
                double filled = Math.min(1, v / (0.7 * Math.max(1, to - from + 1)));
                d.put("score", (int) Math.round(100 * filled * (0.5 + 0.5 * a.clarity)));
                d.put("dp_type", 0);
            } else {
                d.put("score", 0);
                d.put("dp_type", 2);
            }
            details.put(d);
        }
        spokenOut[0] = spoken;
        spokenOut[1] = syll;
        return details;
    }

    private static int pron(JSONArray details) {
        int sum = 0;
        int n = 0;
        for (int i = 0; i < details.length(); i++) {
            JSONObject d = details.optJSONObject(i);
            if (d.optInt("dp_type") == 0) {
                sum += d.optInt("score");
                n++;
            }
        }
        return n == 0 ? 0 : Math.round((float) sum / n);
    }

    /**
     * Fluency {overall, speed (words per minute), pause} of a part of the recording.
     */
    private static JSONObject fluency(Analysis a, int from, int to, int spokenWords, int spokenSyllables) throws JSONException {
        JSONObject f = new JSONObject();
        if (from < 0 || spokenWords == 0) {
            return f.put("overall", 0).put("speed", 0).put("pause", 0);
        }
        double seconds = (to - from + 1) * (double) FRAME / SAMPLE_RATE;
        double expected = spokenSyllables * SYLLABLE_SECONDS;
        int pauses = a.pausesIn(from, to);
        double offPace = Math.min(50, Math.abs(seconds - expected) / expected * 50);
        int overall = (int) Math.max(0, Math.round(100 - offPace - 10 * pauses));
        return f.put("overall", overall).put("speed", (int) Math.round(spokenWords / seconds * 60)).put("pause", pauses);
    }

    private static JSONObject score(Session session, short[] samples) throws JSONException {
        Analysis a = new Analysis(samples);
        JSONObject result = new JSONObject();
        int[] spoken = new int[2];
        if (session.coreType.endsWith("pred.score")) {
            // A paragraph is scored sentence by sentence; fluency is a number here, with each
            // sentence's pause and speed in its details.
            JSONArray details = new JSONArray();
            JSONArray all = wordDetails(session.words, a, spoken);
            List<Integer> ends = sentenceEnds(session.refText, session.words.size());
            int start = 0;
            int frames = a.first < 0 ? 0 : a.last - a.first + 1;
            int flu = 0;
            for (int s = 0; s < ends.size(); s++) {
                JSONArray snt = new JSONArray();
                int saidWords = 0;
                int saidSyll = 0;
                int sentenceSyll = 0;
                for (int w = start; w < ends.get(s); w++) {
                    snt.put(all.get(w));
                    sentenceSyll += syllables(session.words.get(w));
                    if (all.getJSONObject(w).getInt("dp_type") == 0) {
                        saidWords++;
                        saidSyll += syllables(session.words.get(w));
                    }
                }
                int before = 0;
                for (int w = 0; w < start; w++) {
                    before += all.getJSONObject(w).getInt("dp_type") == 0 ? syllables(session.words.get(w)) : 0;
                }
                int from = spoken[1] == 0 ? -1 : a.first + frames * before / spoken[1];
                int to = spoken[1] == 0 ? -1 : a.first + frames * (before + saidSyll) / spoken[1] - 1;
                JSONObject sf = fluency(a, from, Math.max(from, to), saidWords, saidSyll);
                flu += sf.getInt("overall") * sentenceSyll;
                details.put(new JSONObject().put("snt_details", snt).put("fluency", sf)
                        .put("overall", pron(snt)));
                start = ends.get(s);
            }
            int totalSyll = 0;
            for (String w : session.words) {
                totalSyll += syllables(w);
            }
            result.put("fluency", Math.round((float) flu / totalSyll));
            result.put("details", details);
            finish(result, pron(all), spoken[0], session.words.size(), result.getInt("fluency"));
        } else {
            JSONArray details = wordDetails(session.words, a, spoken);
            JSONObject f = fluency(a, a.first, a.last, spoken[0], spoken[1]);
            result.put("fluency", f);
            result.put("details", details);
            finish(result, pron(details), spoken[0], session.words.size(), f.getInt("overall"));
        }
        return result;
    }

    private static void finish(JSONObject result, int pron, int spoken, int words, int fluency) throws JSONException {
        int integrity = Math.round(100f * spoken / words);
        result.put("pron", pron);
        result.put("integrity", integrity);
        result.put("overall", Math.round(0.5f * pron + 0.3f * integrity + 0.2f * fluency));
    }

    /**
     * Word counts at which the sentences of text end (after '.', '!', '?' and their full-width
     * forms).
     */
    private static List<Integer> sentenceEnds(String text, int words) {
        List<Integer> ends = new ArrayList<>();
        int count = 0;
        for (String token : text.split("\\s+")) {
            if (token.replaceAll("[^\\p{L}\\p{N}']", "").isEmpty()) {
                continue;
            }
            count++;
            if (token.matches(".*[.!?。！？]['\"]?$") && count < words) {
                ends.add(count);
            }
        }
        ends.add(words);
        return ends;
    }

    /**
     * Realtime result of a feedback session: the words the voice so far covers.
     */
    private static JSONObject partial(Session session, short[] samples) throws JSONException {
        JSONArray details = wordDetails(session.words, new Analysis(samples), new int[2]);
        return new JSONObject().put("refText", session.refText)
                .put("result", new JSONObject().put("realtime_details", details));
    }
}
