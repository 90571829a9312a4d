/*
 * A plain record pairing a file's MD5 with a server file key, with public fields and matching
 * getters and setters.
 */
package net.fenrezo.android.common.compress.info;

import net.fenrezo.greendao.dao.DaoSession;

/**
 * 已上传文件记录（表 FILE_UPLOADED_INFO_TABLE），fileMd5 为主键。
 */
public class FileUploadedInfo {

    public String fileMd5;
    public String serverFileKey;

    /**
     * transient keeps the session out of Java serialization; it stays null until attach sets it.
     */
    private transient DaoSession daoSession;

    public FileUploadedInfo(String fileMd5, String serverFileKey) {
        this.fileMd5 = fileMd5;
        this.serverFileKey = serverFileKey;
    }

    public String getFileMd5() {
        return fileMd5;
    }

    public void setFileMd5(String fileMd5) {
        this.fileMd5 = fileMd5;
    }

    public String getServerFileKey() {
        return serverFileKey;
    }

    public void setServerFileKey(String serverFileKey) {
        this.serverFileKey = serverFileKey;
    }

    public void attach(DaoSession daoSession) {
        this.daoSession = daoSession;
    }
}
