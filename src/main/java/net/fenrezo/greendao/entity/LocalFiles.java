/*
 * Holds one local file record made of path, name, size and modification time, exposed both as
 * public fields and through accessors. The only constructor needs all four values, and attach only
 * stores a session reference.
 */
package net.fenrezo.greendao.entity;

import net.fenrezo.greendao.dao.DaoSession;

/**
 * 本地文件记录（表 LOCAL_FILES），path 为主键。
 */
public class LocalFiles {

    public String path;
    public String name;
    /**
     * size and modifiedTime are primitive longs, so unlike path and name they can never be null.
     */
    public long size;
    public long modifiedTime;

    /**
     * transient keeps the session reference out of Java serialization of the entity.
     */
    private transient DaoSession daoSession;

    public LocalFiles(String path, String name, long size, long modifiedTime) {
        this.path = path;
        this.name = name;
        this.size = size;
        this.modifiedTime = modifiedTime;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public long getModifiedTime() {
        return modifiedTime;
    }

    public void setModifiedTime(long modifiedTime) {
        this.modifiedTime = modifiedTime;
    }

    public void attach(DaoSession daoSession) {
        this.daoSession = daoSession;
    }
}
