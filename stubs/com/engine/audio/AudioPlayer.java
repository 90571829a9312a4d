package com.engine.audio;

import android.media.MediaPlayer;

/**
 * Stand-in for the speech-scoring SDK's AudioPlayer (not served by any registry): plays a recorded
 * file through MediaPlayer and reports its end.
 */
public class AudioPlayer {
    private static final AudioPlayer INSTANCE = new AudioPlayer();

    private MediaPlayer player;

    public static AudioPlayer getInstance() {
        return INSTANCE;
    }

    public interface PlayerCallback {
        void onComplete();
    }

    /**
     * Starts the file unless another one is still playing.
     */
    public synchronized void play(String path, PlayerCallback callback) {
        if (player != null && player.isPlaying()) {
            return;
        }
        start(path, callback);
    }

    /**
     * Stops whatever plays and starts the file.
     */
    public synchronized void playWithInterrupt(String path, PlayerCallback callback) {
        stop();
        start(path, callback);
    }

    public synchronized void stop() {
        if (player != null) {
            player.release();
            player = null;
        }
    }

    private void start(String path, final PlayerCallback callback) {
        stop();
        final MediaPlayer mp = new MediaPlayer();
        try {
            mp.setDataSource(path);
            mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer m) {
                    if (callback != null) {
                        callback.onComplete();
                    }
                }
            });
            mp.prepare();
            mp.start();
            player = mp;
        } catch (Exception e) {
            mp.release();
        }
    }
}
