// Stand-in for AndroidMP3Recorder's MP3Recorder, which no registry serves.
package com.czt.mp3recorder;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import net.fenrezo.Nativeapi;

/**
 * Stand-in for AndroidMP3Recorder's MP3Recorder (no registry serves it): records 44.1 kHz mono
 * from the microphone on its own thread, keeps the loudness of the last block, and on stop
 * encodes the take to MP3 at the given path with LAME (through Nativeapi's libnativeapi).
 */
public class MP3Recorder {
    private static final int SAMPLE_RATE = 44100;

    private String path;
    private volatile boolean recording;
    private volatile int volume;
    private Thread thread;

    /**
     * Sets the MP3 file the next take goes to.
     */
    public void setRecordFile(String path) {
        this.path = path;
    }

    /**
     * False when a take is running, no path is set or the microphone cannot be opened.
     */
    public synchronized boolean start() {
        if (recording || path == null) {
            return false;
        }
        final int size = Math.max(AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT), SAMPLE_RATE / 10 * 2);
        final AudioRecord record;
        final File pcm = new File(path + ".pcm");
        final FileOutputStream out;
        try {
            record = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                    AudioFormat.ENCODING_PCM_16BIT, size * 2);
            if (record.getState() != AudioRecord.STATE_INITIALIZED) {
                record.release();
                return false;
            }
            out = new FileOutputStream(pcm);
            record.startRecording();
        } catch (Exception e) {
            return false;
        }
        recording = true;
        final String target = path;
        thread = new Thread(new Runnable() {
            @Override
            public void run() {
                byte[] buffer = new byte[size];
                try {
                    while (recording) {
                        int n = record.read(buffer, 0, buffer.length);
                        if (n <= 0) {
                            Thread.sleep(10);
                            continue;
                        }
                        out.write(buffer, 0, n);
                        long sum = 0;
                        for (int i = 0; i + 1 < n; i += 2) {
                            int s = (short) ((buffer[i] & 0xff) | (buffer[i + 1] << 8));
                            sum += (long) s * s;
                        }
                        volume = (int) Math.sqrt(sum / Math.max(1, n / 2));
                    }
                    out.close();
                    new Nativeapi().encodeToMp3(pcm.getPath(), target, SAMPLE_RATE, 1);
                } catch (IOException | InterruptedException e) {
                    recording = false;
                } finally {
                    record.stop();
                    record.release();
                    pcm.delete();
                    volume = 0;
                }
            }
        }, "MP3Recorder");
        thread.start();
        return true;
    }

    /**
     * The loudness (RMS of the samples) of the last recorded block; 0 when idle.
     */
    public int getVolume() {
        return volume;
    }

    /**
     * Ends the take and waits until its MP3 is written.
     */
    public void stop() {
        recording = false;
        Thread t = thread;
        if (t != null) {
            try {
                t.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }
}
