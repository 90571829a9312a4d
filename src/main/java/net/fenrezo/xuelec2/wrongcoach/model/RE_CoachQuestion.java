/*
 * Response body for a coaching question request: a challenge id plus a wrapper list of question
 * details, each of which also carries its own challenge id.
 */
package net.fenrezo.xuelec2.wrongcoach.model;

import java.util.List;

import net.fenrezo.android.core.http.RE_Result;
import net.fenrezo.xuelec2.question.model.C2QuestionDetailDTO;

public class RE_CoachQuestion extends RE_Result {
    public String challengeId;
    public List<ChallengeQuestionDTO> wrapper;

    public static class ChallengeQuestionDTO extends C2QuestionDetailDTO {
        private static final long serialVersionUID = 7933526581994237340L;
        public String challengeId;
    }
}
