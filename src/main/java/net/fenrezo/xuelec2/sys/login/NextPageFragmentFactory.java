/*
 * Runs a two-step phone verification inside one fragment. The first step shows the current
 * account's mobile number and requests a code. The second step runs a resend countdown, offers
 * resend by text or by voice call, and checks the code once six characters are typed. The two
 * SlideNode steps are linked in initViews and report back through VcodeCallback, so the shared
 * requestVcode can move the slide forward or reset the countdown. The phone field is set by the
 * first step and read by both network calls. A successful check reaches goNext, which may open a
 * PersonSetActivity page and then finishes the activity.
 */
package net.fenrezo.xuelec2.sys.login;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import java.util.Locale;

import net.fenrezo.android.common.base.XLBaseFragment;
import net.fenrezo.android.common.login.AccountManager;
import net.fenrezo.android.common.login.model.M_User;
import net.fenrezo.android.common.tools.AlertPopup;
import net.fenrezo.android.common.tools.ClickUtils;
import net.fenrezo.android.common.tools.CollectionUtils2;
import net.fenrezo.android.common.tools.ToastUtils;
import net.fenrezo.android.core.http.RE_Result;
import net.fenrezo.android.core.http.XLCall;
import net.fenrezo.android.core.http.callback.HttpCallBack;
import net.fenrezo.android.ui.widget.custom.CaptchaView;
import net.fenrezo.xuelec2.R;
import net.fenrezo.xuelec2.common.ApiService;
import net.fenrezo.xuelec2.common.SlideNode;
import net.fenrezo.xuelec2.common.TextSpacing;
import net.fenrezo.xuelec2.sys.PersonSetActivity;
import net.fenrezo.xuelec2.view.VerificationCodeView;

public class NextPageFragmentFactory extends XLBaseFragment {

    /**
     * Read in onHandleArguments; callers put a PersonSetActivity page type under this key in the
     * arguments bundle.
     */
    public static final String PAGE_NEXT_KEY = "PARAM_PAGE_NEXT";
    /**
     * PAGE_TYPE_NONE means no next page. goNext then only finishes the activity.
     */
    private int nextPage = PersonSetActivity.PAGE_TYPE_NONE;

    /**
     * Non-null while a code request is pending; requestVcode starts no new request while it is
     * set, and both callbacks clear it.
     */
    private XLCall vcodeCall;
    /**
     * A new verifyCode cancels this pending call before replacing it, so only the latest code is
     * checked.
     */
    private XLCall verifyCall;

    /**
     * Set by PhoneStep's constructor from the current account; it stays null when there is no user
     * or the mobile number is empty, and both API calls send it as it is.
     */
    private String phone;

    /**
     * The whole bundle becomes the fragment arguments and is later forwarded unchanged to
     * PersonSetActivity in goNext, so keys other than PAGE_NEXT_KEY travel with it.
     */
    public static NextPageFragmentFactory newInstance(Bundle args) {
        NextPageFragmentFactory fragment = new NextPageFragmentFactory();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.e8;
    }

    @Override
    protected void onHandleArguments(@Nullable Bundle arguments) {
        if (arguments != null) {
            // A missing key keeps PAGE_TYPE_NONE.
            nextPage = arguments.getInt(PAGE_NEXT_KEY, PersonSetActivity.PAGE_TYPE_NONE);
        }
    }

    @Override
    protected void initViews() {
        PhoneStep phoneStep = new PhoneStep(findView(R.id.qp));
        CodeStep codeStep = new CodeStep(findView(R.id.qq));

        // Links the nodes both ways so PhoneStep.moveNext can reveal CodeStep and CodeStep can
        // slide back.
        phoneStep.setNext(codeStep);
        codeStep.setPrev(phoneStep);
    }

    @Override
    public void initData() {

    }

    @Override
    public boolean onEvent(String action, Object data) {
        return false;
    }

