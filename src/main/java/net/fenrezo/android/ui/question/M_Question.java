/*
 * Holds one question's data as a Serializable bean: ids, type code, content, solution text, order,
 * video address, answer options, knowledge-point and skill tags, and solution entries. Every
 * accessor just reads or writes a field, except getTypeString, which maps the type code through
 * XLConstant. Serializing a question also serializes its lists, so their element types must be
 * Serializable for that to succeed. The list getters return the stored references, so changing a
 * returned list changes the question.
 */
package net.fenrezo.android.ui.question;

import java.io.Serializable;
import java.util.List;

import net.fenrezo.android.common.XLConstant;
import net.fenrezo.xuelec2.sys.model.RE_PracticeKnowledgePoint.SolutionBean;

/**
 * 描述：题目数据
 */

public class M_Question implements Serializable {
    private String questionId;
    private String solutionId;
    /**
     * Raw type code; getTypeString turns it into a display name.
     */
    private String qType;//题目类型
    private String content;//题目内容
    private String solution;//题目解析
    /**
     * The order number is kept as a String, so sorting by it compares text unless callers parse
     * it.
     */
    private String sort;//序号
    private String parentId;
    private String videoUrl;
    private String wrappedQID;
    /**
     * Defaults to false until setRw is called.
     */
    private boolean rw;//答案回馈结果(是否答对)
    private List<AnswersEntity> answers;//答案列表
    /**
     * 知识点
     */
    private List<M_KnowledgePoint> qTags;
    private List<M_QuestSkill> qQuestSkillRels;
    /**
     * Exposed through getSolutionList and setSolutionList rather than accessors named after the
     * field.
     */
    private List<SolutionBean> mSolutionList;
    private long queTime;
    /**
     * Stored and returned as given; nothing in this class derives it from content.
     */
    private String contentAbstract;
    private String unitId;

    /**
     * Returns the stored value unchanged; nothing in this class sets or derives it.
     */
    public String getWrappedQID() {
        return wrappedQID;
    }

    public void setWrappedQID(String wrappedQID) {
        this.wrappedQID = wrappedQID;
    }

    public List<M_KnowledgePoint> getqTags() {
        return qTags;
    }

    public void setqTags(List<M_KnowledgePoint> qTags) {
        this.qTags = qTags;
    }

    public List<M_QuestSkill> getqQuestSkillRels() {
        return qQuestSkillRels;
    }

    public void setqQuestSkillRels(List<M_QuestSkill> qQuestSkillRels) {
        this.qQuestSkillRels = qQuestSkillRels;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public String getQuestionId() {
        return questionId;
    }

    public void setQuestionId(String questionId) {
        this.questionId = questionId;
    }

    public String getSolutionId() {
        return solutionId;
    }

    public void setSolutionId(String solutionId) {
        this.solutionId = solutionId;
    }

    public String getQType() {
        return qType;
    }

    public void setQType(String qType) {
        this.qType = qType;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getSolution() {
        return solution;
    }

    public void setSolution(String solution) {
        this.solution = solution;
    }

    public List<AnswersEntity> getAnswers() {
        return answers;
    }

    public void setAnswers(List<AnswersEntity> answers) {
        this.answers = answers;
    }

    public String getSort() {
        return sort;
    }

    public void setSort(String sort) {
        this.sort = sort;
    }

    public String getParentId() {
        return parentId;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

    public boolean isRw() {
        return rw;
    }

    public void setRw(boolean rw) {
        this.rw = rw;
    }

    /**
     * Performs no lookup itself: it hands the raw qType, including null, to
     * XLConstant.getTypeName.
     */
    public String getTypeString() {
        return XLConstant.getTypeName(qType);
    }

    public List<SolutionBean> getSolutionList() {
        return mSolutionList;
    }

    public void setSolutionList(List<SolutionBean> mSolutionList) {
        this.mSolutionList = mSolutionList;
    }

    /**
     * Plain long with no unit conversion here; it holds whatever value the setter received.
     */
    public long getQueTime() {
        return queTime;
    }

    public void setQueTime(long queTime) {
        this.queTime = queTime;
    }

    public String getContentAbstract() {
        return contentAbstract;
    }

    public void setContentAbstract(String contentAbstract) {
        this.contentAbstract = contentAbstract;
    }

    public String getUnitId() {
        return unitId;
    }

    public void setUnitId(String unitId) {
        this.unitId = unitId;
    }

    /**
     * One answer option of a question. The student-answer and correctness flags are kept as
     * Strings, not booleans, so callers compare their text values.
     */
    public static class AnswersEntity implements Serializable {
        private String sort;
        private String isStuans;
        private String sContent;
        private String answerId;
        /**
         * May contain image markup as well as text, as the field comment notes.
         */
        private String answerContent;//可能有图片
        private String isCorrect;    //是否为正确答案
        /**
         * An int that defaults to 0 until set.
         */
        private int userAnswerResult;

        public String getSort() {
            return sort;
        }

        public void setSort(String sort) {
            this.sort = sort;
        }

        public String getIsStuans() {
            return isStuans;
        }

        public void setIsStuans(String isStuans) {
            this.isStuans = isStuans;
        }

        public String getsContent() {
            return sContent;
        }

        public void setsContent(String sContent) {
            this.sContent = sContent;
        }

        public String getAnswerId() {
            return answerId;
        }

        public void setAnswerId(String answerId) {
            this.answerId = answerId;
        }

        public String getAnswerContent() {
            return answerContent;
        }

        public void setAnswerContent(String answerContent) {
            this.answerContent = answerContent;
        }

        public String getIsCorrect() {
            return isCorrect;
        }

        public void setIsCorrect(String isCorrect) {
            this.isCorrect = isCorrect;
        }

        public int getUserAnswerResult() {
            return userAnswerResult;
        }

        public void setUserAnswerResult(int userAnswerResult) {
            this.userAnswerResult = userAnswerResult;
        }
    }
}
