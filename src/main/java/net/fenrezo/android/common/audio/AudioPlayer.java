/*
 * Plays one audio source at a time through a single reused MediaPlayer and reports its life cycle
 * to the PlaybackListener given at construction. A caller sets the source, then play() prepares it
 * synchronously, and playback itself starts in onPrepared, which reports onPrepared before
 * onPlayStarted. While playing, a Handler message loop polls position and duration once a second.
 * Pause, stop and resume cancel or restart that loop. After release() the player is gone, and the
 * next play() builds a new one.
 */
package net.fenrezo.android.common.audio;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;

import java.io.IOException;

import net.fenrezo.android.common.tools.ToastUtils;

public class AudioPlayer implements MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener {

    private static final int MSG_PROGRESS = 3301;
    private static final int PROGRESS_DELAY_MS = 1000;
    private MediaPlayer mediaPlayer;
    private MediaPlayerManager.PlaybackListener listener;
    private String source;

    /**
     * Bound to the Looper of the thread that builds this object. Each message reports progress and
     * queues the next one only while the player is still playing, so the loop ends by itself once
     * playback stops.
     */
    private Handler progressHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            synchronized (AudioPlayer.this) {
                if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                    listener.onProgress(mediaPlayer.getCurrentPosition(), mediaPlayer.getDuration());
                    sendMessageDelayed(obtainMessage(MSG_PROGRESS), PROGRESS_DELAY_MS);
                }
            }

        }
    };


    /**
     * Every callback path dereferences the listener without a null check, so it must be non-null.
     */
    public AudioPlayer(MediaPlayerManager.PlaybackListener listener) {
        this.listener = listener;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public void play() {
        // The first call creates the player and registers this object for its events. Later calls
        // stop a playing track and reset the same player, so a new data source can be set.
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();

            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setOnPreparedListener(this);
            mediaPlayer.setOnCompletionListener(this);
        } else {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
            mediaPlayer.reset();
        }

        try {
            listener.onPreparing();
            mediaPlayer.setDataSource(source);
            mediaPlayer.prepare();
            progressHandler.sendEmptyMessage(MSG_PROGRESS);
        } catch (IOException e) {
            e.printStackTrace();
            ToastUtils.createSnackbar("播放失败");
            listener.onPlayStopped();
        }

    }

    /**
     * Stops without telling the listener. The player stays allocated, and play() resets it before
     * reuse.
     */
    public void stop() {
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            progressHandler.removeMessages(MSG_PROGRESS);
        }
    }

    public void pause() {
        if (mediaPlayer != null) {
            mediaPlayer.pause();
            listener.onPaused();
            progressHandler.removeMessages(MSG_PROGRESS);
        }
    }

    public void resume() {
        if (mediaPlayer != null) {
            mediaPlayer.start();
            listener.onPlayStarted();
            progressHandler.sendEmptyMessage(MSG_PROGRESS);
        }
    }

    public void seekTo(int position) {
        if (mediaPlayer != null) {
            mediaPlayer.seekTo(position);
        }
    }

    public void release() {
        if (mediaPlayer != null) {
            stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    /**
     * Starts playback as soon as the source is ready, reporting onPrepared before onPlayStarted.
     */
    @Override
    public void onPrepared(MediaPlayer mp) {
        listener.onPrepared();
        mediaPlayer.start();
        listener.onPlayStarted();
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        listener.onPlayStopped();
    }
}
