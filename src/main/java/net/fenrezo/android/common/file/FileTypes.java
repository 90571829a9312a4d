/*
 * Classifies a file name or URL by its extension into a string type code. getExtension cuts out
 * the extension, classifyByExtension looks it up in fixed lists, and getFileType chains the two.
 * isImage and isVideo run that chain on a name, while isImageType and isVideoType only compare a
 * code already computed. The codes are "6" image, "4" video, "5" audio, "3" word, "7" excel, "2"
 * ppt, "3302" pdf, "3303" text, "3304" flash, "3305" archive and "1" for anything else.
 */
package net.fenrezo.android.common.file;

import android.text.TextUtils;

import net.fenrezo.android.common.tools.CollectionUtils2;

public class FileTypes {

    public static final String EXT_TXT = "txt";
    public static final String EXT_DOC = "doc";
    public static final String EXT_DOCX = "docx";
    public static final String EXT_XLS = "xls";
    public static final String EXT_XLSX = "xlsx";
    public static final String EXT_PPT = "ppt";
    public static final String EXT_PPTX = "pptx";
    public static final String EXT_PDF = "pdf";

    /**
     * List entries carry no leading dot, which is the form getExtension returns.
     */
    private static final String[] IMAGE_EXTS = {"png", "gif", "jpg", "jpeg", "bmp", "webp",};

    private static final String[] AUDIO_EXTS = {"mp3", "wav", "ogg", "midi", "wma",};

    private static final String[] VIDEO_EXTS = {"mp4", "rmvb", "avi", "flv", "mpg", "wmv", "mov", "mkv", "mpeg", "3gp",};

    private static final String[] PPT_EXTS = {"ppt", "pptx"};

    private static final String[] WORD_EXTS = {"doc", "docx", "wps"};

    private static final String[] EXCEL_EXTS = {"xls", "xlsx"};

    private static final String[] TEXT_EXTS = {"txt", "java", "c", "cpp", "py", "xml", "json", "log",};

    private static final String[] PDF_EXTS = {"pdf"};

    private static final String[] FLASH_EXTS = {"swf"};

    private static final String[] ARCHIVE_EXTS = {"rar", "zip"};

    public static boolean isImage(String fileName) {
        return "6".equals(getFileType(fileName));
    }

    public static boolean isVideo(String fileName) {
        return "4".equals(getFileType(fileName));
    }

    /**
     * Whether a type code (as getFileType gives) is the image code "6".
     */
    public static boolean isImageType(String fileType) {
        return "6".equals(fileType);
    }

    /**
     * Whether a type code (as getFileType gives) is the video code "4".
     */
    public static boolean isVideoType(String fileType) {
        return "4".equals(fileType);
    }

    public static String getFileType(String fileName) {
        String fileExt = getExtension(fileName);
        return classifyByExtension(fileExt);
    }

    /**
     * Keeps the text after the last dot, then cuts it at the first "?" and then at the first "&";
     * for example "b.png?w=1" becomes "png?w=1" and then "png". A name with no dot keeps its whole
     * text, and null or empty input comes back unchanged.
     */
    public static String getExtension(String fileName) {
        if (!TextUtils.isEmpty(fileName)) {
            int doIndex = fileName.lastIndexOf('.');
            if (doIndex != -1) {
                fileName = fileName.substring(doIndex + 1);
            }
            int queryIndex = fileName.indexOf("?");
            if (queryIndex != -1) {
                fileName = fileName.substring(0, queryIndex);
            }
            int labelIndex = fileName.indexOf("&");
            if (labelIndex != -1) {
                fileName = fileName.substring(0, labelIndex);
            }
        }
        return fileName;
    }

    /**
     * Checks the lists in a fixed order and returns the first match; no extension appears in two
     * lists, so the order does not change the result. An empty extension, or one found in no list,
     * gives "1".
     */
    private static String classifyByExtension(String ext) {
        String result = "1";
        if (TextUtils.isEmpty(ext)) {
            return result;
        }
        if (CollectionUtils2.contains(IMAGE_EXTS, ext)) {
            result = "6";
        } else if (CollectionUtils2.contains(VIDEO_EXTS, ext)) {
            result = "4";
        } else if (CollectionUtils2.contains(AUDIO_EXTS, ext)) {
            result = "5";
        } else if (CollectionUtils2.contains(WORD_EXTS, ext)) {
            result = "3";
        } else if (CollectionUtils2.contains(EXCEL_EXTS, ext)) {
            result = "7";
        } else if (CollectionUtils2.contains(PPT_EXTS, ext)) {
            result = "2";
        } else if (CollectionUtils2.contains(PDF_EXTS, ext)) {
            result = "3302";
        } else if (CollectionUtils2.contains(TEXT_EXTS, ext)) {
            result = "3303";
        } else if (CollectionUtils2.contains(FLASH_EXTS, ext)) {
            result = "3304";
        } else if (CollectionUtils2.contains(ARCHIVE_EXTS, ext)) {
            result = "3305";
        }
        return result;
    }

}
