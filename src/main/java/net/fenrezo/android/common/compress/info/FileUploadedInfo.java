package net.fenrezo.android.common.compress.info;

import net.fenrezo.greendao.dao.DaoSession;

/**
 * greenDAO entity of FileUploadedInfoTableDao: a file's key (column FILE_MD5, the primary key)
 * and the value kept for it (column SERVER_FILE_KEY).
 */
public class FileUploadedInfo {
    private String fileMd5;
    private String serverFileKey;
    private transient DaoSession daoSession;

    public FileUploadedInfo() {
    }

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
