/*
 * Plays one audio source at a time by having the native decoder in Nativeapi fill a shared sample
 * buffer, which a background PlaybackTask writes into a streaming 16-bit stereo AudioTrack. play()
 * turns the source into a path in cache storage. If a local file exists there, or under /storage,
 * playback starts at once; otherwise the file is downloaded to the cache path and playback starts
 * from the download callback. Opening the native file and reading its buffer both lock on the
 * instance, so a new source is never opened in the middle of a read. The listener is held weakly
 * and is told of failures and duplicate downloads through state codes.
 */
package net.fenrezo.android.common.audio;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.text.TextUtils;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.HashMap;

import net.fenrezo.Nativeapi;
import net.fenrezo.android.common.file.FileUtils;
import net.fenrezo.android.core.file.FileHelper;
import net.fenrezo.android.core.file.StorageLocation;
import net.fenrezo.android.core.http.CallTask;
import net.fenrezo.android.core.http.HttpEngine;
import net.fenrezo.android.core.http.XLCall;
import net.fenrezo.android.core.http.callback.DownloadCallback;

public class AudioPlayer2 {

    /**
     * These are the codes passed to PlayerListener.onStateChanged. In this class FAILED is sent
     * when start() or a download fails, and CACHED is sent when the same URL is already being
     * downloaded.
     */
    public static final int CODE_STARTED = 1;
    public static final int CODE_FAILED = 2;

    public static final int CODE_CACHED = 3;

    /**
     * The instance is created eagerly, so the 1024*1024-short sample buffer (2 MB) and the native
     * API object exist from the first use of the class.
     */
    private static AudioPlayer2 INSTANCE = new AudioPlayer2();

    /**
     * Every use goes through hasListener(), which checks both the reference and its referent,
     * because the caller's listener may already have been collected.
     */
    private WeakReference<PlayerListener> listener;
    private Nativeapi nativeApi; // 播放器接口
    private AudioTrack track; // 播放器
    private PlaybackTask playbackTask; // 播放任务
    /**
     * The key is the original URL, not the cache path. An entry is added after download() returns
     * and is removed in both callbacks, so a second play() of the same URL only reports CACHED.
     */
    private HashMap<String, XLCall<File>> pendingFetches = new HashMap<>();
    /**
     * After play() this holds the cache path rather than the URL, which is what isSourcePlaying()
     * and the download callback compare against.
     */
    private String sourcePath; // 资源
    private String localPath; // 本地播放路径
    /**
     * This is the minimum byte size from getMinBufferSize, and it is also passed as the request
     * size to each getAudioBuf call.
     */
    private int bufferSize; // 缓冲
    private float speed; // 倍速值

    // 音频采样缓冲
    private short[] samples;

    /**
     * The last path segment is resolved in cache storage. For example "x/y/b.mp3" gives the cache
     * location for "b.mp3". An empty source, a source without a slash, or a source ending in a
     * slash gives "".
     */
    private static String toCachePath(String sourcePath) {
        if (TextUtils.isEmpty(sourcePath)) return "";
        String fileName = fileNameOf(sourcePath);
        if (TextUtils.isEmpty(fileName)) return "";
        return FileHelper.resolve(StorageLocation.Cache, fileName);
    }

    private static String fileNameOf(String sourcePath) {
        if (TextUtils.isEmpty(sourcePath))
            return "";
        int index = sourcePath.lastIndexOf('/');
        return index < 0 ? "" : sourcePath.substring(index + 1);
    }

    public static AudioPlayer2 getInstance() {
        return INSTANCE;
    }

    private AudioPlayer2() {
        this.initBuffers();
    }

    private void initBuffers() {
        // 声音缓存
        samples = new short[1024 * 1024];
        nativeApi = new Nativeapi();
    }

    /**
     * 选择监听器
     */
    public void setListener(PlayerListener listener) {
        this.listener = new WeakReference<>(listener);
    }

    /**
     * 设置速度
     */
    public void setSpeed(float speed) {
        this.speed = speed;
    }

    public boolean isPlaying() {
        return playbackTask != null && playbackTask.playing;
    }

