/*
 * Writes a bitmap as a JPEG on a background thread and can ask the media scanner to index it. The
 * resulting path is then posted back to the UI thread through a view. Public pictures storage is
 * tried first, then the app's own pictures folder.
 */
package net.fenrezo.android.common.tools;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.os.Environment;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Saves pictures where the gallery finds them.
 */
public class MediaSaver {

    /**
     * Writes the bitmap as a JPEG into the pictures folder on a worker thread; with scan the
     * gallery is told about it. The callback gets the path, or null on failure, on the UI thread
     * through view.
     */
    public static void saveBitmapAsync(final Activity activity, final View view, final Bitmap bitmap,
                                       final boolean scan, final SaveCallback callback) {
        // Each call starts a new thread of its own, so saves do not wait for each other.
        new Thread(new Runnable() {
            @Override
            public void run() {
                final String path = saveBitmap(activity, bitmap);
                if (path != null && scan) {
                    scanFile(activity, path);
                }
                if (callback != null) {
                    // view is used only when a callback is given and must then be non-null;
                    // posting through it moves onSaved onto the UI thread.
                    view.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onSaved(path);
                        }
                    });
                }
            }
        }, "MediaSaver").start();
    }

    private static String saveBitmap(Context context, Bitmap bitmap) {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        // Falls back to the app-specific folder when the public one is unavailable or cannot be
        // created.
        if (dir == null || (!dir.exists() && !dir.mkdirs())) {
            dir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        }
        if (dir == null) {
            return null;
        }
        // Names have one-second resolution, so two saves in the same second use the same name and
        // the later one replaces the earlier file.
        File file = new File(dir, "IMG_" + DateUtil.formatNow() + ".jpg");
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out)) {
                return null;
            }
            out.flush();
            return file.getPath();
        } catch (IOException e) {
            return null;
        } finally {
            if (out != null) {
                try {
                    // Close errors are ignored because the returned path has already been decided.
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    public static void scanFile(Context context, String path) {
        if (context != null && path != null) {
            // Uses the application context so the scan holds no reference to an activity.
            MediaScannerConnection.scanFile(context.getApplicationContext(), new String[]{path}, null, null);
        }
    }

    public interface SaveCallback {
        void onSaved(String path);
    }
}
