/*
 * Plays one audio URL in a started service that keeps its own notification with play/pause and
 * close controls. Callers use start(), which passes the name and URL as extras. onStartCommand
 * sets the title, goes foreground on API 26+, and hands the URL to loadAndPlay. loadAndPlay
 * prepares the service's MediaPlayer asynchronously so that onPrepared starts it. The prepared
 * flag, set only in onPrepared, gates the play/pause broadcast. Completion, the close action, a
 * removed task and a load failure all end in stopSelf, and onDestroy then releases the player, the
 * receiver and the notification.
 */
package net.fenrezo.android.media.audio.background;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.IBinder;
import android.os.PowerManager;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.widget.Toast;

import java.io.IOException;

import net.fenrezo.android.common.tools.ToastUtils;

public class AudioBackgroundService extends Service implements
        MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener,
        MediaPlayer.OnPreparedListener {

    private MediaPlayer mediaPlayer;
    /**
     * False from each loadAndPlay until onPrepared; while false, play/pause broadcasts are
     * ignored, so start() is never called on a player that is still preparing.
     */
    private boolean prepared;
    private AudioNotification notification;
    private static final String EXTRA_AUDIO_NAME = "PARAM_AUDIO_NAME";
    private static final String EXTRA_AUDIO_URL = "PARAM_AUDIO_URL";
    private IntentFilter actionFilter = new IntentFilter();
    /**
     * Receives the broadcasts sent by AudioNotification's close and play/pause controls; it is
     * registered in onCreate and unregistered in release.
     */
    private BroadcastReceiver actionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (!TextUtils.isEmpty(action)) {
                if (TextUtils.equals(action, "AUDIO_ACTION_DELETE")) {
                    stopSelf();
                } else if (TextUtils.equals(action, "AUDIO_ACTION_PLAY_PAUSE")) {
                    if (mediaPlayer == null || !prepared) {
                        return;
                    }
                    // Toggles by the player's current state and mirrors the result in the
                    // notification, so the button image follows each tap.
                    if (mediaPlayer.isPlaying()) {
                        mediaPlayer.pause();
                        notification.showPaused();
                    } else {
                        mediaPlayer.start();
                        notification.showPlaying();
                    }
                }
            }
        }
    };

    public static void start(Context context, String audioName, String audioUrl) {
        Intent intent = new Intent(context.getApplicationContext(), AudioBackgroundService.class);
        intent.putExtra(EXTRA_AUDIO_NAME, audioName);
        intent.putExtra(EXTRA_AUDIO_URL, audioUrl);
        // On API 26+ a service started this way must soon call startForeground, which
        // onStartCommand does under the same version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(intent);
        } else {
            context.startService(intent);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        initPlayer();
        notification = new AudioNotification(this);
        actionFilter.addAction("AUDIO_ACTION_DELETE");
        actionFilter.addAction("AUDIO_ACTION_PLAY_PAUSE");
        registerReceiver(actionReceiver, actionFilter);
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // A null intent carries no URL, so there is nothing to play and the service stops.
        if (intent == null) {
            stopSelf();
        } else {

            String audioName = intent.getStringExtra(EXTRA_AUDIO_NAME);
            String audioUrl = intent.getStringExtra(EXTRA_AUDIO_URL);

            // The title must be set before buildNotification so the foreground notification shows
            // it; a missing extra sets it to null.
            notification.setTitle(audioName);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // The channel must exist before a notification is posted to it; the first
                // notification is built in the buffering state, with the spinner in place of the
                // button.
                notification.createChannel(this);
                startForeground(AudioNotification.NOTIFICATION_ID, notification.buildNotification(true, true));
            }

            // A later start replaces the current audio, because loadAndPlay resets the existing
            // player.
            loadAndPlay(audioUrl);

        }

        return START_NOT_STICKY;
    }


    @Override
    public void onTaskRemoved(Intent rootIntent) {
        // release runs again from onDestroy after stopSelf; the catch in release absorbs the
        // second unregisterReceiver, which throws for a receiver that is no longer registered.
        release();
        stopSelf();
        super.onTaskRemoved(rootIntent);
    }

    private void release() {
        try {
            notification.cancel();
            unregisterReceiver(actionReceiver);
            // The player is set to null so that a later loadAndPlay builds a new one.
            if (mediaPlayer != null) {
                mediaPlayer.release();
                mediaPlayer = null;
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        release();
        super.onDestroy();
    }

    public void loadAndPlay(String url) {
        // A null or empty URL shows a toast and ends the service without touching the player.
        if (TextUtils.isEmpty(url)) {
            Toast.makeText(getApplicationContext(), "无效音频地址", Toast.LENGTH_SHORT).show();
            stopSelf();
        } else {
            // After release the player is null and is rebuilt; otherwise reset returns it to the
            // idle state, where setDataSource is allowed.
            if (mediaPlayer == null) {
                initPlayer();
            } else {
                mediaPlayer.reset();
            }
            prepared = false;
            try {
                // The spinner stays until onPrepared switches the notification to playing.
                notification.showBuffering();
                mediaPlayer.setDataSource(url);
                // prepareAsync returns at once; onPrepared or onError follows later on the
                // listeners set in initPlayer.
                mediaPlayer.prepareAsync();
            } catch (IOException e) {
                e.printStackTrace();
                showPlayError();
                stopSelf();
            }
        }
    }


    private void initPlayer() {
        mediaPlayer = new MediaPlayer();
        // A partial wake lock keeps the CPU running while audio plays with the screen off.
        mediaPlayer.setWakeMode(getApplicationContext(), PowerManager.PARTIAL_WAKE_LOCK);
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mediaPlayer.setVolume(1.0f, 1.0f);

        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnErrorListener(this);
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        prepared = true;
        mediaPlayer.start();
        notification.showPlaying();
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        stopSelf();
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        showPlayError();
        // Returning false makes MediaPlayer also call onCompletion, which stops the service.
        return false;
    }

    private void showPlayError() {
        ToastUtils.createSnackbar("音乐试听，播放失败");
    }
}
