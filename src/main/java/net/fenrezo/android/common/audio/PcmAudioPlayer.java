/*
 * A singleton that plays a PCM audio file through an AudioTrack, decoding it with Nativeapi.
 * play() maps the URL to a cache file and plays the cached copy, an existing /storage path or a
 * fresh download. startPlayback() opens the file natively, builds a streaming track whose rate is
 * scaled by speed, and starts it. A worker thread started in the constructor sleeps a second while
 * no track is playing. Otherwise it copies native buffers into the current track and releases the
 * track when the native side returns no data. releaseTrack() is the common exit, and it reports
 * onError to the listener.
 */
package net.fenrezo.android.common.audio;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.text.TextUtils;

import java.io.File;
import java.lang.ref.WeakReference;

import net.fenrezo.Nativeapi;
import net.fenrezo.android.common.file.FileUtils;
import net.fenrezo.android.common.tools.DiskSpaceUtils;
import net.fenrezo.android.common.tools.ToastUtils;
import net.fenrezo.android.core.file.FileHelper;
import net.fenrezo.android.core.file.StorageLocation;
import net.fenrezo.android.core.http.CallTask;
import net.fenrezo.android.core.http.HttpEngine;
import net.fenrezo.android.core.http.XLCall;
import net.fenrezo.android.core.http.callback.DownloadCallback;

@Deprecated
public class PcmAudioPlayer {
    private static final PcmAudioPlayer instance = new PcmAudioPlayer();

    private Nativeapi nativeApi;
    /**
     * A single one-million-sample buffer, reused by the worker thread for every read.
     */
    private short[] buffer;
    /**
     * Volatile because the worker thread reads it while other threads replace or clear it.
     */
    private volatile AudioTrack audioTrack;
    private int bufferSize;
    private WeakReference<PlayListener> listener;

