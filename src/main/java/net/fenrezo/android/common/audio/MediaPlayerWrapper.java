/*
 * Wraps one MediaPlayer, sending its events to a PlayerCallback and, once per preparation, the
 * duration to a ProgressListener. Callers prepare a source, either synchronously with prepare() or
 * asynchronously with prepareUrlAsync(), then call start(). start() also runs a fast Timer whose
 * ticks read position and duration and post them to a Handler on the thread that built the
 * wrapper. stop() frees the player and immediately builds a new one, so the wrapper stays usable.
 * release() leaves no player, and later calls become no-ops.
 */
package net.fenrezo.android.common.audio;

import android.annotation.SuppressLint;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.TimedText;
import android.os.Build;
import android.os.Handler;
import android.util.Log;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 封装MediaPlayer，实现加载进度，同时兼容SDK版本
 */
@SuppressLint("NewApi")
public class MediaPlayerWrapper implements MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnInfoListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnSeekCompleteListener, MediaPlayer.OnVideoSizeChangedListener, MediaPlayer.OnTimedTextListener {
    private MediaPlayer player;
    private Timer progressTimer = null;
    private String dataSource;
    /**
     * Receives events and progress reports; when it is null they are dropped.
     */
    private PlayerCallback manager;
    /**
     * Created with the Looper of the constructing thread, so the wrapper must be built on a thread
     * that has one. Progress callbacks run on that thread.
     */
    private Handler handler = new Handler();
    private String url;
    private ProgressListener progressListener;

    public void setProgressListener(ProgressListener progressListener) {
        this.progressListener = progressListener;
    }

    private TimerTask progressTask = new TimerTask() {
        @Override
        public void run() {
            updateProgress();
        }
    };


    /**
     * Protected, so instances come only from this package or from subclasses; PlayerManager is one
     * such caller.
     */
    protected MediaPlayerWrapper() {
        initPlayer();
    }

    /**
     * Failures while building or configuring the player are only logged. That can leave player
     * null, and then every later call is a no-op.
     */
    private void initPlayer() {
        try {
            player = new MediaPlayer();

            player.setAudioStreamType(AudioManager.STREAM_MUSIC);
            player.setOnBufferingUpdateListener(this);
            player.setOnPreparedListener(this);
            player.setOnCompletionListener(this);

            player.setOnErrorListener(this);
            player.setOnInfoListener(this);
            player.setOnSeekCompleteListener(this);

            // The timed-text listener exists only from API 16, hence the version check under the
            // NewApi suppression.
            if (Build.VERSION.SDK_INT >= 16) {
                player.setOnTimedTextListener(this);
            }

            player.setOnVideoSizeChangedListener(this);
            player.setScreenOnWhilePlaying(true);

        } catch (Exception e) {
            Log.e("mediaPlayer", "error", e);
        }

    }


    /**
     * Returns false only when there is no player. The previous task and timer are cancelled and
     * replaced, so repeated calls never run two progress loops.
     */
    public boolean start() {
        boolean result = false;

        if (player != null) {
            player.start();
            result = true;

            // 每9毫秒更新一次位置
            if (progressTask != null) {
                progressTask.cancel();
                progressTask = null;
            }
            progressTask = new TimerTask() {

                @Override
                public void run() {

                    updateProgress();

                }
            };
            if (progressTimer != null) {
                progressTimer.cancel();
            }
            // A cancelled Timer cannot accept new tasks, and a TimerTask cannot be scheduled
            // twice, so both are rebuilt on each start.
            progressTimer = new Timer();
            progressTimer.schedule(progressTask, 9, 9);
        }
        return result;
    }

    public boolean isPlaying() {
        boolean result = false;
        if (player != null) {
            result = player.isPlaying();
        }
        return result;
    }

    public MediaPlayer getPlayer() {
        return player;
    }

    public String getUrl() {
        return url;
    }

