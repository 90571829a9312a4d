/*
 * Plain entity holding two public text fields, set through either constructor or the setters;
 * attach only stores a session reference.
 */
package net.fenrezo.greendao.entity;

import net.fenrezo.greendao.dao.DaoSession;

/**
 * 上传分块缓存：fileName 为 "路径_大小" 的键，filePath 存分块信息的 json（表 FILE_BLOCK_INFO_TABLE）。
 */
public class FileBlockInfoTable {

    public String fileName;
    public String filePath;

    /**
     * transient keeps the session reference out of Java serialization of the entity.
     */
    private transient DaoSession daoSession;

    public FileBlockInfoTable() {
    }

    public FileBlockInfoTable(String fileName, String filePath) {
        this.fileName = fileName;
        this.filePath = filePath;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public void attach(DaoSession daoSession) {
        this.daoSession = daoSession;
    }
}
