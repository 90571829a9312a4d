/*
 * Abstract fragment base that gives empty view and data setup, returns false from onEvent for any
 * event, and leaves the scoring, question-type and question hooks for subclasses to implement.
 */
package net.fenrezo.xuelec2.words.question;

import org.json.JSONObject;

import net.fenrezo.android.common.base.XLBaseFragment;

/*
 * 巧学英语父类
 *
 * */
public abstract class BaseQuizFragment extends XLBaseFragment {

    @Override
    protected void initViews() {

    }

    @Override
    public void initData() {

    }

    @Override
    public boolean onEvent(String eventTag, Object event) {
        return false;
    }

    // 获取评分
    public abstract void onResultReceived(int score, JSONObject result);

    // 获取题型
    public abstract void getQuestionType();

    // 获取题目
    public abstract void getQuestion();

}
