/*
 * Downloads an APK quietly into a "muteupdate" cache folder, names it "name_md5.apk", and saves
 * its path in preferences under that same name once it checks out, so later calls can skip the
 * download or install it. download returns early if a saved path still exists or there is no
 * network. Otherwise it cancels calls in flight, clears the old record and starts an HTTP
 * download, keeping the call in pendingCalls. On success the md5 is read back from the returned
 * file's name and the file is hashed on a background task before its path is saved. isDownloaded
 * and install read the same key, so they need the same name and md5 given to download.
 */
package net.fenrezo.android.common.mutedownload;

import android.content.Context;
import android.text.TextUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import net.fenrezo.android.common.config2.AppPreferences;
import net.fenrezo.android.common.security.Md5Utils;
import net.fenrezo.android.common.tools.CollectionUtils2;
import net.fenrezo.android.common.tools.NetworkUtils;
import net.fenrezo.android.common.tools.NotificationUtil;
import net.fenrezo.android.core.concurrent.XLTask;
import net.fenrezo.android.core.file.FileHelper;
import net.fenrezo.android.core.file.StorageLocation;
import net.fenrezo.android.core.http.CallTask;
import net.fenrezo.android.core.http.HttpEngine;
import net.fenrezo.android.core.http.XLCall;
import net.fenrezo.android.core.http.callback.DownloadCallback;
import net.fenrezo.android.core.ui.AppContext;

public class MuteUpdateManager {
    /**
     * Calls in flight, keyed by the built "name_md5.apk" name. Entries leave the map on success or
     * through deleteDownload; cancelAll cancels calls but leaves their entries in place.
     */
    private HashMap<String, XLCall> pendingCalls;
    private String cacheDir;

    private static class SingletonHolder {
        public static MuteUpdateManager INSTANCE = new MuteUpdateManager();
    }

    public static MuteUpdateManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    public MuteUpdateManager() {
        pendingCalls = new HashMap<>(2);
        // Cache storage root plus "muteupdate". download creates the folder with ensureDir before
        // each download.
        cacheDir = FileHelper.getStorageDir(StorageLocation.Cache) + File.separator + "muteupdate";
    }


    /**
     * Example: download(url, "app", m) builds "app_m.apk" and the destination cacheDir/app_m.apk.
     * That name is used both as the preference key and as the key in pendingCalls.
     */
    public void download(String url, final String fileName, String md5) {

        if (isDownloaded(fileName, md5)) {
            //已经下载过了
            return;
        }

        if (!NetworkUtils.isNetworkConnected(AppContext.getApplication())) {
            //没网不下载
            return;
        }

        String readyFileName = buildFileName(fileName, md5);
        String destPath = String.format("%s/%s", cacheDir, readyFileName);
        // Runs before the new call is started, so only the latest download keeps going.
        cancelAll();
        FileHelper.ensureDir(cacheDir);
        // Removes the saved path for this key, so isDownloaded reports false until the new file
        // passes its check.
        deleteDownload(readyFileName);

        pendingCalls.put(readyFileName, startDownload(url, destPath, readyFileName));

    }

    private XLCall startDownload(String url, String destPath, final String fileName) {
        return HttpEngine.getInstance().download(url, destPath, true, new DownloadCallback<File>() {
            @Override
            public void onSuccess(XLCall<File> call, CallTask<File> task) {
                File element = task.getResult();
                pendingCalls.remove(fileName);
                // extractMd5 gives null unless the part between the last '_' and the last '.' is
                // exactly 32 characters. In that case the path is saved without any hash check.
                String md5 = extractMd5(element.getName());
                if (!TextUtils.isEmpty(md5)) {
                    verifyFile(element, md5, fileName);
                } else {
                    AppPreferences.setStringPref(fileName, element.getPath());
                }
            }

            @Override
            public void onFailure(XLCall<File> call, Throwable t) {

            }
        });
    }

    void deleteDownload(String fileName) {
        AppPreferences.removePref(fileName);
        pendingCalls.remove(fileName);
    }

    /**
     * The hash is computed in doInBackground. onPostExecute keeps or deletes the file. onError
     * removes the preference and the file.
     */
    private void verifyFile(final File file, final String originMd5, final String filename) {
        new XLTask(true) {
            @Override
            protected Object doInBackground() throws Throwable {
                return computeMd5();
            }

            protected String computeMd5() throws Throwable {
                return Md5Utils.getFileMd5(file);
            }

            @Override
            protected void onPostExecute(Object o) {
                String downloadedMd5 = (String) o;
                deleteIfStale(downloadedMd5);
            }

            protected void deleteIfStale(String downloadedMd5) {
                // TextUtils.equals is case-sensitive, so the md5 given to download must match
                // Md5Utils' output exactly, letter case included. On a mismatch the file is
                // deleted and no path is saved.
                if (!TextUtils.equals(downloadedMd5, originMd5)) {
                    if (file != null && file.exists()) {
                        file.delete();
                    }
                } else {
                    AppPreferences.setStringPref(filename, file.getPath());
                }
            }

            @Override
            protected void onError(Throwable e) {
                deleteDownload(filename);
                if (file != null && file.exists()) {
                    file.delete();
                }
            }
        }.execute();
    }

    /**
     * Skips calls that are null or already cancelled. The map is not emptied here.
     */
    public void cancelAll() {
        if (!CollectionUtils2.isEmpty(pendingCalls)) {
            for (Map.Entry<String, XLCall> entry : pendingCalls.entrySet()) {
                XLCall call = entry.getValue();
                if (call != null && !call.isCanceled()) {
                    call.cancel();
                }
            }
        }
    }

    /**
     * True only when a path was saved for "name_md5.apk" and that file still exists. A saved path
     * whose file has been deleted gives false.
     */
    public boolean isDownloaded(String fileName, String md5) {
        String temp = AppPreferences.getStringPref(buildFileName(fileName, md5), "");
        if (TextUtils.isEmpty(temp)) {
            return false;
        }
        File file = new File(temp);
        return file.exists();

    }

    /**
     * Does nothing when no path was saved. Unlike isDownloaded, it does not check that the file
     * still exists.
     */
    public void install(Context context, String fileName, String md5) {
        String apkPath = AppPreferences.getStringPref(buildFileName(fileName, md5), "");
        if (!TextUtils.isEmpty(apkPath)) {
            File file = new File(apkPath);
            NotificationUtil.installApk(context, file);
        }
    }

    private String buildFileName(String name, String md5) {
        return String.format("%s_%s.apk", name, md5);
    }

    // takes the 32-char md5 between the last '_' and the last '.' of a name built by buildFileName
    private String extractMd5(String name) {
        String md5 = null;
        if (!TextUtils.isEmpty(name)) {
            // Example: "my_app_<32 chars>.apk". The last '_' sits just before the md5, so
            // underscores inside the name do no harm. The substring ends at ".apk".
            int indexOf = name.lastIndexOf('_');
            if (indexOf >= 0) {
                int lastIndex = name.lastIndexOf('.');
                if (lastIndex >= 0) {
                    String extracted = name.substring(indexOf + 1, lastIndex);
                    if (extracted.length() == 32) {
                        md5 = extracted;
                    }
                }
            }
        }
        return md5;
    }
}
