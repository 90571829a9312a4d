package net.fenrezo.android.ui.answercard;

import net.fenrezo.android.ui.question.AnswerStates;

/**
 * 描述：答题卡上的一个序号及其状态
 */
public class M_CircleNumberGrid {

    private String text;
    private AnswerStates.OptionState optionStateEnum;

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public AnswerStates.OptionState getOptionStateEnum() {
        return optionStateEnum;
    }

    public void setOptionStateEnum(AnswerStates.OptionState optionStateEnum) {
        this.optionStateEnum = optionStateEnum;
    }
}
