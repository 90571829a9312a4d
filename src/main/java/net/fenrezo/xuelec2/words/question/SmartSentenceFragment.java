/*
 * Abstract quiz base that keeps the host activity when it is a SmartSentenceLetterActivity, lets
 * subclasses release its recorder through finishSentence, and leaves the three quiz hooks empty.
 */
package net.fenrezo.xuelec2.words.question;

import android.content.Context;

import net.fenrezo.xuelec2.words.activity.SmartSentenceLetterActivity;

import org.json.JSONObject;

/**
 * 巧学英语父类
 */
public abstract class SmartSentenceFragment extends BaseQuizFragment {
    /**
     * Stays null under any other host; finishSentence checks for null before using it.
     */
    protected SmartSentenceLetterActivity activity;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof SmartSentenceLetterActivity) {
            activity = (SmartSentenceLetterActivity) context;
        }
    }

    protected void finishSentence() {
        if (activity != null) {
            activity.releaseRecorder();
        }
    }

    @Override
    public void onResultReceived(int score, JSONObject result) {

    }

    @Override
    public void getQuestion() {

    }

    @Override
    public void getQuestionType() {

    }
}
