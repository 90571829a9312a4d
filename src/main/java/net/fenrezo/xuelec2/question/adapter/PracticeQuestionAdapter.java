/*
 * Shows each practice question in a recycler row through a custom holder that renders the question
 * content and, depending on the numeric question type, a list of lettered choices, a list of true
 * or false options, or fill-in editors placed over the content. Fill-in editors are laid out in a
 * callback: the content view reports where each blank was drawn, keyed by answer id, and the
 * holder moves the matching editor there, skipping reports whose rectangle has not changed. A
 * solution button is shown when the question has solution text or a video, and it opens a
 * SolutionDialog.
 */
package net.fenrezo.xuelec2.question.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;

import net.fenrezo.android.common.tools.CollectionUtils2;
import net.fenrezo.android.extension.recycler.BaseRecyclerAdapter;
import net.fenrezo.android.extension.recycler.RecyclerImageHolder;
import net.fenrezo.android.ui.magictext.IntRect;
import net.fenrezo.android.ui.magictext.MagicEditText;
import net.fenrezo.android.ui.magictext.MagicImageTextView;
import net.fenrezo.android.ui.magictext.MagicLatexEditText;
import net.fenrezo.android.ui.question.AnswerStates;
import net.fenrezo.android.ui.question.solution.SolutionDialog;
import net.fenrezo.xuelec2.R;
import net.fenrezo.xuelec2.sys.model.RE_PracticeKnowledgePoint;

public class PracticeQuestionAdapter extends BaseRecyclerAdapter<RE_PracticeKnowledgePoint.QuestionListBean, RecyclerImageHolder> {

    public PracticeQuestionAdapter() {
        super(R.layout.cc);
    }

    @Override
    protected RecyclerImageHolder createBaseViewHolder(View itemView) {
        // Every row uses QuestionViewHolder, which is why convert can cast the holder without a
        // check.
        return new QuestionViewHolder(itemView);
    }

    @Override
    protected void convert(RecyclerImageHolder holder, RE_PracticeKnowledgePoint.QuestionListBean item) {

        final QuestionViewHolder questionHolder = (QuestionViewHolder) holder;
        questionHolder.bindQuestion(mContext, item, holder);
    }

    /**
     * The holder keeps per-row state between binds: the content view, the fill-in editors keyed by
     * answer id, and the layout params last applied. Because rows are recycled, each bind clears
     * the old editors before adding new ones.
     */
    public class QuestionViewHolder extends RecyclerImageHolder implements MagicImageTextView.ViewPositionListener {

        private MagicImageTextView contentView;
        private TextView solutionButton;

        private LinearLayout answerLayout;

        /* 填空 */
        private FrameLayout blankLayout;
        /**
         * The field is reassigned from the editor on every layoutEditor call, so it only ever
         * holds the params of the editor laid out last.
         */
        private FrameLayout.LayoutParams editorLayoutParams;

        /**
         * 由于要在MagicImageTextView异步图片加载完成后才能够设置输入框位置，
         * 因此需要暂时保存当前的答题框，等收到位置信息了再设置编辑框的位置的的高度
         */
        private HashMap<String, MagicLatexEditText> answerEditors;

        /**
         * 保存{@link MagicLatexEditText}的两个tag id
         * 一个保存答案的id
         * 一个用来判断当前隐藏区域的位置是否有发生变化，Java端的这个判断只是用来减少重复布局渲染的次数。
         */
        private final int answerIdTagKey = R.id.rs;
        /**
         * positionTagKey stores the IntRect last applied to an editor, which lets onImageDrawn
         * skip layouts when the position is unchanged.
         */
        private final int positionTagKey = R.id.rt;

        public QuestionViewHolder(View itemView) {
            super(itemView);
        }

