/*
 * Immutable holder for a single question index, fixed when constructed.
 */
package net.fenrezo.android.ui.question;

/**
 * 描述：当前作答的题目序号
 */
public class AnswerIndex {

    public final int index;

    public AnswerIndex(int index) {
        this.index = index;
    }
}
