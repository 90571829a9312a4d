package net.fenrezo.xuelec2.question.cover;

import net.fenrezo.xuelec2.question.model.M_C2UserAnswer;

/**
 * Gives access to user answers by question id, moves between the pages, and submits them.
 */
public interface AnswerProvider {

    M_C2UserAnswer getUserAnswer(String qId);

    void nextQuestion();

    boolean isCurrentPage(int position);

    boolean isLastPage(int position);

    void submitAnswers();
}
