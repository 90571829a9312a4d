/*
 * Shows a word-dictation question: the word's translations become HTML lines above an input where
 * the word is written. If the question is answerable, the input is focusable and reports edits
 * through the base class's answerWatcher. Otherwise it shows the stored user answer, adds the
 * correct option in large text, and colors or hides the input according to rw.
 */
package net.fenrezo.xuelec2.words.question;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import net.fenrezo.android.common.tools.CollectionUtils2;
import net.fenrezo.android.common.tools.ToastUtils;
import net.fenrezo.android.ui.question.QuestionExtras;
import net.fenrezo.android.ui.widget.custom.NoEmojiEditText;
import net.fenrezo.xuelec2.R;
import net.fenrezo.xuelec2.words.model.TestQuesDTO;
import net.fenrezo.xuelec2.words.model.WordTranslationDTO;

/**
 * 单词默写
 */

public class WordDictationFragment extends BaseQuestionFragment {

    private TextView mTranslationView;
    private NoEmojiEditText mAnswerInputEt;

    /**
     * Packs the index, question, extras and a fixed type string into the fragment's arguments
     * under string keys.
     */
    public static WordDictationFragment newInstance(int questionIndex, TestQuesDTO question, QuestionExtras questionExtras) {
        Bundle bundle = new Bundle();
        WordDictationFragment wordDictationFragment = new WordDictationFragment();
        bundle.putInt("PARAM_QUESTION_INDEX", questionIndex);
        bundle.putSerializable(" PARAM_QUESTION", question);
        bundle.putSerializable("PARAM_USER_ANSWER", questionExtras);
        bundle.putString(" PARAM_QUESTION_TYPE_STR", "\u5355\u8BCD\u9ED8\u5199");
        wordDictationFragment.setArguments(bundle);
        return wordDictationFragment;
    }

    @Override
    protected void onHandleArguments(@Nullable Bundle bundle) {
        super.onHandleArguments(bundle);
    }

    @Override
    protected void inflateContent() {
        // The layout is inflated without attaching to scrollView and then added explicitly;
        // contentView and titleView are fields of the base class.
        contentView = LayoutInflater.from(getContext()).inflate(R.layout.by, scrollView, false);
        scrollView.addView(contentView);
        titleView = (TextView) contentView.findViewById(R.id.a4a);
        mTranslationView = (TextView) contentView.findViewById(R.id.a59);
        mAnswerInputEt = (NoEmojiEditText) contentView.findViewById(R.id.gw);
    }

    @Override
    public void initData() {
        super.initData();
        applyTopPadding();
    }

    private void applyTopPadding() {
        // The input's text color is reset first; the review branch below may replace it by result.
        mAnswerInputEt.setTextColor(Color.parseColor("#212121"));

        // With no translations only a snackbar is shown; the translation view is left unset and
        // the input is not configured.
        if (CollectionUtils2.isEmpty(question.translationList)) {
            //不正常数据
            ToastUtils.createSnackbar("题目出错！");
        } else {
            //拼接单词翻译
            StringBuilder sb = new StringBuilder();
            for (WordTranslationDTO translationDTO : question.translationList) {
                // Each translation becomes its wordTypeKey followed by its content and a line
                // break, so two entries produce two lines.
                sb.append(translationDTO.wordTypeKey)
                        .append(translationDTO.transContent).append("<br/>");
            }

            if (isAnswerable()) {
                mAnswerInputEt.setFocusable(true);
                mAnswerInputEt.addTextChangedListener(answerWatcher);

            } else {
                //不可回答默认拼接答案标准字符并部分着色
                mAnswerInputEt.setFocusable(false);
                mAnswerInputEt.setText(question.userAnswerContent);
                sb.append("<br/><big>")
                        .append(question.correctOption)
                        .append("</big><br/>");

                // The input is colored by the result; a result that is neither wrong nor correct
                // hides the input entirely.
                if (CollectionUtils2.isWrongResult(question.rw)) {
                    mAnswerInputEt.setTextColor(Color.parseColor("#e1606b"));
                } else if (CollectionUtils2.isCorrectResult(question.rw)) {
                    mAnswerInputEt.setTextColor(Color.parseColor("#38bb5f"));
                } else {
                    //不显示输入框
                    mAnswerInputEt.setVisibility(View.GONE);
                }
            }
            // Html.fromHtml turns the br and big tags built above into line breaks and larger
            // text.
            mTranslationView.setText(Html.fromHtml(sb.toString()));
        }
    }
}
