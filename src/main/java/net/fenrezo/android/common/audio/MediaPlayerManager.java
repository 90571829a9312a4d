/*
 * An app-wide singleton that streams one URL at a time, tracks a PlayState and notifies a weakly
 * held PlaybackListener. play() releases any previous player, builds a new one and prepares it
 * asynchronously. onPrepared moves the state to prepared and, when autoPlay was requested, calls
 * resume() to start it. A Timer ticking every 500 ms posts progress to a Handler bound to the
 * thread that called play(), and it reports only while the state is playing. releasePlayer() tears
 * all of this down and returns the state to idle.
 */
package net.fenrezo.android.common.audio;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.Toast;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;

import net.fenrezo.android.common.tools.CollectionUtils2;
import net.fenrezo.android.core.ui.AppContext;

public class MediaPlayerManager implements MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener {

    private static MediaPlayerManager instance;

    private MediaPlayer mediaPlayer;

    private Timer progressTimer;
    private TimerTask progressTask;
    private Handler handler;
    /**
     * Held weakly, so the manager never keeps a listener alive. Every call first checks that the
     * reference is still alive, so a collected listener simply receives no callbacks.
     */
    private WeakReference<PlaybackListener> listener;
    private boolean autoPlay;
    private AudioManager audioManager;
    private Context context;

    /**
     * The state is idle after release, preparing during prepareAsync and prepared when ready but
     * not started. It becomes playing after resume(), then pause, stop (explicit or a load
     * failure), or done at the end of the track.
     */
    public enum PlayState {
        idle,
        preparing,
        prepared,
        playing,
        pause, stop, done

    }

    private PlayState state = PlayState.idle;

    private String currentUrl;

    /**
     * The first call creates the instance from the application context, so init() is only needed
     * to supply a different context before that.
     */
    public static MediaPlayerManager getInstance() {
        if (instance == null) {
            init(AppContext.getApplication());
        }
        return instance;

    }


    private MediaPlayerManager(Context context) {
        this.context = context;
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }

    public static void init(Context context) {
        if (instance == null) {
            instance = new MediaPlayerManager(context);
        }
    }

    public PlayState getState() {
        return state;
    }

    /**
     * Replacing a live listener with a different one first sends the old one onPlayStopped.
     * Passing the same listener does nothing, and passing null notifies the current one and then
     * clears it.
     */
    public void setListener(PlaybackListener listener) {
        boolean isAlive = CollectionUtils2.isAlive(this.listener);

        if (listener == null) {
            if (isAlive) {
                this.listener.get().onPlayStopped();
            }
            this.listener = null;
        } else {
            if (isAlive) {
                if (this.listener.get().equals(listener)) {
                    return;
                }
                this.listener.get().onPlayStopped();
            }
            this.listener = new WeakReference<>(listener);
        }
    }

    /**
     * Unlike setListener(null), this drops the listener without notifying it.
     */
    public void clearListener() {
        listener = null;
    }

    public boolean isPlaying() {
        return state == PlayState.playing;
    }

    public boolean isPreparing() {
        return state == PlayState.preparing;
    }


    public void play(String url) {
        play(url, false);
    }


    /**
     * Resumes only when the state is prepared or pause and url equals currentUrl. For example,
     * after play(u) has finished preparing, playOrResume(u) starts that same player. Any other
     * URL, or a stopped or finished track, leads to a fresh play(url, true).
     */
    public void playOrResume(String url) {
        boolean isPause = (state == PlayState.prepared || state == PlayState.pause);
        boolean isNewUrl = !TextUtils.isEmpty(currentUrl) && currentUrl.equals(url);
        if (isPause && isNewUrl) {
            resume();
        } else {
            play(url, true);
        }
    }


    public void seekTo(int position) {
        // Seeks are ignored while preparing.
        if (mediaPlayer != null && state != PlayState.preparing) {
            mediaPlayer.seekTo(position);
        }
    }

    public void pause() {
        if (mediaPlayer != null) {
            mediaPlayer.pause();
            state = PlayState.pause;
            if (CollectionUtils2.isAlive(this.listener)) {
                listener.get().onPaused();
            }
        }
    }

    public void stop() {
        if (mediaPlayer != null) {
            // IllegalStateException from stop() is swallowed, so the state and the listener still
            // move to stop.
            try {
                mediaPlayer.stop();
            } catch (IllegalStateException e) {
            }
            state = PlayState.stop;
            if (CollectionUtils2.isAlive(this.listener)) {
                listener.get().onPlayStopped();
            }
        }
    }


    /**
     * Only the currently registered listener can tear down playback; passing any other listener
     * has no effect.
     */
    public void detachListener(PlaybackListener listener) {

        if (this.listener != null && this.listener.get() != null && this.listener.get().equals(listener)) {
            releasePlayer();
        }
    }

