/*
 * Handles DownloadManager broadcasts. On a completion or a notification click it picks the
 * download id and queries that download's row. When the status is successful, it resolves the
 * local file path and asks NotificationHelper to post an open-file notification. Any other action
 * or status produces nothing.
 */
package net.fenrezo.android.extension.download;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;

import net.fenrezo.android.extension.notification.NotificationHelper;

public class DownloadReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // A completion broadcast carries a single id. A click broadcast carries an array whose
        // first entry replaces it, so only one clicked download is handled.
        long id = intent.getExtras().getLong(DownloadManager.EXTRA_DOWNLOAD_ID, 0);
        long[] clickedIds = intent.getLongArrayExtra(DownloadManager.EXTRA_NOTIFICATION_CLICK_DOWNLOAD_IDS);
        if (clickedIds != null && clickedIds.length > 0) {
            id = clickedIds[0];
        }
        if (intent.getAction()
                .equals(DownloadManager.ACTION_DOWNLOAD_COMPLETE) ||
                intent.getAction()
                        .equals(DownloadManager.ACTION_NOTIFICATION_CLICKED)) {
            handleDownloadComplete(context, id);
        }
    }

    private void handleDownloadComplete(Context context, long id) {
        DownloadManager downloader = (DownloadManager) context.getSystemService
                (Context.DOWNLOAD_SERVICE);
        DownloadManager.Query query = new DownloadManager.Query();
        // 根据download的id查询
        query.setFilterById(id);
        // The cursor is closed below whether or not a row was found.
        Cursor c = downloader.query(query);
        if (c != null && c.moveToFirst()) {
            int status = c.getInt(c.getColumnIndexOrThrow(DownloadManager.COLUMN_STATUS));
            switch (status) {
                case DownloadManager.STATUS_SUCCESSFUL:
                    NotificationHelper.notifyDownloadComplete(context, resolvePath(c));
                    break;
                default:
                    break;
            }
        }
        if (c != null) {
            c.close();
        }
    }

    private String resolvePath(Cursor cursor) {
        String uriString = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uriString = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
            if (uriString != null) {
                uriString = Uri.parse(uriString).getPath();
            }
        } else {
            uriString = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_FILENAME));
        }


        return uriString;
    }
}
