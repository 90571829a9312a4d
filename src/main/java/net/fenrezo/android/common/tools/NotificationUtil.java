/*
 * Builds intents for other apps and system screens and starts them through startSafely. That
 * helper adds NEW_TASK for non-activity contexts and turns a missing handler into a toast. File
 * intents come from FileIntents with a file URI, then get their data replaced by shareableUri,
 * which gives a FileProvider content URI from Android 7 on. takePhoto alone waits for a result: it
 * starts the camera from a fragment and returns the path the photo will be written to.
 */
package net.fenrezo.android.common.tools;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.view.View;
import android.webkit.MimeTypeMap;

import java.io.File;

/**
 * Intents that open system screens and other apps: installing an APK, opening a file or folder,
 * the app's settings, the camera.
 */
public class NotificationUtil {

    public static void installApk(Context context, File apk) {
        if (context == null || apk == null || !apk.exists()) {
            return;
        }
        Intent intent = FileIntents.createApkIntent(apk);
        // setDataAndType replaces both data and type, so the APK type is read back from the intent
        // and passed again with the shareable URI.
        intent.setDataAndType(shareableUri(context, apk), intent.getType());
        startSafely(context, intent);
    }

    /**
     * An ACTION_VIEW intent for the file, typed by its extension (any type when unknown).
     */
    public static Intent buildOpenFileIntent(File file) {
        String extension = MimeTypeMap.getFileExtensionFromUrl(Uri.fromFile(file).toString());
        String mimeType = TextUtils.isEmpty(extension) ? null
                : MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase());
        return FileIntents.createViewIntent(file, TextUtils.isEmpty(mimeType) ? "*/*" : mimeType);
    }

    public static void openFile(Context context, File file) {
        if (context != null && file != null) {
            Intent intent = buildOpenFileIntent(file);
            // Same swap as installApk, keeping the type found from the extension.
            intent.setDataAndType(shareableUri(context, file), intent.getType());
            startSafely(context, intent);
        }
    }

    public static void openFolder(Context context, String path) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // This intent keeps a plain file URI and a folder type; it opens only if some app handles
        // that type, and otherwise startSafely shows a toast.
        intent.setDataAndType(Uri.fromFile(new File(path)), "resource/folder");
        startSafely(context, intent);
    }

    public static boolean canHandleIntent(Activity activity, Intent intent) {
        // resolveActivity gives null when no installed activity matches, so false means starting
        // the intent would fail.
        return activity != null && intent != null
                && intent.resolveActivity(activity.getPackageManager()) != null;
    }

    /**
     * The launcher activity of the first of the packages that is installed, or null.
     */
    public static ActivityInfo queryActivityInfo(Context context, String... packages) {
        if (context == null || packages == null) {
            return null;
        }
        PackageManager pm = context.getPackageManager();
        // Packages are tried in the given order, so an earlier one wins when several are
        // installed.
        for (String packageName : packages) {
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            intent.setPackage(packageName);
            ResolveInfo info = pm.resolveActivity(intent, 0);
            if (info != null && info.activityInfo != null) {
                return info.activityInfo;
            }
        }
        return null;
    }

    public static void launchActivity(Context context, ActivityInfo info) {
        if (context == null || info == null) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        // An explicit component built from the found activity starts exactly that entry of the
        // app.
        intent.setComponent(new ComponentName(info.packageName, info.name));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startSafely(context, intent);
    }

    /**
     * This app's details page in the system settings, where its permissions are.
     */
    public static void openSettings(Context context) {
        if (context == null) {
            return;
        }
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", context.getPackageName(), null));
        startSafely(context, intent);
    }

    public static void openNotificationSettings(Context context) {
        if (context == null) {
            return;
        }
        Intent intent;
        // Android 8 and later have a per-app notification screen; older versions get the app's
        // details page instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            intent.putExtra(Settings.EXTRA_APP_PACKAGE, context.getPackageName());
        } else {
            intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                    Uri.fromParts("package", context.getPackageName(), null));
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startSafely(context, intent);
    }

    /**
     * Starts the camera for a photo into a new file in the app's picture folder and returns that
     * file's path; an empty path when no camera app is there.
     */
    public static String takePhoto(Fragment fragment, View anchor, int requestCode) {
        Context context = fragment.getContext();
        if (context == null) {
            return "";
        }
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // With no camera app, the method shows a toast and returns "" without starting anything.
        if (intent.resolveActivity(context.getPackageManager()) == null) {
            ToastUtils.showToast(context, "没有可用的相机");
            return "";
        }
        // Falls back to internal app storage when external app storage is unavailable.
        File dir = context.getExternalFilesDir(android.os.Environment.DIRECTORY_PICTURES);
        if (dir == null) {
            dir = context.getFilesDir();
        }
        dir.mkdirs();
        // The file is only named here and the camera app writes it, so the returned path points to
        // a photo only once the camera has saved it.
        File photo = new File(dir, "IMG_" + DateUtil.formatNow() + ".jpg");
        intent.putExtra(MediaStore.EXTRA_OUTPUT, shareableUri(context, photo));
        // The write grant lets the camera app write through the content URI that is used from
        // Android 7.
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        fragment.startActivityForResult(intent, requestCode);
        return photo.getPath();
    }

    /**
     * From Android 7 a file URI in an intent to another app throws FileUriExposedException, so
     * there the file goes through the app's FileProvider (res/xml/file_paths) as a content URI.
     */
    private static Uri shareableUri(Context context, File file) {
        // The authority must match the provider this package declares, and a file outside its
        // configured paths makes getUriForFile throw IllegalArgumentException.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                ? FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file)
                : Uri.fromFile(file);
    }

    private static void startSafely(Context context, Intent intent) {
        // Starting an activity from a non-activity context needs NEW_TASK.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            ToastUtils.showToast(context, "没有可以打开的应用");
        }
    }
}
