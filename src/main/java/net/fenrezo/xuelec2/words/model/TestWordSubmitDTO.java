/*
 * Answer to one test question: test word id, word id, time used and word type.
 */
package net.fenrezo.xuelec2.words.model;

/**
 * 答案提交请求
 */

public class TestWordSubmitDTO {
    public String testWordId;
    public String wordId;
    public long useTime;
    /** 用户答案 */
    public String content = "";
    /** 单词类型 */
    public int wordType;

}