    private PcmAudioPlayer() {

        buffer = new short[1024 * 1024];
        nativeApi = new Nativeapi();

        new Thread(new Runnable() {

            @Override
            public void run() {
                while (running) {
                    // Takes a local copy so the track cannot change during this iteration. The
                    // release below happens only if this copy is still the current track, so a
                    // track already replaced by a new play() is left alone.
                    AudioTrack track = audioTrack;
                    try {
                        if (track == null || track.getPlayState() != AudioTrack.PLAYSTATE_PLAYING) {
                            try {
                                Thread.sleep(1000);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            continue;
                        }

                        // A non-positive result means there is no more data. The track is then
                        // flushed and released, which reports onError to the listener.
                        if (nativeApi.getAudioBuf(buffer, bufferSize) > 0) {
                            track.write(buffer, 0, bufferSize);
                        } else {
                            track.flush();
                            if (track == audioTrack) releaseTrack();
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                        if (track == audioTrack) releaseTrack();
                    }
                }

            }
        }).start();

    }

    public static PcmAudioPlayer getInstance() {
        return instance;
    }

    /**
     * Maps a URL to a cache file named after its last path segment; for example, .../a/b.pcm maps
     * to b.pcm in the cache directory. Returns empty when the URL is empty, has no slash or ends
     * with one.
     */
    private static String getCachedFilePath(String url) {
        if (TextUtils.isEmpty(url)) {
            return "";
        }
        String fileName = getFileName(url);
        if (TextUtils.isEmpty(fileName)) {
            return "";
        }

        String filePath = FileHelper.getFilePath(StorageLocation.Cache, fileName);
        return filePath;

    }

    private static String getFileName(String url) {
        if (TextUtils.isEmpty(url)) {
            return "";
        }

        int lastIndex = url.lastIndexOf('/');
        if (lastIndex < 0) {
            return "";
        }

        String fileName = url.substring(lastIndex + 1);
        return fileName;
    }

    public void play(Context context, String url, final float speed) {
        play(context, url, speed, null);
    }

    public void play(Context context, String url, final float speed, PlayListener playListener) {

        // Releasing first ends any current playback and sends onError to the previous listener
        // before the new one is set.
        releaseTrack();

        final String cachePath = getCachedFilePath(url);

        // A URL without a usable file name is dropped without calling the listener.
        if (TextUtils.isEmpty(cachePath)) {
            return;
        }

        // Paths under /storage count as local files and are played in place when they exist. Any
        // other URL is first downloaded into the cache path.
        boolean isLocalFile = url.startsWith("/storage");

        // A cached copy always takes priority, even for local paths.
        if (FileUtils.fileExists(cachePath)) {
            startPlayback(cachePath, speed, playListener);
        } else if (isLocalFile && FileUtils.fileExists(url)) {
            startPlayback(url, speed, playListener);
        } else if (!isLocalFile) {
            HttpEngine.getInstance().downloadFile(url, cachePath, false, new DownloadCallback<File>() {
                @Override
                public void onSuccess(XLCall<File> call, CallTask<File> response) {
                    // Playback starts only when the download returned a body; otherwise nothing
                    // further happens.
                    if (response.getBody() != null) {
                        startPlayback(cachePath, speed, playListener);
                    }
                }

                @Override
                public void onFailure(XLCall<File> call, Throwable t) {
                    ToastUtils.createSnackbarOrDefault(DiskSpaceUtils.getDiskFullOrDefaultMessage(call, t, null), "下载失败，请检查网络稍后再试");
                    if (playListener != null) {
                        playListener.onError();
                    }
                }
            });
        } else {
            ToastUtils.createSnackbar("下载失败，请检查网络稍后再试");

            if (playListener != null) {
                playListener.onError();
            }
        }
    }

    public void clearListener() {
        listener = null;
    }

    /**
     * Only finalize clears this flag, which ends the worker loop.
     */
    private boolean running = true;

    public void releaseTrack() {
        try {
            if (audioTrack != null) {
                if (audioTrack.getPlayState() != AudioTrack.PLAYSTATE_STOPPED) audioTrack.stop();
                audioTrack.release();
            }

        } catch (Exception e) {

        } finally {
            audioTrack = null;
        }

        // Every release reaches the listener as onError, including the normal end of a track, and
        // then the listener is dropped.
        if (hasListener()) {
            listener.get().onError();
            listener = null;
        }
    }

    @Override
    protected void finalize() throws Throwable {
        running = false;

        super.finalize();
    }

    /**
     * Closes any previously opened native file, opens path and builds the track. The rate is the
     * native sample rate times speed, halved: 44100 at speed 1.0 gives 22050, and at speed 0.5
     * gives 11025. If AudioTrack rejects the rate at a speed below 1.0, it retries once at 1.0.
     * Otherwise, or when the native open returns -1, it returns false.
     */
    private boolean createTrack(String path, float speed) {
        releaseTrack();
        int result = -1;
        nativeApi.closeAduioFile();

        result = nativeApi.initAudioPlayer(path, 0);
        boolean excuted = false;

        if (result != -1) {

            int freq = (int) (nativeApi.getAudioSamplerate() * speed / 2);
            try {
                bufferSize = AudioTrack.getMinBufferSize(freq, AudioFormat.CHANNEL_OUT_STEREO, AudioFormat.ENCODING_PCM_16BIT);
                audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, freq, AudioFormat.CHANNEL_OUT_STEREO, AudioFormat.ENCODING_PCM_16BIT, bufferSize, AudioTrack.MODE_STREAM);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
                if (speed < 1.0f) {
                    return createTrack(path, 1.0f);
                } else {
                    excuted = true;
                }
            }


        }

        if (result != -1 && !excuted) {
            return true;
        } else {
            return false;
        }
    }

    private boolean hasListener() {
        return listener != null && listener.get() != null;
    }

    /**
     * Does nothing if there is no track or the track is already playing.
     */
    private void startTrack() {
        if (audioTrack != null && audioTrack.getPlayState() != AudioTrack.PLAYSTATE_PLAYING) {
            try {
                audioTrack.play();
                if (hasListener()) listener.get().onStart();
            } catch (IllegalStateException e) {
                // On failure the listener gets onError and the track is released and dropped.
                e.printStackTrace();
                if (hasListener()) listener.get().onError();
                audioTrack.release();
                audioTrack = null;
            }
        }
    }

    /**
     * The listener is stored only after createTrack, whose own releaseTrack would otherwise send
     * onError to it. A failed setup reports onError directly.
     */
    private void startPlayback(String path, float speed, PlayListener playListener) {
        if (createTrack(path, speed)) {

            MediaPlayerManager.getInstance().checkVolume();

            listener = new WeakReference<>(playListener);
            startTrack();
        } else {
            if (playListener != null) playListener.onError();
        }
    }

    /**
     * onError also signals the normal end of playback and any release, not only failures.
     */
    public interface PlayListener {
        void onError();

        void onStart();
    }

}
