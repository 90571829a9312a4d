/*
 * Holder with public fields that pairs a question id with the server's result code.
 */
package net.fenrezo.android.ui.question.answer;

/**
 * 描述：服务端对一道题的批改结果
 */
public class M_AnswerServerCheck {

    public String questionId;
    public String resultCode;
}
