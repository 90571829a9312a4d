/*
 * Routes a resource or a path to a viewer picked by the numeric file type that FileTypes derives
 * from the path. Some types go to in-app image, video and audio screens. Others go through
 * openByFileType, which starts DownloadActivity when there is no non-empty local file and
 * otherwise fires an intent built for that type. openPreview handles a whole list, and
 * openResource and openPath both end in openPathWithName. A path whose type matches no branch is
 * classified again by extension against string-array resources through hasSuffixIn.
 */
package net.fenrezo.android.media.resourceselect.helper;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.ArrayRes;
import android.text.TextUtils;
import android.view.View;

import java.io.File;
import java.util.List;

import net.fenrezo.android.common.file.FileTypes;
import net.fenrezo.android.common.model.M_Resource;
import net.fenrezo.android.common.tools.CollectionUtils2;
import net.fenrezo.android.common.tools.FileIntents;
import net.fenrezo.android.common.tools.NotificationUtil;
import net.fenrezo.android.common.tools.NumberUtils;
import net.fenrezo.android.common.tools.ToastUtils;
import net.fenrezo.android.core.file.FileUris;
import net.fenrezo.android.media.R;
import net.fenrezo.android.media.audio.AudioPreviewActivity;
import net.fenrezo.android.media.image.XLImagePreviewActivity;
import net.fenrezo.android.media.resourceselect.activity.DownloadActivity;
import net.fenrezo.android.media.resourceselect.util.ResourceSelectHelper;
import net.fenrezo.android.media.video.XLVideoActivity;

public class FilePreviewer {
    /**
     * 通用预览方法
     */
    public static void openPreview(Context context,
                                   List<M_Resource> list,
                                   int position,
                                   View view) {
        // position must be a valid index into list; the available path or URL drives both the type
        // check and the lookup in the URL list.
        M_Resource resource = list.get(position);
        String path = resource.getAvailablePathOrUrl();
        int fileType = NumberUtils.parseInt(FileTypes.getFileType(path));
        switch (fileType) {
            case 6:
                List<String> resourcePaths = ResourceSelectHelper.getUrls(list);
                // If the path is not in that list, indexOf gives -1, and the viewer starts at the
                // first entry instead of getting a negative position.
                int index = resourcePaths.indexOf(path);
                if (index < 0) {
                    index = 0;
                }
                // context must be an Activity here, or the cast throws ClassCastException.
                XLImagePreviewActivity.showImagesFromView((Activity) context, view, resourcePaths, ResourceSelectHelper.getThumbnailUrls(list), index);
                break;
            default:
                // Other types open only this one resource, passing its URL and local path
                // separately instead of the available path.
                openResource(context, resource, view);
                break;
        }
    }

    public static void openResource(Context context, M_Resource resource, View sharedImage) {
        if (resource != null) {
            // A null resource is ignored; the decoded file name is used only by the audio branch
            // of openPathWithName.
            openPathWithName(context, resource.getUrl(), resource.getPath(), sharedImage, resource.getDecodedFileName());
        }
    }

    public static void openPath(Context context, String resourceUrl, String localPath, View sharedImage) {
        // The empty name matters only if the path turns out to be audio.
        openPathWithName(context, resourceUrl, localPath, sharedImage, "");
    }

