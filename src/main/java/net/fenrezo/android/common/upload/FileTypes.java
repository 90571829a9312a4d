/*
 * Classifies file paths as image, video, audio or document by matching their extension against
 * fixed lists, and adds up the byte size of a list of resources. Each is* method passes a type
 * code to matchesExtension, and that code picks which list is searched.
 */
package net.fenrezo.android.common.upload;

import android.text.TextUtils;

import java.io.File;
import java.util.List;

import net.fenrezo.android.common.model.M_Resource;
import net.fenrezo.android.common.tools.CollectionUtils2;
import net.fenrezo.android.common.tools.NumberUtils;

public class FileTypes {
    //图片格式
    public static String[] imageExtensions = new String[]{"jpg", "png","jpeg","bmp"};
    //音频格式
    public static String[] audioExtensions = new String[]{"mp3","wav","wma"};
    //视频格式
    public static String[] videoExtensions = new String[]{"flv","avi","mpg","mp4","wmv","3gp","mov","mpeg","rmvb","swf","mkv","rm"};
    //文档格式
    public static String[] documentExtensions = new String[]{"doc","docx","xls","xlsx","pdf","txt","wps","ppt", "pptx"};

    //是否是图片文件
    public static boolean isImage(String path) {
        return matchesExtension(6,path);
    }

    //是否是视频文件
    public static boolean isVideo(String path) {
        return matchesExtension(4,path);
    }

    //是否是音频文件
    public static boolean isAudio(String path) {
        return matchesExtension(5,path);
    }

    //是否是文档文件
    public static boolean isDocument(String path) {
        // 3306 is not 4, 5 or 6, so it reaches the default branch of the switch, which keeps the
        // document list.
        return matchesExtension(3306, path);
    }

    /**
     * Returns false for an empty name or a name with no extension. The extension comes from the
     * other FileTypes class, which is written with its full package because it shares this class's
     * simple name.
     */
    private static boolean matchesExtension(int type, String fileName){
        if (TextUtils.isEmpty(fileName)) {
            return false;
        }
        String extension = net.fenrezo.android.common.file.FileTypes.getExtension(fileName);
        if(TextUtils.isEmpty(extension)) {
            return false;
        }

        // Documents are the starting choice, so any type code other than 4, 5 or 6 searches the
        // document list.
        String[] extensions = documentExtensions;

        // 4: 视频 5: 音频 6: 图片 其它: 文档
        switch (type) {
            case 5:
                extensions = audioExtensions;
                break;
            case 6:
                extensions = imageExtensions;
                break;
            case 4:
                extensions = videoExtensions;
                break;
            default:
                break;
        }

        return CollectionUtils2.contains(extensions, extension);
    }

    /**
     * For each non-null resource the first size found is used: the cached thumbnail size if
     * positive, else the parsed fileSize string, else the length of the file at the
     * thumb-or-source path. A resource with none of these adds nothing. Example: thumb size 0 and
     * fileSize "2048" add 2048, and the file is never read.
     */
    public static long computeTotalSize(List<M_Resource> resources){
        long size = 0;
        if(!CollectionUtils2.isEmpty(resources)){
            M_Resource resource;
            String path;
            for(int i = 0;i < resources.size();i++){
                resource = resources.get(i);
                if(resource == null){
                    continue;
                }
                if(resource.getLocalThumbFileSize() > 0){
                    size += resource.getLocalThumbFileSize();
                    continue;
                }
                if(!TextUtils.isEmpty(resource.getFileSize())){
                    size += NumberUtils.parseLongSafe(resource.getFileSize());
                    continue;
                }

                path = resource.getLocalThumbOrSource();
                if(TextUtils.isEmpty(path)){
                    continue;
                }
                File file = new File(path);
                if(file.exists()){
                    size += file.length();
                }
            }
        }

        return size;
    }

}
