package net.fenrezo.android.common.model;

import android.text.TextUtils;

import java.io.File;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

/**
 * A file resource: a local file picked on the device (path, thumbnail, md5s) and its uploaded
 * counterpart on the server (file key, urls, disk id).
 */
public class M_Resource implements Serializable {
    private static final long serialVersionUID = 1L;

    // 选择状态, 只在选择界面使用
    public boolean isSelected;
    // 本地文件的修改时间
    public long modifyDate;

    private int mediaId;
    private String path;
    private String url;
    private String smallUrl;
    private String diskId;
    private String fileKey;
    private String fileMd5;
    private String sourceMd5;
    private String fileSize;
    private String fileName;
    private String fileType;
    private String fileExtension;
    private String localThumbPath;
    private long localThumbFileSize;
    private String totalTime;

    public void setMediaId(int mediaId) {
        this.mediaId = mediaId;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    /**
     * Takes the file's path, and its name when none is set yet.
     */
    public void setPath(File file) {
        this.path = file.getAbsolutePath();
        if (TextUtils.isEmpty(fileName)) {
            fileName = file.getName();
        }
    }

    public String getUrl() {
        return url;
    }

    public String getSmallUrl() {
        return smallUrl;
    }

    public String getDiskId() {
        return diskId;
    }

    public String getFileKey() {
        return fileKey;
    }

    public void setFileKey(String fileKey) {
        this.fileKey = fileKey;
    }

    public String getFileMd5() {
        return fileMd5;
    }

    public void setFileMd5(String fileMd5) {
        this.fileMd5 = fileMd5;
    }

    public String getSourceMd5() {
        return sourceMd5;
    }

    public void setSourceMd5(String sourceMd5) {
        this.sourceMd5 = sourceMd5;
    }

    /**
     * The md5 of the picked file, or else that of the compressed copy.
     */
    public String getSourceOrCompressedMd5() {
        return TextUtils.isEmpty(sourceMd5) ? fileMd5 : sourceMd5;
    }

    public String getFileSize() {
        return fileSize;
    }

    public void setFileSize(String fileSize) {
        this.fileSize = fileSize;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    /**
     * The file name with URL escapes decoded; the name as stored when it is not a valid escape.
     */
    public String getDecodedFileName() {
        if (TextUtils.isEmpty(fileName)) {
            return fileName;
        }
        try {
            return URLDecoder.decode(fileName, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            return fileName;
        }
    }

    public String getFileType() {
        return fileType;
    }

    public void setFileType(String fileType) {
        this.fileType = fileType;
    }

    public String getFileExtension() {
        return fileExtension;
    }

    public void setFileExtension(String fileExtension) {
        this.fileExtension = fileExtension;
    }

    public String getLocalThumbPath() {
        return localThumbPath;
    }

    public void setLocalThumbPath(String localThumbPath) {
        this.localThumbPath = localThumbPath;
    }

    public long getLocalThumbFileSize() {
        return localThumbFileSize;
    }

    public void setLocalThumbFileSize(long localThumbFileSize) {
        this.localThumbFileSize = localThumbFileSize;
    }

    /**
     * The local thumbnail (e.g. the compressed copy) when there is one, else the source path.
     */
    public String getLocalThumbOrSource() {
        return TextUtils.isEmpty(localThumbPath) ? path : localThumbPath;
    }

    /**
     * The local path while the file is on the device, else the server url.
     */
    public String getAvailablePathOrUrl() {
        if (!TextUtils.isEmpty(path) && new File(path).exists()) {
            return path;
        }
        return TextUtils.isEmpty(url) ? path : url;
    }

    public void setTotalTime(String totalTime) {
        this.totalTime = totalTime;
    }
}
