/*
 * Converts local file paths and lists of M_Resource into JSON and checks resource lists before
 * upload. The create methods fill an M_Resource from a path. resourcesToJson,
 * isResourceListChanged and allHaveFileKey read the fileKey that such objects carry once it is
 * known. isVideoOverLimit compares video sizes with a megabyte limit read from LoginSyncCache and
 * reports the first oversized video through ToastUtils.
 */
package net.fenrezo.android.common.tools;

import android.text.TextUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.fenrezo.android.common.file.FileTypes;
import net.fenrezo.android.common.file.FileUtils;
import net.fenrezo.android.common.login.LoginSyncCache;
import net.fenrezo.android.common.model.M_Resource;
import net.fenrezo.android.core.ui.JsonUtils;

public class ResourceUtils {

    /**
     * An empty list returns an empty string, not an empty JSON array. Otherwise each resource
     * becomes a map of only fileKey, fileExtension, fileSize and fileName, so path, type and total
     * time are left out of the JSON.
     */
    public static String resourcesToJson(List<M_Resource> resources) {
        if (CollectionUtils2.isEmpty(resources)) {
            return "";
        }
        List<Map<String, String>> list = new ArrayList<>(resources.size());
        for (M_Resource resource : resources) {
            Map<String, String> map = new HashMap<>();
            map.put("fileKey", resource.getFileKey());
            map.put("fileExtension", resource.getFileExtension());
            map.put("fileSize", resource.getFileSize());
            map.put("fileName", resource.getFileName());
            list.add(map);
        }
        return JsonUtils.toJson(list);
    }

    /**
     * Compares the raw sizes first, then the sets of file keys. Duplicates collapse in the sets,
     * so old [a, a, b] and new [a, b, b] have equal sizes and equal sets and count as unchanged.
     * Order never matters.
     */
    public static boolean isResourceListChanged(List<M_Resource> oldList, List<M_Resource> newList) {
        int oldSize = CollectionUtils2.sizeOf(oldList);
        int newSize = CollectionUtils2.sizeOf(newList);
        if (oldSize != newSize) {
            return true;
        }
        // The sizes are equal at this point, so zero means both lists are empty and nothing can
        // differ.
        if (oldSize == 0) {
            return false;
        }
        Set<String> oldSet = new HashSet<>();
        for (M_Resource resource : oldList) {
            oldSet.add(resource.getFileKey());
        }
        Set<String> newSet = new HashSet<>();
        for (M_Resource resource : newList) {
            newSet.add(resource.getFileKey());
        }
        if (oldSet.size() != newSet.size()) {
            return true;
        }
        for (String key : oldSet) {
            if (!newSet.contains(key)) {
                return true;
            }
        }
        return false;
    }

    public static boolean isVideo(M_Resource resource) {
        // A resource is a video only when its type string is exactly "4", the type
        // createLocalVideoResource assigns; isAudio checks "6" the same way.
        return "4".equals(resource.getFileType());
    }

    public static boolean isAudio(M_Resource resource) {
        return "6".equals(resource.getFileType());
    }

    public static M_Resource createLocalVideoResource(String path, String time) {
        M_Resource resource = new M_Resource();
        resource.setPath(path);
        resource.setFileName(FileUtils.getFileName(path));
        resource.setFileExtension(FileTypes.getExtension(path));
        resource.setFileType("4");
        // File.length() returns 0 when the path does not exist or cannot be read, so a missing
        // file gives a size of "0" rather than an error.
        resource.setFileSize(String.valueOf(new File(path).length()));
        resource.setTotalTime(time);
        return resource;
    }

    public static boolean allHaveFileKey(List<M_Resource> resources) {
        // An empty list returns true; otherwise a single resource with a null or empty fileKey
        // makes the result false.
        if (CollectionUtils2.isEmpty(resources)) {
            return true;
        }
        for (M_Resource resource : resources) {
            if (TextUtils.isEmpty(resource.getFileKey())) {
                return false;
            }
        }
        return true;
    }

    public static M_Resource createLocalFileResource(String path, String time) {
        M_Resource resource = new M_Resource();
        resource.setPath(path);
        // Unlike the video variant, the name comes from FileUtils.getUrlFileName and no file size
        // is set, so fileSize keeps the M_Resource default.
        resource.setFileName(FileUtils.getUrlFileName(path));
        resource.setFileExtension(FileTypes.getExtension(path));
        resource.setFileType("5");
        resource.setTotalTime(time);
        return resource;
    }

    public static M_Resource createResourceFromPath(String path) {
        M_Resource resource = new M_Resource();
        resource.setPath(path);
        resource.setFileName(FileUtils.getUrlFileName(path));
        resource.setFileExtension(FileTypes.getExtension(path));
        // The type from FileTypes goes through NumberUtils.parseRoundedInt and is joined with ""
        // to store it as a whole-number string, the form isVideo and isAudio compare against.
        resource.setFileType(NumberUtils.parseRoundedInt(FileTypes.getFileType(path)) + "");
        // The size comes from FileUtils.calculateSize, not from File.length() as in
        // createLocalVideoResource.
        resource.setFileSize(String.valueOf(FileUtils.calculateSize(new File(path))));
        return resource;
    }

    public static boolean isVideoOverLimit(ArrayList<M_Resource> resources) {
        if (CollectionUtils2.isEmpty(resources)) {
            return false;
        }
        long videoMaxSize = LoginSyncCache.getInstance().getSpaceSize();//单位M
        if (videoMaxSize <= 0) {//不合理的限制
            return false;
        }
        // Converts the megabyte limit to bytes, e.g. 100 becomes 104857600, the same unit as the
        // File.length() sizes that createLocalVideoResource stores.
        long maxSize = videoMaxSize * 1024 * 1024;
        for (M_Resource resource : resources) {
            // Only videos with a local path are checked, so entries without a path pass whatever
            // their size.
            if (resource != null
                    && isVideo(resource)
                    && !TextUtils.isEmpty(resource.getPath())) {
                if (NumberUtils.parseLongSafe(resource.getFileSize()) > maxSize) {
                    // Stops at the first oversized video: it requests one message showing the
                    // limit in megabytes and returns true without checking the rest.
                    ToastUtils.createSnackbar(String.format("视频超过%sM最大限制，无法上传", videoMaxSize));
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 非http地址原样返回,解析失败时也返回原地址
     */
    public static String extractFileNameFromUrl(String url) {
        String fileName = null;
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        if (!url.startsWith("http")) {
            return url;
        }
        int startIndex = url.lastIndexOf("/");
        int endIndex = url.lastIndexOf(".");
        try {
            if (endIndex < 0 || endIndex <= startIndex) {
                endIndex = url.length();
            }
            fileName = url.substring(startIndex + 1, endIndex);
            if (fileName.contains("_")) {//取"_"分隔后的第二段
                String[] splits = fileName.split("_");
                fileName = splits[1];
            }
        } catch (Exception e) {
            return url;
        }
        return fileName;
    }
}
