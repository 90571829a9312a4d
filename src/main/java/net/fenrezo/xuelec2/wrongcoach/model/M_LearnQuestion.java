/*
 * Question model that extends M_Question with the extra data a learning or correction screen
 * needs: server answers, the user's answers, attached media resources, a solution DTO, a book id,
 * the time used, a challenge id, and an audio URL and duration. It holds state only. Every setter
 * stores the reference it is given without copying or checking it, so a caller that later changes
 * a passed list also changes this object.
 */
package net.fenrezo.xuelec2.wrongcoach.model;

import java.util.List;

import net.fenrezo.android.common.model.M_Resource;
import net.fenrezo.android.ui.question.AnswersBean;
import net.fenrezo.android.ui.question.M_Question;
import net.fenrezo.xuelec2.question.model.QuestionSolutionDTO;

public class M_LearnQuestion extends M_Question {
    private static final long serialVersionUID = 7498915501063193779L;
    /**
     * Boxed Long, so it stays null until setUseTime is called, and unboxing it before then throws.
     */
    private Long useTime;

    public String mChallengeId;
    private List<AnswersBean> mServerAnswerList;
    private List<String> mUserAnswerList;
    private List<M_Resource> mQuestionFileList;//影音材料
    private QuestionSolutionDTO solutionBean;
    private String mBookId;

    public String audioUrl;
    public String audioDuration;

    public Long getUseTime() {
        return useTime;
    }

    public void setUseTime(Long useTime) {
        this.useTime = useTime;
    }

    public List<AnswersBean> getServerAnswerList() {
        return mServerAnswerList;
    }

    public void setServerAnswerList(List<AnswersBean> mServerAnswerList) {
        this.mServerAnswerList = mServerAnswerList;
    }

    public List<String> getUserAnswerList() {
        return mUserAnswerList;
    }

    public void setUserAnswerList(List<String> mUserAnswerList) {
        this.mUserAnswerList = mUserAnswerList;
    }

    public List<M_Resource> getQuestionFileList() {
        return mQuestionFileList;
    }

    public void setQuestionFileList(List<M_Resource> mQuestionFileList) {
        this.mQuestionFileList = mQuestionFileList;
    }

    public void setSolutionBean(QuestionSolutionDTO solutionBean) {
        this.solutionBean = solutionBean;
    }

    public QuestionSolutionDTO getSolutionBean() {
        return solutionBean;
    }

    public void setBookId(String bookId) {
        mBookId = bookId;
    }

    public String getBookId() {
        return mBookId;
    }
}
