/*
 * Finds an already available copy of a file and decides whether to hand it over or start fetching
 * it. findCachedFile checks the given local path first, then a cache file named from the MD5 of
 * the URL plus its extension. showDownloadPrompt uses that result: a found file goes to
 * ResultCallback, otherwise ActionCallback runs, after a confirmation popup when on a mobile
 * network. isCarrierType matches a file's type against a fixed code list, and openResource passes
 * viewing to FilePreviewer.
 */
package net.fenrezo.android.extension.file;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;

import java.io.File;

import net.fenrezo.android.common.file.FileTypes;
import net.fenrezo.android.common.security.Md5Utils;
import net.fenrezo.android.common.tools.AlertPopup;
import net.fenrezo.android.common.tools.CollectionUtils2;
import net.fenrezo.android.common.tools.NetworkUtils;
import net.fenrezo.android.core.file.FileHelper;
import net.fenrezo.android.core.file.StorageLocation;
import net.fenrezo.android.media.resourceselect.helper.FilePreviewer;

public class DownloadUtil {

    /**
     * Type codes compared by isCarrierType; each entry is matched as an exact string against the
     * result of FileTypes.getFileType.
     */
    private static String[] carrierTypes = new String[]{"3", "2", "7", "3303", "3302"};

    /**
     * 找到本地文件时回调resultCallback，否则执行actionCallback（非wifi环境下先提示）
     */
    public static void showDownloadPrompt(Activity context, View modal, String url, String filePath, ResultCallback resultCallback, final ActionCallback actionCallback) {
        // A non-empty result means a usable file exists, and it skips all network checks;
        // resultCallback is called without a null check, so it must be supplied.
        String result = findCachedFile(url, filePath);
        if (!TextUtils.isEmpty(result)) {
            resultCallback.onResult(result, modal);
        } else if (context != null) {
            // 流量判断
            if (NetworkUtils.isMobileNetwork(context)) {
                // When context is null and no file was found, neither callback is called.
                new AlertPopup
                        .AlertBuilder(context, modal)
                        .setTitle("流量提醒")
                        .setContent("你当前处于非wifi环境下,继续将会产生手机流量,是否继续？")
                        .setPositiveText("继续")
                        .setNegativeText("取消")
                        .setButtonListener(new AlertPopup.ButtonClickListener() {
                            @Override
                            public void onButtonClick(View v, boolean isPositive) {
                                // Only the positive button runs the action; cancelling or
                                // dismissing leaves both callbacks uncalled.
                                if (isPositive && actionCallback != null) {
                                    actionCallback.onAction();
                                }
                            }
                        })
                        .build()
                        .show();
            } else if (actionCallback != null) {
                actionCallback.onAction();
            }
        }
    }

    /**
     * 根据filePath与url查询本地文件
     */
    public static String findCachedFile(String url, String filePath) {
        String path;
        if (!TextUtils.isEmpty(filePath)) {
            // 本地路径有值，判断文件是否存在
            File file = new File(filePath);
            // A zero-length file counts as missing, so an empty leftover from an interrupted write
            // is not returned.
            if (file.exists() && file.length() > 0) {
                return filePath;
            }
        }

        if (!TextUtils.isEmpty(url)) {
            // 远程路径有值，判断缓存文件是否存在
            String name = Md5Utils.md5(url);
            String ext = FileTypes.getExtension(url);
            path = FileHelper.getFilePath(StorageLocation.Cache, name + "." + ext);
            File rcFile = new File(path);
            if (rcFile.exists() && rcFile.length() > 0) {
                return path;
            }
        }

        // An empty string, not null, tells callers that neither location held a non-empty file.
        return "";
    }

    // 文件类型是否属于carrierTypes中的类型
    public static boolean isCarrierType(String remoteUrl, String localPath) {
        // A non-empty `remoteUrl` decides the type; otherwise `localPath` does.
        String type = !TextUtils.isEmpty(remoteUrl) ? FileTypes.getFileType(remoteUrl) : FileTypes.getFileType(localPath);

        for (String carrierType : carrierTypes) {
            // The first matching code returns true; an empty list or no match falls through to
            // false.
            if (CollectionUtils2.isEqual(type, carrierType)) {
                return true;
            }
        }

        return false;
    }

    // 统一查看资源
    public static void openResource(final Activity activity, String remoteUrl, String localPath, View modal) {
        // A null activity is ignored silently and no preview opens.
        if (activity != null) {
            FilePreviewer.openPath(activity, remoteUrl, localPath, modal);
        }
    }

    public interface ResultCallback {
        void onResult(String filePath, View modal);
    }

    public interface ActionCallback {
        void onAction();
    }
}
