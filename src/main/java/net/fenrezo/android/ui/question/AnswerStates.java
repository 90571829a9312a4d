/*
 * Holds only enum constants and no behaviour; QuestionUtils chooses OptionState values from the
 * server answers and the user's choices.
 */
package net.fenrezo.android.ui.question;

/**
 * 描述：选项与填空的作答状态
 */
public class AnswerStates {

    /**
     * 选项（及答题卡序号）的状态
     */
    public enum OptionState {
        Empty, Selected, Selected_Gray, Correct, Wrong, Disable, HAS_CHECK, NOT_CHECK
    }

    /**
     * 填空输入框的状态
     */
    public enum ContentState {
        NoText, HasText, Correct, Wrong, ShowAnswer
    }
}