    /**
     * 按倍速创建AudioTrack
     */
    private boolean createTrack(float gap) {
        try {
            // The rate is derived from the speed factor. For example, a native rate of 44100 gives
            // 22050 at speed 1 and 44100 at speed 2, so raising the speed raises the playback
            // rate.
            int rate = (int) (nativeApi.getAudioSamplerate() * gap / 2);
            bufferSize = AudioTrack.getMinBufferSize(rate,
                    AudioFormat.CHANNEL_OUT_STEREO,
                    AudioFormat.ENCODING_PCM_16BIT);
            track = new AudioTrack(AudioManager.STREAM_MUSIC,
                    rate,
                    AudioFormat.CHANNEL_OUT_STEREO,
                    AudioFormat.ENCODING_PCM_16BIT,
                    bufferSize,
                    AudioTrack.MODE_STREAM);
            return true;
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 开始处理
     */
    public boolean start() {
        if (this.isPlaying())
            return false;
        // Because of short-circuiting, getState() is only called when prepare() succeeded. The
        // null check is needed because both track attempts may have failed and left track null.
        if (!this.prepare() || track.getState() != AudioTrack.STATE_INITIALIZED) {
            if (track != null)
                track.release();
            return false;
        }
        // The listener is captured once here, so a later setListener() does not reach an already
        // running task.
        playbackTask = new PlaybackTask(hasListener() ? listener.get() : null, track);
        new Thread(playbackTask).start();
        return true;
    }

    private boolean openNativeFile() {
        synchronized (this) {
            // The previous native file is closed before the new one is opened. Holding the same
            // lock as the read loop keeps an old playback thread from reading while the file is
            // swapped. localPath is preferred, and sourcePath is used when localPath is empty.
            nativeApi.closeAduioFile();
            return nativeApi.initAudioPlayer(TextUtils.isEmpty(localPath) ? sourcePath : localPath, 0) != -1;
        }
    }

    private boolean hasListener() {
        return listener != null && listener.get() != null;
    }

    private boolean prepare() {
        boolean result = this.openNativeFile();
        // Track is cleared first, so if both createTrack calls fail, start() sees null instead of
        // an older track.
        track = null;
        boolean trackTmp = this.createTrack(this.speed);
        if (!trackTmp)
            trackTmp = this.createTrack(1f); // 失败时按原速重试
        // A track is still created when the native open failed; start() then releases it.
        return result && trackTmp;
    }

    /**
     * 停止
     */
    public void stop() {
        // halt() clears the flag at once, so isPlaying() turns false immediately. The old thread
        // still finishes its current write, then flushes and releases its own track.
        if (this.playbackTask != null)
            this.playbackTask.halt();
    }

    public String getSource() {
        return sourcePath;
    }

    public void setSource(String sourcePath) {
        this.sourcePath = sourcePath;
        this.localPath = null;
    }

    /**
     * 判断是否正在播放指定的资源
     */
    public boolean isSourcePlaying(String sourcePath) {
        // The argument is mapped to its cache path because play() stores sourcePath in that form.
        return TextUtils.equals(toCachePath(sourcePath), this.sourcePath)
                && this.isPlaying();
    }

    public void play(String sourceUrl, float speed, PlayerListener listener) {
        this.speed = speed;

        // 将资源转换为缓存路径
        this.sourcePath = toCachePath(sourceUrl);
        String playPath = "";
        // A cached copy is preferred. Otherwise an existing absolute path under /storage is played
        // directly. If neither exists, playPath stays empty and a download follows.
        if (FileUtils.fileExists(this.sourcePath)) {
            playPath = this.sourcePath;
        } else if (sourceUrl.startsWith("/storage") && FileUtils.fileExists(sourceUrl)) {
            playPath = sourceUrl;
        }

        this.localPath = playPath;
        // When there is no local file, current playback is stopped and the file is downloaded into
        // sourcePath. localPath stays empty, so openNativeFile() later opens sourcePath.
        if (TextUtils.isEmpty(playPath)) {
            if (this.isPlaying())
                this.stop();
            this.setListener(listener);
            this.fetch(sourceUrl);
            return;
        }

        MediaPlayerManager.getInstance().checkVolume();

        // 正在播放就停止  保存监听器 开始任务
        if (this.isPlaying())
            this.stop();
        this.setListener(listener);
        this.playOrFetch();
    }

    /**
     * Despite its name, this only starts playback and turns a failed start into CODE_FAILED.
     */
    private void playOrFetch() {
        boolean result = this.start();
        if (!result && hasListener())
            listener.get().onStateChanged(CODE_FAILED);
    }

    private void fetch(final String url) {
        // 如果已在请求中，则回调
        if (pendingFetches.containsKey(url)) {
            if (hasListener())
                listener.get().onStateChanged(CODE_CACHED);
            return;
        }

        XLCall<File> call = HttpEngine.getInstance().download(url, sourcePath, false, new DownloadCallback<File>() {
            @Override
            public void onSuccess(XLCall<File> call, CallTask<File> task) {
                File file = task.getResult();
                // Playback only starts when the downloaded file is still the current source, so a
                // download finishing after another play() is ignored.
                if (file != null && TextUtils.equals(file.getPath(), sourcePath))
                    playOrFetch();
                pendingFetches.remove(url);
            }

            @Override
            public void onFailure(XLCall<File> call, Throwable error) {
                if (hasListener())
                    listener.get().onStateChanged(CODE_FAILED);
                pendingFetches.remove(url);
            }
        });
        pendingFetches.put(url, call);
    }

    private class PlaybackTask implements Runnable {
        private PlayerListener listener;
        private AudioTrack track;
        /**
         * The flag is set only when run() begins, so isPlaying() is false between start() and the
         * thread actually running.
         */
        private boolean playing;

        public PlaybackTask(PlayerListener listener, AudioTrack track) {
            this.listener = listener;
            this.track = track;
        }

        public void halt() {
            if (track != null)
                track.stop();
            playing = false;
        }

        @Override
        public void run() {
            this.playing = true;

            if (this.listener != null)
                this.listener.onStarted();

            track.play();
            while (this.playing) {
                boolean result;
                int read;

                synchronized (AudioPlayer2.this) {
                    // 与打开文件互斥地读取数据
                    read = nativeApi.getAudioBuf(samples, bufferSize);
                    result = read > 0;
                }

                // A count of zero or less ends the loop through stop().
                if (result)
                    track.write(samples, 0, read);
                else // 没数据可读 停止音频播放
                    AudioPlayer2.this.stop();
            }

            // The track is flushed and released on this thread after the loop. onStarted and
            // onFinished are both called on this playback thread.
            track.flush();
            track.release();
            track = null;

            if (this.listener != null)
                this.listener.onFinished();
        }
    }


    public interface PlayerListener {
        void onStarted();
        void onStateChanged(int code);
        void onFinished();
    }
}
