/*
 * Server result carrying a list of question details together with a challengeId.
 */
package net.fenrezo.xuelec2.question.model;

import java.util.List;

import net.fenrezo.android.core.http.RE_Result;

public class Re_DetailAnswer extends RE_Result {


    public List<C2QuestionDetailDTO> wrapper;
    public String challengeId;

}
