/*
 * Abstract base for sentence question pages hosted by SmartSentenceQuesActivity. It reads the
 * question from its arguments, starts the host's timer when shown, and submits answers through
 * submitAnswer, which keeps at most one request in flight and reuses one SentenceSubmitDTO that
 * subclasses fill in fillSubmitDto. Results reach subclasses through onSubmitResult, and finishing
 * a question releases the host's recorder. Every call into the host is skipped when the fragment
 * is attached to another kind of activity.
 */
package net.fenrezo.xuelec2.words.question;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import net.fenrezo.android.common.base.XLBaseFragment;
import net.fenrezo.android.common.tools.ToastUtils;
import net.fenrezo.android.core.http.XLCall;
import net.fenrezo.android.core.http.callback.HttpCallBack;
import net.fenrezo.xuelec2.common.ApiService;
import net.fenrezo.xuelec2.words.activity.SmartSentenceQuesActivity;
import net.fenrezo.xuelec2.words.model.RE_SentenceQues;
import net.fenrezo.xuelec2.words.model.RE_SentenceSubmit;
import net.fenrezo.xuelec2.words.model.SentenceSubmitDTO;

import org.json.JSONObject;

public abstract class SentenceQuesFragment extends XLBaseFragment {

    protected static final String PARAM_KEY_QUES = "PARAM_KEY_QUES";

    /**
     * Set in onAttach only when the host is a SmartSentenceQuesActivity, otherwise left null.
     */
    protected  SmartSentenceQuesActivity activity;
    /**
     * Flags from the latest submitAnswer call, read when the running request completes.
     */
    private boolean finishAfterSubmit;
    private boolean showProgress;
    /**
     * Built once from the question id and submit type, then refilled before each send.
     */
    private SentenceSubmitDTO submitDto;
    private RE_SentenceQues.WrapperDTO ques;
    /**
     * True only after a successful submit that returned a result wrapper; markUnsubmitted clears
     * it so the answer can be sent again.
     */
    private boolean submitted;
    /**
     * Non-null while a submit request is in flight.
     */
    private XLCall<RE_SentenceSubmit> submitCall;

    /**
     * Stores the question under the key that onHandleArguments reads, for use by subclass factory
     * methods.
     */
    protected static Bundle putQuesArgs(@NonNull RE_SentenceQues.WrapperDTO ques, @NonNull Bundle args) {
        args.putSerializable(PARAM_KEY_QUES, ques);
        return args;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof SmartSentenceQuesActivity) {
            activity = (SmartSentenceQuesActivity) context;
        }
    }

    @Override
    protected void onHandleArguments(@Nullable Bundle savedInstanceState) {
        super.onHandleArguments(savedInstanceState);
        if (savedInstanceState != null) {
            ques = (RE_SentenceQues.WrapperDTO) savedInstanceState.getSerializable(PARAM_KEY_QUES);
        }
        // A missing question only shows a snackbar; getQues later supplies an empty one.
        if (ques == null) {
            ToastUtils.createSnackbar("无效题目，请重试");
        }
    }

    @Override
    public void initData() {

    }

    @Override
    protected void onVisibleLoad() {
        super.onVisibleLoad();
        if (activity != null) {
            activity.startTimer();
        }
    }


    protected void finishQuestion() {
        if (activity != null) {
            activity.releaseRecorder();
        }
    }

    protected int getSubmitType() {
        // Falls back to the fixed type 4 when the host is not a SmartSentenceQuesActivity.
        return activity != null ? activity.getItemType() : 4;
    }

    @Override
    public boolean onEvent(String event, Object data) {
        return false;
    }

    @NonNull
    protected RE_SentenceQues.WrapperDTO getQues() {
        // Created lazily so callers always get a non-null question, even when the arguments had
        // none.
        if (ques == null) {
            ques = new RE_SentenceQues.WrapperDTO();
        }
        return ques;
    }

    protected final void markUnsubmitted() {
        submitted = false;
    }

    protected final void submitAnswer(final boolean showProgress, final boolean finishAfterSubmit) {

        if (activity == null) {
            return;
        }

        // Already submitted: no new request is sent, and the question is finished only if asked.
        if (submitted) {
            if (finishAfterSubmit) {
                finishQuestion();
            }
            return;
        }

        if (showProgress) {
            showLoading("");
        }

        this.finishAfterSubmit = finishAfterSubmit;
        // Progress stays on when a request is in flight and an earlier call showed the loading
        // view, so that view is still dismissed. Example: submitAnswer(true, false) starts a
        // request; submitAnswer(false, true) while it runs keeps showProgress true and sets
        // finishAfterSubmit, so on success the loading view closes and the question finishes.
        this.showProgress = showProgress || (submitCall != null && this.showProgress);

        // a submit request is already running; it picks up the updated flags
        if (submitCall != null) {

            return;
        }

        if (submitDto == null) {
            submitDto = buildSubmitDto();
        }
        // Filled on every send so the subclass's latest answer goes out in the reused DTO.
        fillSubmitDto(submitDto);

        submitCall = ApiService.api.submitSentenceExercise(submitDto, activity.getUnitId()).execute(this, new HttpCallBack<RE_SentenceSubmit>() {
            @Override
            public void onReqSuccess(RE_SentenceSubmit re_sentenceSubmit) {
                handleSubmitSuccess(re_sentenceSubmit);
            }

            void handleSubmitSuccess(RE_SentenceSubmit result) {
                // A response without a wrapper takes the failure path with a null message.
                if (result.wrapper == null) {
                    onReqFailed(null, null);
                    return;
                }

                submitCall = null;
                submitted = true;

                if (SentenceQuesFragment.this.showProgress) {
                    dismissLoading();
                }

                onSubmitResult(true, result.wrapper);

                if (SentenceQuesFragment.this.finishAfterSubmit) {
                    finishQuestion();
                }
            }

            @Override
            public void onReqFailed(String errorMsg, String requestUrl) {
                submitCall = null;

                // Failure leaves submitted false and clears submitCall, so the next submitAnswer
                // call sends again; finishAfterSubmit is not acted on here.
                onSubmitResult(false, null);

                // An error snackbar appears only for submits that showed the loading view.
                if (SentenceQuesFragment.this.showProgress) {
                    dismissLoading();
                    ToastUtils.createSnackbarOrDefault(errorMsg, "");
                }
            }
        });
    }

    private SentenceSubmitDTO buildSubmitDto() {
        return new SentenceSubmitDTO(getQues().sentenceId, getSubmitType());
    }

    /**
     * Called before each send to copy the subclass's current answer into the shared DTO.
     */
    protected abstract void fillSubmitDto(@NonNull SentenceSubmitDTO dto);

    protected void onSubmitResult(boolean success, RE_SentenceSubmit.WrapperDTO result) {

    }

    /**
     * Empty hooks that subclasses may override.
     */
    public void onInputChanged() {

    }

    public void onSkipped() {

    }

    public void onRawResult(int quesType, JSONObject rawResult) {

    }
}
