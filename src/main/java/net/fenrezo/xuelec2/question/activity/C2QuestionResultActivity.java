/*
 * Shows the score screen after a challenge. start packs the question list, ids, score, time,
 * counts, description, label and coin count into Intent extras under the KEY_ constants, initView
 * reads them back into fields, and initData binds them to views, so initData relies on initView
 * having run first. A grid of numbered circles marks each question right or wrong, and tapping one
 * opens the answer screen at that position. A positive coin count opens the reward screen on top,
 * and the flower animation starts in onResume and stops in onPause.
 */
package net.fenrezo.xuelec2.question.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.fenrezo.android.common.base.XLBaseActivity;
import net.fenrezo.android.common.tools.CollectionUtils2;
import net.fenrezo.android.common.tools.DateUtil;
import net.fenrezo.android.common.tools.StatusBarUtil;
import net.fenrezo.android.common.widget.SpillFlowerView;
import net.fenrezo.android.ui.answercard.CircleNumberGridLayout;
import net.fenrezo.android.ui.answercard.M_CircleNumberGrid;
import net.fenrezo.android.ui.question.AnswerStates;
import net.fenrezo.android.ui.widget.custom.VerticalTitleTextView;
import net.fenrezo.xuelec2.R;
import net.fenrezo.xuelec2.question.cover.AnswerUtils;
import net.fenrezo.xuelec2.question.model.C2QuestionDetailDTO;

public class C2QuestionResultActivity extends XLBaseActivity implements CircleNumberGridLayout.OnCircleClickListener {

    /**
     * Keys shared by start and initView; a key changed on only one side makes the read fall back
     * to its default.
     */
    private static final String KEY_QUESTION_LIST = "QUESTION_LIST";
    private static final String KEY_CHALLENGE_ID = "PARAM_CHALLENGE_ID";
    private static final String KEY_EXERCISE_ID = "PARAM_EXERCISE_ID";
    private static final String KEY_UNIT_ID = "PARAM_UNIT_ID";
    private static final String KEY_SCORE = "PARAM_SCORE";
    private static final String KEY_USED_TIME = "PARAM_USED_TIME";
    private static final String KEY_CORRECT_COUNT = "PARAM_CORRECT_COUNT";
    private static final String KEY_WRONG_COUNT = "PARAM_WRONG_COUNT";
    private static final String KEY_DESCRIPTION = "PARAM_DESCRIPTION";
    private static final String KEY_SCORE_ABSTRACT = "PARAM_SCORE_ABSTRACT";
    private static final String KEY_GOLDEN_COIN = "PARAM_GOLDEN_COIN";

    /**
     * The question list goes in as a Serializable extra, so every element must be serializable for
     * the Intent to be written.
     */
    public static void start(Context context, ArrayList<C2QuestionDetailDTO> questions,
                             String challengeId, String exerciseId, String unitId,
                             int score, int time, int correctCount, int wrongCount, String description,
                             String scoreAbstract, int goldCoin) {
        Intent starter = new Intent(context, C2QuestionResultActivity.class);
        starter.putExtra(KEY_QUESTION_LIST, questions);
        starter.putExtra(KEY_CHALLENGE_ID, challengeId);
        starter.putExtra(KEY_EXERCISE_ID, exerciseId);
        starter.putExtra(KEY_UNIT_ID, unitId);
        starter.putExtra(KEY_SCORE, score);
        starter.putExtra(KEY_USED_TIME, time);
        starter.putExtra(KEY_CORRECT_COUNT, correctCount);
        starter.putExtra(KEY_WRONG_COUNT, wrongCount);
        starter.putExtra(KEY_DESCRIPTION, description);
        starter.putExtra(KEY_SCORE_ABSTRACT, scoreAbstract);
        starter.putExtra(KEY_GOLDEN_COIN, goldCoin);
        context.startActivity(starter);
    }

    private List<C2QuestionDetailDTO> mQuestions;
    private String mExerciseId;
    private String mUnitId;
    private String mChallengeId;
    private int score;
    private int usedTime;
    private int correctCount;
    private int wrongCount;
    private String description;
    private String scoreAbstract;
    private int goldCoin;

    private SpillFlowerView spillFlowerView;
    /**
     * Set only by the retry branch of onClick, just before finish, so that finish drops the exit
     * animation.
     */
    private boolean suppressTransition;

    @Override
    protected void initView() {

        // Unchecked cast of the serialized list; it is null when the extra is absent.
        mQuestions = (List<C2QuestionDetailDTO>) getIntent().getSerializableExtra(KEY_QUESTION_LIST);
        mExerciseId = getIntent().getStringExtra(KEY_EXERCISE_ID);
        mUnitId = getIntent().getStringExtra(KEY_UNIT_ID);
        mChallengeId = getIntent().getStringExtra(KEY_CHALLENGE_ID);
        // A missing score defaults to 5, while missing counts, time and coins default to 0 and
        // missing strings stay null.
        score = getIntent().getIntExtra(KEY_SCORE, 5);
        usedTime = getIntent().getIntExtra(KEY_USED_TIME, 0);
        correctCount = getIntent().getIntExtra(KEY_CORRECT_COUNT, 0);
        wrongCount = getIntent().getIntExtra(KEY_WRONG_COUNT, 0);
        description = getIntent().getStringExtra(KEY_DESCRIPTION);
        scoreAbstract = getIntent().getStringExtra(KEY_SCORE_ABSTRACT);
        goldCoin = getIntent().getIntExtra(KEY_GOLDEN_COIN, 0);
    }

