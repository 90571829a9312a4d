/*
 * Static helpers for the picker's result: reading the selected list out of a returned Intent,
 * merging it with an existing list, and finding, removing, counting or extracting resources by
 * path, URL and file type. Path matching uses getAvailablePathOrUrl throughout.
 * checkMobileNetworkThenRun shows an AlertPopup on a mobile network when a video without a disk id
 * is present, and otherwise calls the proceed listener directly.
 */
package net.fenrezo.android.media.resourceselect.util;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.fenrezo.android.common.config2.AppPreferences;
import net.fenrezo.android.common.file.FileTypes;
import net.fenrezo.android.common.model.M_Resource;
import net.fenrezo.android.common.tools.AlertPopup;
import net.fenrezo.android.common.tools.CollectionUtils2;
import net.fenrezo.android.common.tools.NetworkUtils;
import net.fenrezo.android.media.resourceselect.helper.ResourceSelectLauncher;

import rx.Observable;
import rx.functions.Action1;

public class ResourceSelectHelper {

    /**
     * The result is null when data is null and existingList is empty. With a non-empty
     * existingList, the picked items are appended to whatever filterKeyedResources returns, so
     * that returned list must accept addAll.
     */
    public static ArrayList<M_Resource> mergeSelectedResources(Intent data, List<M_Resource> existingList) {
        ArrayList<M_Resource> pickedList = ResourceSelectHelper.getSelectedResources(data);
        ArrayList<M_Resource> resourceList = null;
        if (!CollectionUtils2.isEmpty(existingList)) {
            resourceList = ResourceSelectLauncher.filterKeyedResources(existingList);
            if (pickedList != null) {
                resourceList.addAll(pickedList);
            }
        } else {
            resourceList = pickedList;
        }
        return resourceList;
    }

    /**
     * Same as the two-argument form, with no file type override.
     */
    public static ArrayList<M_Resource> getSelectedResources(Intent data) {
        return getSelectedResources(data, null);
    }

    public static ArrayList<M_Resource> getSelectedResources(Intent data, final String fileType) {
        if (data == null) {
            return null;
        } else {
            // The extra may be missing. A missing or empty list gives a new empty list, so the
            // result is never null once data is present.
            ArrayList<M_Resource> resourceList = (ArrayList<M_Resource>) data.getSerializableExtra("PARAM_RE_SELECTED_LIST");
            if (CollectionUtils2.isEmpty(resourceList)) {
                return new ArrayList<>(0);
            }
            // Only the first element decides the branch, so the list is expected to hold one kind
            // of element throughout.
            Object firstObject = resourceList.get(0);
            List<M_Resource> result;
            if (firstObject instanceof M_Resource) {
                if (!TextUtils.isEmpty(fileType)) {
                    // Observable.from over a list emits synchronously on subscribe, so every
                    // item's type is overwritten before the method returns.
                    Observable
                            .from(resourceList)
                            .subscribe(new Action1() {
                                @Override
                                public void call(Object o) {
                                    M_Resource resource = (M_Resource) o;
                                    resource.setFileType(fileType);
                                }
                            });
                }
                result = resourceList;
            } else {
                // the list may also hold plain file paths
                result = new ArrayList<>();
                // Each string is taken as a file path, and its type comes from FileTypes. The
                // fileType argument is not applied in this branch.
                for (String path : (ArrayList<String>) (ArrayList) resourceList) {
                    M_Resource resource = new M_Resource();
                    resource.setPath(new File(path));
                    resource.setFileType(FileTypes.getFileType(path));
                    result.add(resource);
                }
            }
            return (ArrayList<M_Resource>) result;
        }
    }

    /**
     * Returns true at the first resource whose path-or-URL equals path; a null or empty list gives
     * false.
     */
    public static boolean containsPath(List<M_Resource> list, String path) {
        if (!CollectionUtils2.isEmpty(list)) {
            for (M_Resource m_Resource : list) {
                if (CollectionUtils2.isEqual(m_Resource.getAvailablePathOrUrl(), path)) {
                    return true;
                }
            }
        }
        return false;
    }

    public static boolean removeResource(List<M_Resource> list, M_Resource resource) {
        if (resource == null || CollectionUtils2.isEmpty(list)) {
            return false;
        }

        // Only the first match is removed; later duplicates stay in the list.
        Iterator<M_Resource> iterator = list.iterator();
        while (iterator.hasNext()) {
            M_Resource element = iterator.next();
            if (CollectionUtils2.isEqual(element.getAvailablePathOrUrl(), resource.getAvailablePathOrUrl())) {
                iterator.remove();
                return true;
            }
        }
        return false;
    }