        /**
         * Views are looked up again on each bind, because this holder may have been recycled from
         * a row with a different question type.
         */
        protected void bindQuestion(final Context context, final RE_PracticeKnowledgePoint.QuestionListBean bean, RecyclerImageHolder holder) {
            contentView = (MagicImageTextView) holder.getView(R.id.s9);
            answerLayout = (LinearLayout) holder.getView(R.id.p1);
            blankLayout = (FrameLayout) holder.getView(R.id.o_);

            // Old fill-in editors are removed first. Without this, a recycled row would keep the
            // previous question's editors on top of the new content.
            removeEditors(blankLayout);

            // With no answers the content is shown alone and the answer area and solution button
            // are hidden.
            if (!CollectionUtils2.isEmpty(bean.answers)) {
                // The type string is parsed as a decimal int, so a non-numeric or null type throws
                // before anything is shown.
                switch (Integer.parseInt(bean.type)) {
                    case 2:

                        if (!TextUtils.isEmpty(bean.content))
                            contentView.setMagicTextAndAlign(bean.content);
                        else
                            contentView.setMagicTextAndAlign("");

                        answerLayout.setVisibility(View.VISIBLE);
                        // Type 2 shows its options in the answer list area.
                        fillJudgeOptions(context, answerLayout, bean);
                        break;
                    case 3:

                        // The listener is set before setInputData so that position reports for
                        // this content reach this holder's onImageDrawn.
                        contentView.setViewPositionListener(this);

                        if (!TextUtils.isEmpty(bean.content)) {
                            contentView.setInputData(bean.content, bean.transToAnswersEntity(bean.answers));
                        } else
                            contentView.setMagicTextAndAlign("");

                        // Type 3 hides the answer list, and its answers appear instead as editors
                        // inside blankLayout.
                        answerLayout.setVisibility(View.GONE);
                        addBlankEditors(context, blankLayout, bean);
                        break;
                    case 11:
                    // Types 11 and 12 share the lettered choice list.
                    case 12:

                        if (!TextUtils.isEmpty(bean.content))
                            contentView.setMagicTextAndAlign(bean.content);
                        else
                            contentView.setMagicTextAndAlign("");

                        answerLayout.setVisibility(View.VISIBLE);
                        fillChoices(context, answerLayout, bean);
                        break;
                    default:
                        // Unknown types with answers still show their content, but no answer area
                        // is shown for them.
                        contentView.setMagicTextAndAlign(TextUtils.isEmpty(bean.content) ? "" : bean.content);
                        answerLayout.setVisibility(View.GONE);
                        break;
                }
                solutionButton = (TextView) holder.getView(R.id.a5w);
                // The button is shown when a solution exists and has either text or a video URL.
                // For example, a solution with empty content but a video URL still shows it.
                boolean canShowSolution = bean.solution != null && (!TextUtils.isEmpty(bean.solution.content) || !TextUtils.isEmpty(bean.solution.videoUrl));
                solutionButton.setVisibility(canShowSolution ? View.VISIBLE : View.GONE);
                solutionButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        SolutionDialog solutionDialog = new SolutionDialog(bean.solution.videoUrl, bean.solution.content, context);
                        solutionDialog.setListener(new SolutionDialog.SolutionResultListener() {
                            @Override
                            public void onSolutionResult(boolean correct) {
                            }
                        });
                        solutionDialog.show();
                    }
                });
            } else {
                contentView.setMagicTextAndAlign(TextUtils.isEmpty(bean.content) ? "" : bean.content);
                answerLayout.setVisibility(View.GONE);
                // Without answers the solution button is hidden, whatever the solution holds.
                holder.getView(R.id.a5w).setVisibility(View.GONE);
            }
        }

        private void fillChoices(Context context, ViewGroup parent, RE_PracticeKnowledgePoint.QuestionListBean bean) {
            // Clearing first prevents a recycled row from adding choices after those of an earlier
            // question.
            parent.removeAllViews();
            MagicImageTextView singleContent;
            // Letters advance once per answer, so the third answer is prefixed with C followed by
            // a full-width space.
            int choiceChar = 'A';
            for (RE_PracticeKnowledgePoint.AnswersEntity choiceBean : bean.answers) {
                singleContent = new MagicImageTextView(context);
                singleContent.setTextSize(14);
                // Correct answers use the hc color and all others use aq, so the right choice
                // stands out in the list.
                if (choiceBean.iscorrect) {
                    singleContent.setTextColor(context.getResources().getColor(R.color.hc));
                } else {
                    singleContent.setTextColor(context.getResources().getColor(R.color.aq));
                }
                singleContent.setMagicTextAndAlign(String.format("%c　", (char) choiceChar++) + choiceBean.answerContent);
                parent.addView(singleContent);
            }
        }

        private void fillJudgeOptions(Context context, ViewGroup parent, RE_PracticeKnowledgePoint.QuestionListBean bean) {
            parent.removeAllViews();
            // Each option inflates its own row layout, and the layout is attached to parent only
            // by the addView call below.
            for (RE_PracticeKnowledgePoint.AnswersEntity judgeBean : bean.answers) {
                View childView = View.inflate(context, R.layout.cd, null);
                // Two separate flags are used: iscorrect picks the icon, while the boolean parsed
                // from answerContent picks the 正确 or 错误 text.
                boolean isRight = CollectionUtils2.toBoolean(judgeBean.answerContent);
                if (!judgeBean.iscorrect) {
                    ((ImageView) childView.findViewById(R.id.km)).setImageResource(R.mipmap.dk);
                } else {
                    ((ImageView) childView.findViewById(R.id.km)).setImageResource(R.mipmap.dc);
                }
                if (!isRight) {
                    ((MagicImageTextView) childView.findViewById(R.id.kn)).setMagicTextAndAlign("错误");
                } else {
                    ((MagicImageTextView) childView.findViewById(R.id.kn)).setMagicTextAndAlign("正确");
                }
                parent.addView(childView);
            }
        }

        private void removeEditors(ViewGroup container) {
            // Only MagicEditText children are removed, so the other children of blankLayout stay
            // in place.
            int count = container.getChildCount();
            if (count > 0) {
                // iterate backwards so removing a child does not shift the ones still to check
                for (int i = count - 1; i >= 0; i--) {
                    final View v = container.getChildAt(i);
                    if (v instanceof MagicEditText) {
                        container.removeView(v);
                    }
                }
            }
        }

        private void addBlankEditors(Context context, ViewGroup container, RE_PracticeKnowledgePoint.QuestionListBean bean) {
            List<RE_PracticeKnowledgePoint.AnswersEntity> answers = bean.answers;
            String answerId, content;
            MagicLatexEditText answerEditor;
            int expectLength;
            int size = answers.size();
            // Answers are mapped by answerId, so if an id appears twice the later answer's content
            // replaces the earlier one.
            HashMap<String, String> historyAnswerMap = new HashMap<>(size);
            for (int i = 0; i < size; i++) {
                RE_PracticeKnowledgePoint.AnswersEntity answer = answers.get(i);
                content = i < size ? answers.get(i).answerContent : "";
                historyAnswerMap.put(answer.answerId, content);
            }
            // A new map replaces the previous bind's editors, so onImageDrawn can only find
            // editors created for the current question.
            answerEditors = new HashMap<>(answers.size());
            for (int i = 0, answerEditorCount = answers.size() - 1; i <= answerEditorCount; i++) {
                answerId = answers.get(i).answerId;
                answerEditor = new MagicLatexEditText(context);
                answerEditor.setOnlyLatex();
                content = historyAnswerMap.containsKey(answerId) ? historyAnswerMap.get(answerId) : "";
                // The expected length comes from the answer text. Alternatives separated by pipes
                // count as their longest part.
                expectLength = measureAnswerLength(answers.get(i).answerContent);
                answerEditor.setTextLength(content.length(), expectLength);
                answerEditors.put(answerId, answerEditor);
                answerEditor.setTextWithViewState(content, AnswerStates.ContentState.Correct);
                // The answer id is kept on the editor under answerIdTagKey, matching the key used
                // in answerEditors.
                answerEditor.setTag(answerIdTagKey, answerId);
                // Added with no explicit params, so the FrameLayout gives the editor
                // FrameLayout.LayoutParams, which is what layoutEditor casts to.
                container.addView(answerEditor);
            }
        }

        /**
         * The argument must be non-null. "ab||cde" splits on the double pipe into "ab" and "cde"
         * and returns 3. "x|yz" splits on the single pipe and returns 2. With no pipe the whole
         * length is returned, and an empty string returns 0.
         */
        private int measureAnswerLength(String answers) {
            if (answers.contains("||") || answers.contains("|")) {
                String[] newAnswers;
                // When a double pipe is present, any single pipes stay inside the parts and count
                // toward their length.
                if (answers.contains("||"))
                    newAnswers = answers.split("\\|{2}");
                else
                    newAnswers = answers.split("\\|");
                int max = 0;
                for (String a : newAnswers) {
                    int alen = a.length();
                    if (alen > max) {
                        max = alen;
                    }
                }
                return max;
            }
            return answers.length();
        }

        @Override
        public void onInputInfoChanged(HashMap<String, String> statesMap) {

        }

        @Override
        public void onImageDrawn(String sign, int l, int t, int r, int b) {
            // The sign reported by the content view is looked up as an answer id, and signs with
            // no editor are ignored.
            MagicEditText editText = answerEditors.get(sign);
            if (editText != null) {//在图位里有找到
                IntRect rect = (IntRect) editText.getTag(positionTagKey);
                // On the first report the rectangle is stored on the editor and the editor is laid
                // out.
                if (rect == null) {//还没记录过位置，存进去并设置位置
                    editText.setTag(positionTagKey, new IntRect(l, t, r, b));
                    layoutEditor(editText, l, t, r);
                } else {
                    if (rect.matches(l, t, r, b)) {//没有更改，不需要做修改
                        return;
                    }
                    //出现更改了答题框的位置，在此修改
                    rect.setLeft(l);
                    rect.setTop(t);
                    rect.setRight(r);
                    rect.setBottom(b);
                    layoutEditor(editText, l, t, r);
                }
            }
        }

        /**
         * This depends on bindQuestion having set contentView, since the height comes from its
         * custom line height. The width is set to the reported right coordinate r: with l=40,
         * t=100 and r=160, the width is 160, the left margin is 40 and the top margin is 100.
         */
        private void layoutEditor(MagicEditText editText, int l, int t, int r) {
            editorLayoutParams = (FrameLayout.LayoutParams) editText.getLayoutParams();
            editorLayoutParams.width = r;
            editorLayoutParams.height = contentView.getCustomLineHeight();
            editorLayoutParams.setMargins(l, t, 0, 0);
            editText.setLayoutParams(editorLayoutParams);
        }

    }
}