    /**
     * Returns 0 when there is no player or when the query throws.
     */
    public long getDuration() {
        try {
            if (mediaPlayer != null) {
                return mediaPlayer.getDuration();
            }


        } catch (Exception e) {

        }

        return 0;
    }

    public void reset() {

        // The listener is cleared before the release, so the release notifies nobody.
        clearListener();

        releasePlayer();
    }

    /**
     * Does nothing when no player exists. Otherwise it notifies the listener, stops and unhooks
     * the player, frees it, and cancels the timer and any pending posts. The finally block always
     * nulls the timer fields and sets the state to idle, even if a step throws.
     */
    public void releasePlayer() {

        if (mediaPlayer != null) {
            try {
                if (CollectionUtils2.isAlive(this.listener)) {
                    listener.get().onPlayStopped();
                }
                try {
                    mediaPlayer.stop();
                } catch (IllegalStateException e) {
                }
                mediaPlayer.setOnPreparedListener(null);
                mediaPlayer.setOnCompletionListener(null);
                mediaPlayer.release();

                mediaPlayer = null;

                if (progressTimer != null) progressTimer.cancel();
                if (progressTask != null) progressTask.cancel();
                if (handler != null) handler.removeCallbacksAndMessages(null);

            } catch (Exception e) {

            } finally {
                progressTimer = null;
                progressTask = null;
                handler = null;
                state = PlayState.idle;
            }
        }
    }

    public void checkVolume() {
        int curVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        if (curVolume <= 0) Toast.makeText(context, "当前音量太低，请调高音量", Toast.LENGTH_LONG).show();
    }


    public void resume() {

        // After a release there is no player. Resuming then replays the last URL from the start:
        // playOrResume sees the idle state and calls play(url, true).
        if (mediaPlayer == null) {
            if (!TextUtils.isEmpty(currentUrl)) playOrResume(currentUrl);
            return;
        }

        checkVolume();

        mediaPlayer.start();

        state = PlayState.playing;
        if (CollectionUtils2.isAlive(this.listener)) {
            listener.get().onPlayStarted();
        }
    }


    public void play(String url, boolean autoPlay) {
        if (TextUtils.isEmpty(url)) {
            Toast.makeText(context, "无效播放地址", Toast.LENGTH_SHORT).show();
            return;
        }

        // onPrepared reads this flag to decide whether to start at once.
        this.autoPlay = autoPlay;

        // Releasing first also nulls the old timer, so setupPlayer always builds a fresh one.
        releasePlayer();

        setupPlayer();

        try {
            state = PlayState.preparing;
            mediaPlayer.setDataSource(url);
            mediaPlayer.prepareAsync();

            // currentUrl is updated only after the data source is accepted, so a failing URL
            // leaves the previous one in place for playOrResume.
            currentUrl = url;

            if (CollectionUtils2.isAlive(this.listener)) listener.get().onPreparing();
        } catch (IOException e) {
            e.printStackTrace();
            // On a bad source, stop() moves the state to stop and notifies the listener.
            stop();
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        if (CollectionUtils2.isAlive(this.listener)) {
            listener.get().onPlayStopped();
        }
        // With the state done, playOrResume treats the finished track as new and replays it from
        // the start.
        state = PlayState.done;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        if (CollectionUtils2.isAlive(this.listener)) {
            listener.get().onPrepared();
        }
        state = PlayState.prepared;

        if (autoPlay) {
            resume();
        }
    }

    private void setupPlayer() {


        mediaPlayer = new MediaPlayer();

        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);

        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnCompletionListener(this);

        startProgressTimer();
    }


    /**
     * The Handler is created here on the calling thread, so play() must run on a thread that has a
     * Looper. The timer thread only checks the state and posts; the position is read inside the
     * posted Runnable. The first tick runs immediately, then every 500 ms.
     */
    private void startProgressTimer() {
        if (progressTimer == null) {
            handler = new Handler();
            progressTimer = new Timer();
            progressTask = new TimerTask() {
                @Override
                public void run() {
                    if (state == PlayState.playing && handler != null) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {

                                if (CollectionUtils2.isAlive(listener) && mediaPlayer != null) {
                                    listener.get().onProgress(mediaPlayer.getCurrentPosition(), mediaPlayer.getDuration());
                                }
                            }
                        });
                    }
                }
            };

            progressTimer.schedule(progressTask, 0, 500);
        }
    }


    public String getCurrentUrl() {
        return currentUrl;
    }

    public interface PlaybackListener {

        void onProgress(int current, int duration);

        void onPreparing();

        void onPrepared();

        void onPlayStarted();

        void onPaused();

        void onPlayStopped();
    }
}