    public static void openPathWithName(Context context, String resourceUrl, String localPath, View sharedImage, String name) {
        // Nothing opens when both are empty; otherwise the local path wins, e.g. an empty
        // localPath with a URL gives the URL, and both set gives the local path.
        if (TextUtils.isEmpty(resourceUrl) && TextUtils.isEmpty(localPath)) {
            return;
        }
        String path = TextUtils.isEmpty(localPath) ? resourceUrl : localPath;
        String fileType = FileTypes.getFileType(path);
        int type = NumberUtils.parseInt(fileType);
        if (type == 6) {
            String imagePath;
            imagePath = TextUtils.isEmpty(localPath) ? resourceUrl : localPath;
            XLImagePreviewActivity.showImage((Activity) context, sharedImage, imagePath, null);
        } else if (type == 4) {
            // path here is the local path when set and the URL otherwise.
            XLVideoActivity.from(context).play(path);
        } else if (type == 5) {
            path = TextUtils.isEmpty(localPath) ? resourceUrl : localPath;
            AudioPreviewActivity.start(context, name, path);
        } else if (type == 3) {
            // Types 3, 2, 7 and 3302 pass through unchanged so openByFileType can ensure a local
            // file and then pick the matching intent.
            openByFileType(context, resourceUrl, localPath, 3);
        } else if (type == 2) {
            openByFileType(context, resourceUrl, localPath, 2);

        } else if (type == 7) {
            openByFileType(context, resourceUrl, localPath, 7);

        } else if (type == 3302) {
            openByFileType(context, resourceUrl, localPath, 3302);
        } else {
            // The extension is checked against the text, archive, APK and Flash arrays in that
            // order, and the first match picks a code; the codes 3301 to 3305 only have to agree
            // with the checks in openByFileType.
            String fileName = FileTypes.getExtension(path);
            if (hasSuffixIn(context, fileName, R.array.fileEndingText)
                    || hasSuffixIn(context, fileName, R.array.fileEndingWebText)) {
                //文本
                openByFileType(context, resourceUrl, localPath, 3303);
            } else if (hasSuffixIn(context, fileName, R.array.fileEndingRar)) {
                //压缩文件
                openByFileType(context, resourceUrl, localPath, 3305);

            } else if (hasSuffixIn(context, fileName, R.array.fileEndingAPK)) {
                //安卓安装包
                openByFileType(context, resourceUrl, localPath, 3301);

            } else if (hasSuffixIn(context, fileName, R.array.fileEndingFlash)) {
                //Flash
                openByFileType(context, resourceUrl, localPath, 3304);

            } else {
                // With no extension match, a missing or zero-length file is downloaded with an
                // empty local path and an empty type; otherwise NotificationUtil.openFile opens
                // it.
                File file = TextUtils.isEmpty(localPath) ? new File(resourceUrl) : new File(localPath);
                if (!file.exists() || file.length() <= 0) {
                    //去下载
                    if (resourceUrl != null) {
                        DownloadActivity.start(context, resourceUrl, "", FileTypes.getExtension(resourceUrl), "", true);
                    }
                } else {
                    NotificationUtil.openFile(context, file);
                }
            }
        }
    }

    /**
     * Sends ACTION_VIEW with MIME type audio/mp3 and returns true only after startActivity; it
     * returns false without starting anything when no app can handle the intent.
     */
    public static boolean openAudioWithSystemPlayer(Activity activity, String audioPath) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        FileUris.setIntentDataAndType(intent, FileUris.toUri(audioPath), "audio/mp3");
        if (NotificationUtil.canHandleIntent(activity, intent)) {
            activity.startActivity(intent);
            return true;
        }
        return false;
    }

    public static void openByFileType(Context context, String url, String localPath, int type) {
        Intent intent = null;
        // 3305 stops here with a snackbar, before any file or download check, so this method never
        // downloads such files.
        if (type == 3305) {
            //不支持预览
            ToastUtils.createSnackbar("暂不支持此文件格式的预览，请至web端下载后查看");
            return;
        }

        // The local path is preferred; a missing or zero-length file starts DownloadActivity,
        // which gets the local path and the type code as a string, e.g. "3302".
        File file = TextUtils.isEmpty(localPath) ? new File(url) : new File(localPath);
        if (!file.exists() || file.length() <= 0) {
            //去下载
            if (url != null) {
                DownloadActivity.start(context, url, localPath, FileTypes.getExtension(url), String.valueOf(type), true);
            }
        } else {
            // A type outside these cases leaves intent null, so nothing starts.
            switch (type) {
                case 3301:
                    intent = FileIntents.createApkIntent(file);
                    break;
                case 3304:
                    intent = FileIntents.createFlashIntent(file);
                    break;
                case 2:
                    intent = FileIntents.createPptIntent(file);
                    break;
                case 3:
                    intent = FileIntents.createWordIntent(file);
                    break;
                case 3302:
                    intent = FileIntents.createPdfIntent(file);
                    break;
                case 7:
                    intent = FileIntents.createOtherIntent(file);
                    break;
                case 3303:
                    intent = FileIntents.createTextIntent(file);
                    break;
            }
            // ActivityNotFoundException from startActivity is caught and shown as a toast instead
            // of reaching the caller.
            try {
                if (intent != null) {
                    context.startActivity(intent);
                }
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
                ToastUtils.showToast(context, "未找到可以打开该文件类型的应用");
            }
        }
    }

    public static boolean hasSuffixIn(Context context, String fileName, @ArrayRes int filter) {
        // The array is read first; an empty fileName or an empty array returns false. Matching is
        // a case-sensitive endsWith, so "txt" matches an entry "txt" or "xt" but not "TXT".
        String[] abledTextFileEndings = context.getResources().getStringArray(filter);
        if (TextUtils.isEmpty(fileName) || CollectionUtils2.isEmpty(abledTextFileEndings)) {
            return false;
        }
        for (String ending : abledTextFileEndings) {
            if (fileName.endsWith(ending)) {
                return true;
            }
        }
        return false;
    }
}
