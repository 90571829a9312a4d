/*
 * Serializable holder with public fields; QuestionUtils tests isCorrect against "1" and copies all
 * five fields into M_Question.AnswersEntity.
 */
package net.fenrezo.android.ui.question;

import java.io.Serializable;

/**
 * 描述：服务端给出的一个答案选项；isCorrect、isStuans 为 "1"/"0"
 */
public class AnswersBean implements Serializable {

    public String answerId;
    public String answerContent;
    public String isCorrect;
    public String isStuans;
    public String sort;
}
