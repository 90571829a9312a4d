/*
 * Posts notifications that open an activity when tapped, with a shortcut for finished downloads.
 * notifyDownloadComplete checks that the file exists and passes an open-file intent to
 * showNotification. On Android O and later, showNotification first registers the default channel.
 * Each post increments a shared static counter used as the notification id, so within one process
 * successive notifications appear as separate entries. isNotificationEnabled reports whether
 * notifications are allowed and treats any error as enabled.
 */
package net.fenrezo.android.extension.notification;

import android.annotation.TargetApi;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.annotation.DrawableRes;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.text.TextUtils;

import java.io.File;

import net.fenrezo.android.common.config.AppConfig;
import net.fenrezo.android.common.config2.AppPreferences;
import net.fenrezo.android.common.tools.NotificationUtil;

public class NotificationHelper {

    //定义一个NotificationChannel
    @TargetApi(26)
    private static void createChannel(Context context) {
        // Re-creating an existing channel on every post is accepted by NotificationManager; it
        // updates the name and description but keeps the existing importance.
        NotificationChannel channel = new NotificationChannel(DEFAULT_CHANNEL_ID, "默认", NotificationManager.IMPORTANCE_DEFAULT);
        channel.setDescription(CHANNEL_DESCRIPTION);
        NotificationManager notificationManager = context.getSystemService(NotificationManager.class);
        if (notificationManager != null) {
            notificationManager.createNotificationChannel(channel);
        }
    }


    private static final String DEFAULT_CHANNEL_ID = "Default";
    private static final String CHANNEL_DESCRIPTION = "发出提示音并弹出通知";

    //ID，每个通知的ID都需保持唯一，可以避免覆盖
    private static int notificationId = 0;

    /**
     * 通知点击打开文件（文件下载完成等）
     */
    public static void notifyDownloadComplete(final Context context, final String localFilePath) {
        // An empty or null path means there is nothing to open, so no notification is shown.
        if (TextUtils.isEmpty(localFilePath)) {
            return;
        }

        File file = new File(localFilePath);
        if (file.exists()) {
            showNotification(context, AppConfig.iconResId,
                    "download", "下载完成", String.format("点击打开文件%s", file.getName()),
                    NotificationUtil.buildOpenFileIntent(new File(localFilePath)));

        }
    }

    /**
     * @param context    上下文
     * @param icon       图标
     * @param tag        tag
     * @param title      标题
     * @param msg        消息内容
     * @param baseIntent 点击后跳转的intent
     */
    public static void showNotification(Context context, @DrawableRes int icon, String tag, String title, String msg, Intent baseIntent) {
        NotificationCompat.Builder builder;
        // 兼容android8.0 和以下
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createChannel(context);
            builder = new NotificationCompat.Builder(context, DEFAULT_CHANNEL_ID);
        } else {
            builder = new NotificationCompat.Builder(context);
        }

        // Incremented before use, so the first notification gets id 1.
        notificationId++;
        builder.setContentTitle(title).setContentText(msg).setSmallIcon(icon).setAutoCancel(true)
                .setContentIntent(PendingIntent.getActivity(context, 0, baseIntent, PendingIntent.FLAG_UPDATE_CURRENT));
        // The tag is the package name plus the caller's tag, e.g. "download" for completed files;
        // the tag and id together identify the entry.
        NotificationManagerCompat.from(context).notify(AppPreferences.getPackageName() + tag, notificationId, builder.build());
    }

    public static boolean isNotificationEnabled(Context context) {
        boolean ret = true;
        try {
            ret = NotificationManagerCompat.from(context).areNotificationsEnabled();
        } catch (Exception e) {
            e.printStackTrace();
            // A failing check reads as enabled.
            ret = true;
        }

        return ret;
    }
}
