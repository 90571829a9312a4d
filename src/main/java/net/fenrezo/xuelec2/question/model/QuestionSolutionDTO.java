/*
 * Serializable holder for a question's solution text and video link, attached as
 * C2QuestionDetailDTO.solution.
 */
package net.fenrezo.xuelec2.question.model;

import java.io.Serializable;

public class QuestionSolutionDTO implements Serializable {


    public String solutionId;


    public String content;


    public String videoUrl;
}