    /**
     * Sends a code request for phone with the given type and reports the outcome to callback,
     * which may be null. Type "1" comes from the first step and the resend button, "2" from the
     * voice-call text.
     */
    private void requestVcode(final VcodeCallback callback, final String type) {
        showLoading("正在获取验证码");
        // While an earlier request is pending, no second request is sent.
        if (vcodeCall == null) {
            vcodeCall = ApiService.api.requestVcode(phone, type)
                    .execute(this, new HttpCallBack<RE_Result>() {
                        @Override
                        public void onReqSuccess(RE_Result result) {
                            handleResult(result);
                        }

                        public void handleResult(RE_Result result) {
                            // Cleared before notifying, so a later request passes the guard above.
                            vcodeCall = null;
                            dismissLoading();
                            if (callback != null) {
                                callback.onVcodeSent(type);
                            }
                        }

                        @Override
                        public void onReqFailed(String errorMsg, String code) {
                            vcodeCall = null;
                            dismissLoading();
                            if (callback != null) {
                                callback.onVcodeFailed(errorMsg, code);
                            }
                            ToastUtils.createSnackbarOrDefault(errorMsg, "验证码获取失败");
                        }
                    });
        }
    }

    /**
     * Checks vcode for phone; onReqSuccess does not read the result, so any success response leads
     * to goNext.
     */
    private void verifyCode(String vcode) {
        showLoading("验证中");
        if (verifyCall != null) {
            verifyCall.cancel();
        }
        verifyCall = ApiService.api.verifyVcode(phone, vcode).execute(
                this, new HttpCallBack<RE_Result>() {
                    @Override
                    public void onReqSuccess(RE_Result result) {
                        handleResult(result);
                    }


                    public void handleResult(RE_Result result) {
                        verifyCall = null;
                        dismissLoading();
                        goNext();
                    }

                    @Override
                    public void onReqFailed(String errorMsg, String code) {
                        verifyCall = null;
                        dismissLoading();
                        ToastUtils.createSnackbarOrDefault(errorMsg, "验证码校验失败");
                    }
                });
    }

    /**
     * Forwards the original arguments to the chosen page, then finishes the current activity in
     * every case; without a page or an attached activity it only finishes.
     */
    private void goNext() {
        if (nextPage != PersonSetActivity.PAGE_TYPE_NONE
                && getActivity() != null) {
            PersonSetActivity.startWithExtras(getActivity(), nextPage, getArguments());
        }
        finishActivity();
    }

    @Override
    public void onDestroy() {
        // The fragment keeps no reference to CodeStep, so the countdown view is found by id to
        // cancel any running countdown before teardown.
        CaptchaView captchaView = findView(R.id.ds);
        if (captchaView != null) {
            captchaView.cancelCountDown();
        }
        super.onDestroy();
    }

    //-------------nodes--------------//


    private class PhoneStep extends SlideNode implements View.OnClickListener, VcodeCallback {

        /**
         * The number is shown and the next button enabled only when a non-empty mobile number
         * exists. An empty number returns before the click listener is attached.
         */
        PhoneStep(View view) {
            super(view);
            View nextButton = view.findViewById(R.id.a1a);
            TextView phoneText = (TextView) view.findViewById(R.id.a39);
            M_User user = AccountManager.getInstance().getCurrentUser();
            if (user != null) {
                String mobile = user.getMobile();
                if (TextUtils.isEmpty(mobile)) {
                    return;
                }
                phoneText.setText(TextSpacing.addSpacing(mobile));
                nextButton.setEnabled(true);
                phone = mobile;
            }
            nextButton.setOnClickListener(new ClickUtils.SingleClickListener(this));
        }

        @Override
        public void onClick(View v) {
            // Uses type "1", the non-voice path; the slide to the code step waits for onVcodeSent.
            requestVcode(this, "1");
        }

        @Override
        public void onVcodeSent(String type) {
            moveNext();
        }

        /**
         * Nothing to undo here: requestVcode already shows the failure message, and the step stays
         * in place.
         */
        @Override
        public void onVcodeFailed(String errorMsg, String code) {
        }

    }


    /**
     * Receives requestVcode outcomes; type is passed back so the handler can tell the voice
     * request from the text request.
     */
    public interface VcodeCallback {
        void onVcodeSent(String type);

