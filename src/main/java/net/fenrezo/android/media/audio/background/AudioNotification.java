/*
 * Builds and updates the single custom notification for background audio, with a title, a
 * play/pause button, a close button and a buffering spinner. buildNotification renders one of
 * three states from two flags: buffering (true, true), playing (true, false) and paused (false,
 * false). showBuffering, showPlaying and showPaused post these states under one fixed ID, so each
 * replaces the last. The buttons and the swipe-away send broadcasts that AudioBackgroundService's
 * receiver handles.
 */
package net.fenrezo.android.media.audio.background;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.view.View;
import android.widget.RemoteViews;

import net.fenrezo.android.media.R;

public class AudioNotification {

    private Service service;

    /**
     * AudioBackgroundService passes this same ID to startForeground, so later notify calls update
     * the foreground notification instead of adding a second one.
     */
    static final int NOTIFICATION_ID = 33015620;

    private static final String CHANNEL_ID = "MusicPlay";

    private static final String CHANNEL_NAME = "音乐播放";

    private static final String CHANNEL_DESCRIPTION = "在通知栏显示通知";

    private static final int REQUEST_CODE = 3300;

    private String title = "试听音频";

    public AudioNotification(Service service) {
        this.service = service;
    }

    public void showPlaying() {
        notify(true, false);
    }

    public void showPaused() {
        notify(false, false);
    }

    public void cancel() {
        NotificationManagerCompat.from(service).cancel(NOTIFICATION_ID);
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void showBuffering() {
        notify(true, true);
    }

    @TargetApi(Build.VERSION_CODES.O)
    public void createChannel(Context context) {
        // Low importance makes the notification silent on API 26+.
        NotificationChannel channel = new NotificationChannel(CHANNEL_ID, CHANNEL_NAME, NotificationManager.IMPORTANCE_LOW);
        channel.setDescription(CHANNEL_DESCRIPTION);
        NotificationManager manager = context.getSystemService(NotificationManager.class);
        if (manager != null) {
            manager.createNotificationChannel(channel);
        }
    }

    private void notify(boolean playing, boolean buffering) {
        Notification notification = buildNotification(playing, buffering);
        NotificationManagerCompat.from(service).notify(NOTIFICATION_ID, notification);
    }


    public Notification buildNotification(boolean playing, boolean buffering) {
        NotificationCompat.Builder builder;
        // Channels exist only from API 26; older builders take no channel ID and rely on the
        // priority set below.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder = new NotificationCompat.Builder(service, CHANNEL_ID);
        } else {
            builder = new NotificationCompat.Builder(service);
        }

        builder.setSmallIcon(R.mipmap.xm_audio_notify_icon)
                .setDeleteIntent(deleteIntent())
                .setPriority(Notification.PRIORITY_HIGH);

        RemoteViews remoteViews = new RemoteViews(service.getPackageName(), R.layout.xl_audio_notification_remote_view);

        remoteViews.setTextViewText(R.id.tv_backgroundMusic_notifyTitle, title);

        // While playing, the button shows the pause image; otherwise it shows the play image.
        remoteViews.setImageViewResource(R.id.iv_backgroundMusic_notifyPlay, playing ? R.mipmap.xm_play_pause : R.mipmap.xm_play_play);

        remoteViews.setOnClickPendingIntent(R.id.iv_backgroundMusic_notifyPlay, playPauseIntent());
        remoteViews.setOnClickPendingIntent(R.id.iv_backgroundMusic_notifyClose, deleteIntent());

        // While buffering, the progress bar replaces the play button, so the user can't toggle
        // before the player is prepared.
        remoteViews.setViewVisibility(R.id.iv_backgroundMusic_notifyPlay, buffering ? View.GONE : View.VISIBLE);
        remoteViews.setViewVisibility(R.id.pb_backgroundMusic_notifyProgress, buffering ? View.VISIBLE : View.GONE);

        // The same views serve both the collapsed and the expanded layout.
        builder.setContent(remoteViews)
                .setCustomBigContentView(remoteViews);

        return builder.build();
    }


    private PendingIntent deleteIntent() {
        // Both PendingIntents share a request code but differ in action, so the system keeps them
        // apart; this one-shot intent backs both the close button and swipe-away.
        Intent intent = new Intent("AUDIO_ACTION_DELETE");
        return PendingIntent.getBroadcast(service, REQUEST_CODE, intent, PendingIntent.FLAG_ONE_SHOT);
    }

    private PendingIntent playPauseIntent() {
        Intent intent = new Intent("AUDIO_ACTION_PLAY_PAUSE");
        // FLAG_UPDATE_CURRENT reuses one PendingIntent across rebuilds of the notification.
        return PendingIntent.getBroadcast(service, REQUEST_CODE, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

}