    /**
     * Resets the player before setting the new source. Returns true once prepareAsync is queued,
     * and false if the player is missing or any step throws. The url is stored even when
     * preparation fails.
     */
    public boolean prepareUrlAsync(String urlPath) {
        boolean result = false;
        this.url = urlPath;
        try {
            if (player != null) {
                player.reset();
                player.setDataSource(urlPath);
                player.prepareAsync();
                result = true;
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }


    public String getDataSource() {
        return dataSource;
    }

    /**
     * Blocks until the source is ready. Like prepareUrlAsync, it resets first, stores the path
     * even on failure and returns whether preparation completed.
     */
    public boolean prepare(String dataSource) {
        boolean result = false;
        this.dataSource = dataSource;
        try {
            if (player != null) {
                player.reset();
                player.setDataSource(dataSource);
                player.prepare();
                result = true;
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }

    public boolean pause() {
        boolean result = false;
        if (player != null) {
            player.pause();
            result = true;
        }
        return result;
    }

    /**
     * After freeing the player and cancelling the timer, it tells the manager onPreparing and
     * builds a fresh player, so a following prepare works with no extra setup.
     */
    public void stop() {
        if (player != null) {
            player.stop();
            player.release();
        }
        if (progressTimer != null) {
            progressTimer.cancel();
            progressTimer = null;
        }
        if (manager != null) {
            manager.onPreparing();
        }
        initPlayer();
    }

    /**
     * Leaves player null. Unlike stop(), nothing rebuilds it, so later start, pause and prepare
     * calls return false.
     */
    public void release() {
        if (player != null) {
            player.release();
            player = null;
        }
        if (progressTimer != null) {
            progressTimer.cancel();
            progressTimer = null;
        }
    }

    public PlayerCallback getManager() {
        return manager;
    }

    /**
     * Cancels the progress timer, so no report reaches the new manager until the next start().
     */
    public void setManager(PlayerCallback manager) {
        if (progressTimer != null) {
            progressTimer.cancel();
            progressTimer = null;
        }
        this.manager = manager;
    }

    /**
     * Runs on the timer thread. Position and duration are read here and captured by the Runnable,
     * so the manager gets the values from the moment of the tick. Exceptions thrown by a player in
     * the wrong state are printed and the tick is skipped.
     */
    private void updateProgress() {
        try {
            if (player != null && player.isPlaying()) {
                try {
                    final int position = player.getCurrentPosition();
                    final int duration = player.getDuration();
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (manager != null) {
                                manager.onProgress(position, duration);
                            }
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    /**
     * Media Player 事件回调方法
     */

    @Override
    public void onPrepared(MediaPlayer player) {
        // Once the source is ready, the ProgressListener receives the total duration.
        if (manager != null) {
            manager.onPrepared(this);
        }
        if (progressListener != null) {
            progressListener.onProgress(player.getDuration());
        }
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        if (manager != null) {
            manager.onBufferingUpdate(this, percent);
        }
    }


    @Override
    public void onCompletion(MediaPlayer mp) {
        if (manager != null) {
            manager.onCompletion(this);
        }
    }

    /**
     * Returning false makes MediaPlayer follow an error with onCompletion, so PlayerCallback.onCompletion also
     * fires after errors.
     */
    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        return false;
    }

    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        // Returning false leaves info events to the player's default handling.
        return false;
    }


    @Override
    public void onSeekComplete(MediaPlayer mp) {
        if (manager != null) {
            manager.onSeekComplete(this);
        }
    }


    @Override
    public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {

    }

    @Override
    public void onTimedText(MediaPlayer mp, TimedText text) {
    }

    /**
     * Cancels the timer and task when the wrapper is collected without stop() or release().
     */
    @Override
    protected void finalize() throws Throwable {
        if (progressTimer != null) {
            progressTimer.cancel();
            progressTimer = null;
        }
        if (progressTask != null) {
            progressTask.cancel();
            progressTask = null;
        }
        super.finalize();
    }

    /**
     * Events the wrapper forwards to its manager; onProgress is always delivered on the wrapper's
     * handler thread.
     */
    public interface PlayerCallback {
        void onPreparing();

        void onCompletion(MediaPlayerWrapper mediaPlayerWrapper);

        void onBufferingUpdate(MediaPlayerWrapper mediaPlayerWrapper, int percent);

        void onProgress(int position, int duration);

        void onPrepared(MediaPlayerWrapper mediaPlayerWrapper);

        void onSeekComplete(MediaPlayerWrapper mediaPlayerWrapper);
    }

    /**
     * Receives the duration in milliseconds once preparation finishes.
     */
    public interface ProgressListener {
        void onProgress(int duration);
    }
}
