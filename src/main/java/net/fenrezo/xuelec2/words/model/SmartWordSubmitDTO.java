/*
 * Data sent by submitSmartWord; rw is an Integer that stays null until set, unlike the int fields.
 */
package net.fenrezo.xuelec2.words.model;

/**
 * 提交智能单词数据类
 */

public class SmartWordSubmitDTO {

    public String wordId;
    public long useTime;
    public Integer rw = null;
    public int itemType;
    public String content;
}
