/*
 * Records 16 kHz mono 16-bit microphone audio on a worker thread, passing a copy of each chunk to
 * the callback and appending it to the file. stop, cancel and release only set endReason, which
 * the loop checks between reads. After the recorder is released, the callback named by that reason
 * runs, and a read error ends as onCancelQuiet.
 */
package com.engine.audio;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Stand-in for the speech-scoring SDK's StreamAudioRecorder (not served by any registry): records
 * 16 kHz mono 16-bit audio from the microphone on its own thread, hands each chunk to the
 * callback and writes it to a WAV (type 1) or raw PCM (type 0) file.
 */
public class StreamAudioRecorder {
    public static final int SAMPLE_RATE = 16000;

    private static final int END_STOP = 1;
    private static final int END_CANCEL = 2;
    private static final int END_QUIET = 3;

    private static final StreamAudioRecorder INSTANCE = new StreamAudioRecorder();

    private volatile boolean recording;
    private volatile int endReason;

    public static StreamAudioRecorder getInstance() {
        return INSTANCE;
    }

    public interface RecordCallback {
        void onRecordBegin();

        void onRecordStop();

        void onCancel();

        void onCancelQuiet();

        void onAudioData(byte[] data, int len);

        void onError(int errId, String errMsg);
    }

    public synchronized boolean start(String path, int audioType, final RecordCallback callback) {
        if (recording) {
            return false;
        }
        final boolean wav = audioType == 1;
        String suffix = wav ? ".wav" : ".pcm";
        final File file = new File(path.endsWith(suffix) ? path : path + suffix);
        int minSize = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
        final int chunk = Math.max(minSize, SAMPLE_RATE / 10 * 2);
        final AudioRecord record;
        final RandomAccessFile out;
        try {
            record = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                    AudioFormat.ENCODING_PCM_16BIT, chunk * 2);
            if (record.getState() != AudioRecord.STATE_INITIALIZED) {
                record.release();
                return false;
            }
            file.getParentFile().mkdirs();
            out = new RandomAccessFile(file, "rw");
            out.setLength(0);
            if (wav) {
                out.write(new byte[44]);
            }
            record.startRecording();
        } catch (Exception e) {
            return false;
        }
        recording = true;
        endReason = 0;
        new Thread(new Runnable() {
            @Override
            public void run() {
                callback.onRecordBegin();
                byte[] buffer = new byte[chunk];
                long dataBytes = 0;
                try {
                    while (endReason == 0) {
                        int n = record.read(buffer, 0, buffer.length);
                        if (n < 0) {
                            callback.onError(70005, "AudioRecord read error " + n);
                            endReason = END_QUIET;
                            break;
                        }
                        if (n == 0) {
                            Thread.sleep(10);
                            continue;
                        }
                        out.write(buffer, 0, n);
                        dataBytes += n;
                        byte[] data = new byte[n];
                        System.arraycopy(buffer, 0, data, 0, n);
                        callback.onAudioData(data, n);
                    }
                    if (wav) {
                        out.seek(0);
                        out.write(wavHeader(dataBytes));
                    }
                    out.close();
                } catch (IOException | InterruptedException e) {
                    callback.onError(70005, String.valueOf(e.getMessage()));
                } finally {
                    record.stop();
                    record.release();
                    recording = false;
                }
                if (endReason == END_STOP) {
                    callback.onRecordStop();
                } else if (endReason == END_CANCEL) {
                    callback.onCancel();
                } else {
                    callback.onCancelQuiet();
                }
            }
        }, "StreamAudioRecorder").start();
        return true;
    }

    public void stop() {
        if (recording && endReason == 0) {
            endReason = END_STOP;
        }
    }

    public boolean cancel() {
        if (recording && endReason == 0) {
            endReason = END_CANCEL;
            return true;
        }
        return !recording;
    }

    public boolean isRecording() {
        return recording;
    }

    public void release() {
        if (recording && endReason == 0) {
            endReason = END_QUIET;
        }
    }

    /**
     * Fills the 44-byte placeholder at the start of a WAV take: one second of audio, 32,000 data
     * bytes, gives a RIFF size of 32,036 and a byte rate of 32,000.
     */
    private static byte[] wavHeader(long dataBytes) {
        int byteRate = SAMPLE_RATE * 2;
        byte[] h = new byte[44];
        put(h, 0, "RIFF");
        putInt(h, 4, (int) (36 + dataBytes));
        put(h, 8, "WAVEfmt ");
        putInt(h, 16, 16);
        h[20] = 1;
        h[22] = 1;
        putInt(h, 24, SAMPLE_RATE);
        putInt(h, 28, byteRate);
        h[32] = 2;
        h[34] = 16;
        put(h, 36, "data");
        putInt(h, 40, (int) dataBytes);
        return h;
    }

    private static void put(byte[] h, int at, String s) {
        for (int i = 0; i < s.length(); i++) {
            h[at + i] = (byte) s.charAt(i);
        }
    }

    private static void putInt(byte[] h, int at, int v) {
        for (int i = 0; i < 4; i++) {
            h[at + i] = (byte) (v >> (8 * i));
        }
    }
}