        void onVcodeFailed(String errorMsg, String code);
    }

    private class CodeStep extends SlideNode implements VcodeCallback {

        private TextView hintText;
        private CaptchaView captchaView;
        private VerificationCodeView codeInput;

        private TextView voiceCallText;

        CodeStep(View view) {
            super(view);
            hintText = (TextView) view.findViewById(R.id.a65);
            captchaView = (CaptchaView) view.findViewById(R.id.ds);
            codeInput = (VerificationCodeView) view.findViewById(R.id.a7e);
            voiceCallText = (TextView) view.findViewById(R.id.a64);

            // Shows whole seconds left; integer division turns 59500 ms into (59秒).
            captchaView.setOnTickListener(new CaptchaView.TickListener() {
                @Override
                public void onTick(long millisUntilFinished, CaptchaView captchaView) {
                    captchaView.setText(String.format(Locale.getDefault(), "(%d秒)", millisUntilFinished / 1000));
                }
            });
            // On natural expiry, the same reset used when hiding the step restores the resend
            // controls.
            captchaView.setFinishCallback(new CaptchaView.FinishListener() {
                @Override
                public void onFinish() {
                    onCountDownFinished();
                }
            });

            // The countdown starts before the request returns; onVcodeFailed resets it if the
            // request fails.
            captchaView.setOnClickListener(new ClickUtils.SingleClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startCountDown();
                    requestVcode(CodeStep.this, "1");
                }
            }));
            voiceCallText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // This listener is not wrapped in SingleClickListener, but startCountDown
                    // disables this text at once.
                    startCountDown();
                    requestVcode(CodeStep.this, "2");
                }
            });
            codeInput.setInputCompleteListener(new VerificationCodeView.InputCompleteListener() {
                @Override
                public void onInputAdded() {
                    String code = codeInput.getInputContent();
                    // Only content of at least six characters triggers verification, so a partly
                    // typed code such as 1234 is ignored.
                    if (!TextUtils.isEmpty(code)
                            && code.length() >= 6) {
                        verifyCode(code);
                    }
                }

                @Override
                public void onInputRemoved() {
                }
            });
        }

        /**
         * Runs when the step slides in. It clears old digits, starts the countdown for the code
         * PhoneStep just requested, and shows the spaced number.
         */
        @Override
        protected void showAnimated(boolean goNext) {
            super.showAnimated(goNext);
            codeInput.clearInput();
            startCountDown();
            hintText.setText(String.format("验证码已发送至 %s", TextSpacing.addSpacing(phone)));
            codeInput.requestFocus();
        }

        /**
         * Leaving the step stops the countdown and re-enables resend, so coming back starts fresh.
         */
        @Override
        protected void hideAnimated(boolean goPrev) {
            super.hideAnimated(goPrev);
            onCountDownFinished();
        }

        /**
         * The voice option stays disabled until onCountDownFinished runs.
         */
        private void startCountDown() {
            captchaView.startCountDown();
            voiceCallText.setEnabled(false);
        }

        /**
         * Shared reset, used on countdown expiry, on hiding the step and on a failed request.
         */
        private void onCountDownFinished() {
            captchaView.cancelCountDown();
            captchaView.setEnabled(true);
            captchaView.setText(captchaView.getFinishedText());
            voiceCallText.setEnabled(true);
        }


        @Override
        public void onVcodeSent(String type) {
            // Type "2" shows a dialog telling the user to expect a phone call; any other type gets
            // a short sent notice.
            if (CollectionUtils2.isEqual(type, "2")) {
                new AlertPopup.AlertBuilder(getContext(), hintText)
                        .setTitle("提示")
                        .setContent("验证码将通过电话通知到您，请注意接听。")
                        .setPositiveText("我知道了")
                        .build()
                        .show();
            } else {
                ToastUtils.createActionSnackbar("验证码已发送");
            }
        }

        /**
         * Re-enables resend right away instead of leaving the countdown running after a failure.
         */
        @Override
        public void onVcodeFailed(String errorMsg, String code) {
            onCountDownFinished();
        }

    }
}
