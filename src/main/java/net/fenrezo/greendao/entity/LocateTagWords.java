/*
 * Holds one word with its pinyin and a timestamp as a plain record. The fields are public and also
 * reachable through getters and setters, and attach stores a DaoSession that is transient, so Java
 * serialization leaves it out.
 */
package net.fenrezo.greendao.entity;

import net.fenrezo.greendao.dao.DaoSession;

/**
 * 词语与拼音的本地记录（表 LOCATE_TAG_WORDS），word 为主键。
 */
public class LocateTagWords {

    public String word;
    public String pinyin;
    public long timestamp;

    private transient DaoSession daoSession;

    /**
     * Sets all three fields at once with no checks, so a null word or pinyin is stored as given.
     */
    public LocateTagWords(String word, String pinyin, long timestamp) {
        this.word = word;
        this.pinyin = pinyin;
        this.timestamp = timestamp;
    }

    public String getWord() {
        return word;
    }

    public void setWord(String word) {
        this.word = word;
    }

    public String getPinyin() {
        return pinyin;
    }

    public void setPinyin(String pinyin) {
        this.pinyin = pinyin;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void attach(DaoSession daoSession) {
        this.daoSession = daoSession;
    }
}
