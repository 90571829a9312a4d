package net.fenrezo.xuelec2.question.cover;

import net.fenrezo.xuelec2.question.model.M_C2UserAnswer;

/**
 * Gives access to user answers by question id, and clears or submits them.
 */
public interface AnswerProvider {

    M_C2UserAnswer getUserAnswer(String qId);

    boolean isAnswerSelected(int answerId);

    boolean isAnswerEmpty(int position);

    void clearAnswers();

    void submitAnswers();
}