    public static int countImages(List<M_Resource> resourceList) {
        int count = 0;
        if (resourceList != null) {
            for (M_Resource resource : resourceList) {
                // Counts by the stored file type, not by the path.
                if (FileTypes.isImageType(resource.getFileType())) {
                    count++;
                }
            }
        }
        return count;
    }

    public static int countVideos(List<M_Resource> resourceList) {
        int count = 0;
        if (resourceList != null) {
            for (M_Resource resource : resourceList) {
                if (FileTypes.isVideoType(resource.getFileType())) {
                    count++;
                }
            }
        }
        return count;
    }

    /**
     * 优先返回本地路径，没有时返回网络地址
     */
    public static String getPathOrUrl(M_Resource resource) {
        // An empty path falls back to the URL, even when the URL is empty too.
        if (resource == null) {
            return null;
        }

        return TextUtils.isEmpty(resource.getPath()) ? resource.getUrl() : resource.getPath();
    }

    /**
     * 获取资源中的网络图片
     */
    public static List<String> getUrls(List<M_Resource> list) {
        if (list == null) {
            return null;
        }

        int size = list.size();
        List<String> result = new ArrayList<>(size);
        for (int i = 0; i < size; i++) {
            M_Resource resource = list.get(i);
            // The filter checks that the URL is an image, but the value added is getPathOrUrl, so
            // a resource with both yields its local path. A resource without an image URL is
            // skipped even if its local file is an image.
            if (FileTypes.isImage(resource.getUrl())) {
                result.add(getPathOrUrl(resource));
            }
        }

        return result;
    }

    /**
     * 获取资源中的网络缩略图 (没有缩略图时，返回本地路径)
     */
    public static List<String> getThumbnailUrls(List<M_Resource> list) {
        if (list == null) {
            return null;
        }

        int size = list.size();
        List<String> result = new ArrayList<>(size);
        for (int i = 0; i < size; i++) {
            M_Resource resource = list.get(i);
            // Same filter as getUrls, so thumbnails stay index-aligned with the image urls.
            if (FileTypes.isImage(resource.getUrl())) {
                // Without a small URL this adds the path, which can be null or empty.
                if (TextUtils.isEmpty(resource.getSmallUrl())) {
                    result.add(resource.getPath());
                } else {
                    result.add(resource.getSmallUrl());
                }
            }
        }

        return result;
    }

    private static boolean hasPendingUpload(List<M_Resource> list) {
        if (!CollectionUtils2.isEmpty(list)) {
            for (M_Resource m_Resource : list) {
                // The type here comes from the path-or-URL, not from the stored file type. An
                // empty disk id marks the video as not yet uploaded.
                if (FileTypes.isVideoType(FileTypes.getFileType(m_Resource.getAvailablePathOrUrl()))
                        && TextUtils.isEmpty(m_Resource.getDiskId())) { //表示没有上传完成
                    return true;
                }
            }
        }
        return false;
    }

    public static void checkMobileNetworkThenRun(Context context, View anchorView, List<M_Resource> resourceList,
                                                 String content, final OnProceedListener listener) {
        // The popup appears only when all three conditions hold: the preference flag is on, the
        // network is mobile, and a pending video exists. In every other case onProceed runs at
        // once.
        if (AppPreferences.alertVoiceEnabled
                && NetworkUtils.isMobileNetwork(context) && hasPendingUpload(resourceList)) {
            // 使用移动网络上传前提示
            new AlertPopup
                    .AlertBuilder(context, anchorView)
                    .setTitle("\u60a8\u6b63\u5728\u4f7f\u7528\u79fb\u52a8\u7f51\u7edc")
                    .setContent(content)
                    .setNegativeText("\u53d6\u6d88")
                    .setPositiveText("\u7ee7\u7eed\u4e0a\u4f20")
                    .setButtonListener(new AlertPopup.ButtonClickListener() {
                        @Override
                        public void onButtonClick(View anchorView, boolean positive) {
                            if (positive) {
                                // Clearing the flag makes later calls skip the popup for as long
                                // as it stays false. The negative button leaves the flag on and
                                // never calls onProceed.
                                AppPreferences.alertVoiceEnabled = false;
                                if (listener != null) {
                                    listener.onProceed();
                                }
                            }
                        }
                    })
                    .build()
                    .show();
        } else {
            if (listener != null) {
                listener.onProceed();
            }
        }
    }

    /**
     * Called once the caller may go ahead.
     */
    public interface OnProceedListener {
        void onProceed();
    }
}
