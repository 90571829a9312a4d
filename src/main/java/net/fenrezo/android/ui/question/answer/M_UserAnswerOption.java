/*
 * Serializable pairing of an answer id with the user's answer text, plus a correctness flag that
 * only setUserCorrect changes.
 */
package net.fenrezo.android.ui.question.answer;

import java.io.Serializable;

/**
 * 描述：用户的一项作答：选项 id 与作答内容
 */
public class M_UserAnswerOption implements Serializable {

    private String answerId;
    private String userAnswer;
    /** 这一空是否答对 */
    private boolean userCorrect;

    /**
     * userCorrect starts false until setUserCorrect is called.
     */
    public M_UserAnswerOption(String answerId, String userAnswer) {
        this.answerId = answerId;
        this.userAnswer = userAnswer;
    }

    public String getAnswerId() {
        return answerId;
    }

    public String getUserAnswer() {
        return userAnswer;
    }

    public void setUserCorrect(boolean userCorrect) {
        this.userCorrect = userCorrect;
    }
}