    @Override
    protected void initData() {

        ImageView mIvStar = findView(R.id.mt);
        ImageView mIvScore = findView(R.id.mu);
        spillFlowerView = findView(R.id.a7x);
        TextView mTvDescription = findView(R.id.a49);

        findClickableView(R.id.ms);
        VerticalTitleTextView mVtvUsedTime = findView(R.id.q3);
        VerticalTitleTextView mVtvCorrectCount = findView(R.id.q2);
        VerticalTitleTextView mVtvWrongCount = findView(R.id.q4);

        CircleNumberGridLayout mCircleNumberGridLayout = findView(R.id.i0);

        // The anim resource must inflate to a RotateAnimation, or this cast throws
        // ClassCastException.
        Animation rotateAnimation = AnimationUtils.loadAnimation(this, R.anim.o);
        mIvStar.startAnimation((RotateAnimation) rotateAnimation);
        mIvScore.setImageResource(AnswerUtils.getRankIcon(score));
        mTvDescription.setText(description);

        mVtvUsedTime.setTitleText(DateUtil.formatDuration(usedTime));
        // For 8 correct answers formatCount yields 8 followed by 题 at a doubly reduced size.
        mVtvCorrectCount.setTitleText(formatCount(correctCount, "题"));
        mVtvWrongCount.setTitleText(formatCount(wrongCount, "题"));

        StatusBarUtil.setStatusBarPadding(findView(R.id.vw));

        mCircleNumberGridLayout.setOnCircleClickListener(this);
        bindQuestionGrid(mCircleNumberGridLayout);


        // The reward screen opens only for a positive coin count. An empty label is replaced by
        // one derived from the score, which overwrites the field; with goldCoin 3 the title reads
        // 获得3枚金币 and the content wraps the label in the congratulation sentence.
        if (goldCoin > 0) {
            if (TextUtils.isEmpty(scoreAbstract)) {
                scoreAbstract = AnswerUtils.getUniversityLabel(score);
            }
            String content = String.format("恭喜你，完成“%s”目标", scoreAbstract);
            GoldRewardActivity.start(this, String.format("获得%s枚金币", goldCoin), content);
        }

    }

    /**
     * Wraps the unit in two nested small tags and parses the result as HTML, so the number keeps
     * full size and the unit shrinks twice.
     */
    private CharSequence formatCount(int count, String unit) {
        return Html.fromHtml(String.format("%d<small><small>%s</small></small>", count, unit));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ad);
        StatusBarUtil.setTransparentStatusBar(this);
    }

    /**
     * Builds one circle per question with a 1-based label, Correct when CollectionUtils2.isTrue
     * accepts the question's rw and Wrong otherwise; for three questions where only the second rw
     * fails, the circles read 1 Correct, 2 Wrong, 3 Correct. When isEmpty reports the list empty
     * the grid gets no data.
     */
    public void bindQuestionGrid(CircleNumberGridLayout gridLayout) {
        if (!CollectionUtils2.isEmpty(mQuestions)) {
            int size = mQuestions.size();
            List<M_CircleNumberGrid> circleNumberGridList = new ArrayList<>(size);
            for (int i = 0; i < mQuestions.size(); i++) {
                M_CircleNumberGrid circleNumberGrid = new M_CircleNumberGrid();
                circleNumberGrid.setText(String.valueOf(i + 1));
                AnswerStates.OptionState optionState = CollectionUtils2.isTrue(mQuestions.get(i).rw) ? AnswerStates.OptionState.Correct : AnswerStates.OptionState.Wrong;
                circleNumberGrid.setOptionStateEnum(optionState);
                circleNumberGridList.add(circleNumberGrid);
            }
            gridLayout.setData(circleNumberGridList);
        }
    }

    /**
     * stop animation
     */
    @Override
    protected void onPause() {
        // spillFlowerView is assigned in initData, so this and onResume need initData to have run.
        spillFlowerView.stop();
        super.onPause();
    }

    /**
     * start animation
     */
    @Override
    protected void onResume() {
        spillFlowerView.start();
        super.onResume();
    }

    @Override
    public void onCircleClick(int position) {
        // The tapped grid position is forwarded unchanged with the challenge id.
        C2QuestionAnswerActivity.startChallengeAt(this, mChallengeId, position);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Closes with the normal exit animation, since suppressTransition stays false on this
            // path.
            case R.id.z8:
                finish();
                break;
            case R.id.ms:

                // Retry opens a new answer screen for the same exercise and unit, then sets the
                // flag before finish so this screen closes without animation.
                C2QuestionAnswerActivity.start(this, mExerciseId, mUnitId);
                suppressTransition = true;
                finish();
                break;
            default:
                super.onClick(view);
                break;
        }
    }

    @Override
    public void finish() {
        super.finish();
        if (suppressTransition) {
            // Zero resources for enter and exit turn off the transition; it is applied right after
            // super.finish.
            overridePendingTransition(0, 0);
        }
    }
}
