/*
 * Paragraph submission: article id, item type, score and content, which starts empty.
 */
package net.fenrezo.xuelec2.words.model;

/**
 * 提交范文请求参数
 */

public class ParagraphSubmitDTO {
    public long articleId;
    public String content = "";
    public int itemType;
    public int score;
}
