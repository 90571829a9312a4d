/*
 * Runs a two-step phone verification inside one fragment. In the first step the number is typed
 * with spacing, then either sent straight to requestVcode or first gated by a locally drawn
 * captcha popup. In the second step a countdown runs, a resend is allowed, and the phone and typed
 * code go to the LoginListener once six characters are in. The steps are SlideNode objects linked
 * in initViews, and currentStep tracks which one is shown, with nextStep and previousStep swapping
 * it. The field phone is shared: submitPhone writes it, and the code step reads it for requests,
 * the tip text and the final callback.
 */
package net.fenrezo.xuelec2.sys.login;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.method.DigitsKeyListener;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.Locale;

import net.fenrezo.android.common.base.XLBaseFragment;
import net.fenrezo.android.common.captcha.CaptchaGenerator;
import net.fenrezo.android.common.tools.AlertPopup;
import net.fenrezo.android.common.tools.ClickUtils;
import net.fenrezo.android.common.tools.CollectionUtils2;
import net.fenrezo.android.common.tools.CustomPopup;
import net.fenrezo.android.common.tools.ToastUtils;
import net.fenrezo.android.common.tools.ValidateUtil;
import net.fenrezo.android.core.concurrent.XLTask;
import net.fenrezo.android.core.http.RE_Result;
import net.fenrezo.android.core.http.XLCall;
import net.fenrezo.android.core.http.callback.HttpCallBack;
import net.fenrezo.android.ui.widget.custom.CaptchaView;
import net.fenrezo.xuelec2.R;
import net.fenrezo.xuelec2.common.ApiService;
import net.fenrezo.xuelec2.common.SlideNode;
import net.fenrezo.xuelec2.common.TextSpacing;
import net.fenrezo.xuelec2.sys.LoginActivity;
import net.fenrezo.xuelec2.sys.model.RE_CodeSendCount;
import net.fenrezo.xuelec2.view.ByteLimitWatcherBase;
import net.fenrezo.xuelec2.view.VerificationCodeView;

public class PhoneVerifyFragment extends XLBaseFragment {

    /**
     * Characters the phone field accepts (a space is added for spacing), and the character set
     * passed to the captcha bitmap generator.
     */
    private static final String DIGITS = "0123456789";


    /**
     * Receiver for phone submission, entered credentials and finish. It is set from the host in
     * onAttach and is replaced by the object passed with a back-press event when that object is a
     * LoginListener.
     */
    private LoginListener callback;

    public static PhoneVerifyFragment newInstance() {
        return new PhoneVerifyFragment();
    }

    /**
     * Starts at the phone step and changes only through moveNext and movePrev.
     */
    private SlideNode currentStep;//当前步骤

    private PhoneInputStep phoneStep;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof LoginListener) {
            callback = (LoginListener) context;
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.e2;
    }

    @Override
    protected void initViews() {
        phoneStep = new PhoneInputStep(findView(R.id.f0));//第一步

        StepBase step = new CodeVerifyStep(findView(R.id.f1));//第二步

        // Linking both ways lets moveNext go from phone to code and movePrev come back. The phone
        // step has no prev, which StepBase treats as leaving the flow.
        phoneStep.setNext(step);

        step.setPrev(phoneStep);

        this.currentStep = phoneStep;
    }

    @Override
    public void initData() {

    }

    /**
     * Number without spacing. It is written by submitPhone and onViewStateRestored, and read by
     * the code step for requests and display.
     */
    private String phone;

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        if (getActivity() != null) {
            LoginActivity activity = (LoginActivity) getActivity();
            // The host's currentMode is copied into the phone field only when it differs from the
            // held value, so a restore with the same value leaves the field as it is.
            if (!CollectionUtils2.isEqual(this.phone, activity.currentMode)) {
                this.phone = activity.currentMode;
                phoneStep.setPhone(phone);
            }
        }
    }

    @Override
    public boolean onEvent(String eventName, Object obj) {
        boolean processed = false;
        // A back press is consumed whenever a step is showing. It steps back, and from the first
        // step StepBase asks the listener to finish.
        if (CollectionUtils2.isEqualIgnoreCase(eventName, "ACTION_ON_BACK_PRESSED")
                && currentStep != null) {
            if (obj instanceof LoginListener) {
                this.callback = (LoginListener) obj;
            }
            previousStep();
            processed = true;
        }
        return processed;
    }

    @Override
    public void onClick(View v) {

        int id = v.getId();

        if (R.id.a13 == id) {
            sendPhone();
        } else if (R.id.z8 == id) {
            previousStep();
        } else {
            super.onClick(v);
        }
    }

    private void sendPhone() {
        // Unlike submitPhone, this passes the field text without stripping spacing, with the
        // constant 1 as the first argument.
        if (callback != null) {
            callback.onPhoneSubmitted(1, phoneStep.getPhone());
        }
    }

    private void nextStep() {
        // Before initViews has run, currentStep is null and both moves do nothing.
        if (this.currentStep != null) {
            this.currentStep = this.currentStep.moveNext();
        }
    }

    private void previousStep() {
        if (this.currentStep != null) {
            this.currentStep = this.currentStep.movePrev();
        }
    }

    @Override
    public void onDestroy() {
        // Only the code step runs a countdown, so it is cancelled here when the fragment is
        // destroyed while that step is showing.
        if (this.currentStep instanceof CodeVerifyStep) {
            CodeVerifyStep step = (CodeVerifyStep) this.currentStep;
            step.captchaView.cancelCountDown();
        }
        super.onDestroy();
    }

    /**
     * 输入手机号的步骤
     */
    class PhoneInputStep extends StepBase {


        private EditText phoneInput;
        private View nextButton;

        PhoneInputStep(View itemView) {
            super(itemView);
            PhoneVerifyFragment.this.findClickableView(R.id.a13);
            this.phoneInput = (EditText) PhoneVerifyFragment.this.findView(R.id.gr);
            this.nextButton = PhoneVerifyFragment.this.findView(R.id.a3g);

            nextButton.setOnClickListener(new ClickUtils.SingleClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    submitPhone();
                }
            }));

            // The length limit comes from TextSpacing, so it counts the spaces inserted between
            // digit groups.
            phoneInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(TextSpacing.getSpacingWidth())});
            phoneInput.setKeyListener(DigitsKeyListener.getInstance(DIGITS + " "));
            // Reformats on each edit: strips spacing, validates the bare digits to enable the next
            // button, then rewrites the whole text with spacing inserted. Because s.replace fires
            // this watcher again, selfChange makes the nested call do nothing. The builder is
            // emptied after each use so the next edit starts from nothing.
            phoneInput.addTextChangedListener(new ByteLimitWatcherBase() {
                final StringBuilder builder = new StringBuilder();
                private boolean selfChange = false;

                @Override
                public void afterTextChanged(Editable s) {
                    if (!selfChange) {
                        selfChange = true;

                        final String source = TextSpacing.stripSpacing(s.toString());
                        nextButton.setEnabled(ValidateUtil.isPhoneNumber(source));

                        TextSpacing.insertSpacing(builder, source);
                        s.replace(0, s.length(), builder);

                        builder.setLength(0);

                        selfChange = false;
                    }
                }
            });

            phoneInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    // The keyboard's next action submits only when the button is enabled, but
                    // returns true either way, so the action counts as handled.
                    if (actionId == EditorInfo.IME_ACTION_NEXT) {
                        if (nextButton.isEnabled()) {
                            submitPhone();
                        }
                        return true;
                    }
                    return false;
                }
            });
        }

        public void setPhone(String phone) {
            this.phoneInput.setText(phone);
        }

        public String getPhone() {
            return this.phoneInput.getText().toString();
        }

        private void submitPhone() {
            showLoading("加载中");
            // Spacing is stripped before storing, so phone holds the bare number that both
            // requests and the code step use.
            phone = TextSpacing.stripSpacing(phoneInput.getText().toString());
            ApiService.api.needVerifyCode(phone).execute(PhoneVerifyFragment.this, new HttpCallBack<RE_CodeSendCount>() {
                @Override
                public void onReqSuccess(RE_CodeSendCount result) {
                    // When the server asks for a captcha, loading is dismissed and the popup
                    // shown. Otherwise the loading dialog stays up; sendVerifyCode shows it again
                    // and dismisses it when its request ends. A failed check also falls back to
                    // the captcha popup.
                    if (result.wrapper) {
                        dismissLoading();
                        showCaptchaDialog();
                    } else {
                        sendVerifyCode();
                    }
                }

                @Override
                public void onReqFailed(String errorMessage, String errorCode) {
                    dismissLoading();
                    showCaptchaDialog();
                }
            });
        }

        private void showCaptchaDialog() {
            new CustomPopup.PopupBuilder(phoneInput.getContext(), phoneInput)
                    .setLayoutRes(R.layout.fg)
                    .setViewListener(new CustomPopup.ViewCreatedListener() {

                        private TextView errorText;
                        PopupWindow popup;
                        ImageView captchaImage;

                        @Override
                        public void onViewCreated(View contentView, PopupWindow window) {

                            // Keeps the soft keyboard open while the popup is shown, so the
                            // captcha digits can be typed at once.
                            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

                            this.popup = window;

                            // Tapping the full-screen backdrop closes the popup.
                            contentView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    popup.dismiss();
                                }
                            });

                            View popupContent = contentView.findViewById(R.id.f2);
                            // 拦截点击，避免点到内容区域时关闭弹窗
                            popupContent.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                }
                            });

                            captchaImage = (ImageView) contentView.findViewById(R.id.ne);
                            errorText = (TextView) contentView.findViewById(R.id.a5o);

                            // The first image is drawn as soon as the views exist; each tap on the
                            // image draws a new one.
                            loadCaptchaImage();

                            captchaImage.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    loadCaptchaImage();
                                }
                            });

                            final VerificationCodeView codeView = (VerificationCodeView) contentView.findViewById(R.id.gx);
                            // Adding and removing a digit both re-run the check, so the error
                            // hides on every edit and the code is checked whenever four or more
                            // characters are present.
                            codeView.setInputCompleteListener(new VerificationCodeView.InputCompleteListener() {
                                @Override
                                public void onInputAdded() {
                                    String code = codeView.getInputContent();
                                    verifyCaptcha(code);
                                }

                                @Override
                                public void onInputRemoved() {
                                    String code = codeView.getInputContent();
                                    verifyCaptcha(code);
                                }
                            });

                            // A draw still running when the popup closes is cancelled.
                            window.setOnDismissListener(new PopupWindow.OnDismissListener() {
                                @Override
                                public void onDismiss() {
                                    //弹窗消失
                                    if (loadTask != null) {
                                        loadTask.cancel();
                                    }
                                }
                            });
                        }

                        void verifyCaptcha(String captchaCode) {
                            errorText.setVisibility(View.INVISIBLE);//收起错误提示
                            // Shorter input only hides the error; for example, "12" triggers no
                            // comparison. From four characters on, the input is compared, ignoring
                            // case, with the code held by the shared CaptchaGenerator. A match
                            // closes the popup and requests the verification code.
                            if (!TextUtils.isEmpty(captchaCode) && captchaCode.length() >= 4) {
                                if (!CollectionUtils2.isEqualIgnoreCase(captchaCode, CaptchaGenerator.getInstance().getCode())) {
                                    errorText.setText("数字输入错误");
                                    errorText.setVisibility(View.VISIBLE);
                                } else {
                                    popup.dismiss();
                                    PhoneInputStep.this.sendVerifyCode();
                                }
                            }
                        }

                        // Non-null while a draw is running. loadCaptchaImage starts a new draw
                        // only when this is null, so repeated taps on the image run at most one
                        // task at a time. The success, error and cancel paths each reset it.
                        XLTask loadTask;

                        void loadCaptchaImage() {
                            if (loadTask == null) {
                                loadTask = new XLTask() {
                                    @Override
                                    protected Object doInBackground() throws Throwable {
                                        return fetchCaptcha();
                                    }

                                    @Override
                                    protected void onPostExecute(Object obj) {
                                        showCaptcha((Bitmap) obj);
                                    }

                                    protected Bitmap fetchCaptcha() throws Throwable {
                                        return CaptchaGenerator.getInstance().createBitmap(DIGITS);
                                    }

                                    protected void showCaptcha(Bitmap bitmap) {
                                        // Cleared first, so a later tap can draw again even when
                                        // the bitmap or image view is null.
                                        loadTask = null;
                                        if (bitmap != null && captchaImage != null) {
                                            captchaImage.setImageBitmap(bitmap);
                                        }
                                    }

                                    @Override
                                    protected void onError(Throwable throwable) {
                                        loadTask = null;
                                        super.onError(throwable);
                                    }

                                    @Override
                                    protected void onCancelled() {
                                        loadTask = null;
                                        super.onCancelled();
                                    }
                                }.execute();
                            }
                        }
                    })
                    .build().showFullscreen();
        }

        final void sendVerifyCode() {
            showLoading("加载中");

            // Requests type "1". On success it moves to the code step, whose showAnimated clears
            // the input and starts the countdown.
            ApiService.api.requestVcode(phone, "1").execute(PhoneVerifyFragment.this, new HttpCallBack<RE_Result>() {
                @Override
                public void onReqSuccess(RE_Result result) {
                    dismissLoading();
                    ToastUtils.createActionSnackbar("验证码已发送");
                    nextStep();
                }

                @Override
                public void onReqFailed(String errorMessage, String errorCode) {
                    dismissLoading();
                    ToastUtils.createSnackbarOrDefault(errorMessage, "验证码获取失败");
                }
            });
        }


    }

    /**
     * 输入验证码的步骤
     */
    private class CodeVerifyStep extends StepBase {

        private TextView resendButton;
        private CaptchaView captchaView;
        private TextView tipView;
        private VerificationCodeView codeInput;
        private XLCall request;

        CodeVerifyStep(View itemView) {
            super(itemView);
            PhoneVerifyFragment.this.findClickableView(R.id.z8);
            tipView = (TextView) itemView.findViewById(R.id.a65);
            captchaView = (CaptchaView) itemView.findViewById(R.id.ds);
            codeInput = (VerificationCodeView) itemView.findViewById(R.id.a7e);
            resendButton = (TextView) itemView.findViewById(R.id.a64);

            captchaView.setOnTickListener(new CaptchaView.TickListener() {
                @Override
                public void onTick(long milliTick, CaptchaView captchaView) {
                    // Shows whole remaining seconds. Integer division drops the remainder, so
                    // 59500 ms shows as 59.
                    captchaView.setText(String.format(Locale.getDefault(), "(%d秒)", milliTick / 1000L));
                }
            });

            // Tapping the countdown view restarts the countdown before requesting a type "1" code.
            // If that request fails, resetCountdown re-enables the view.
            captchaView.setOnClickListener(new ClickUtils.SingleClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startCountdown();

                    requestCode("1");
                }
            }));

            captchaView.setFinishCallback(new CaptchaView.FinishListener() {
                @Override
                public void onFinish() {
                    resetCountdown();
                }
            });

            // Resend requests type "2", whose success shows an alert popup instead of a snackbar.
            // It then disables itself through startCountdown until the countdown finishes or is
            // reset.
            resendButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    requestCode("2");
                    startCountdown();
                }
            });

            codeInput.setInputCompleteListener(new VerificationCodeView.InputCompleteListener() {
                @Override
                public void onInputAdded() {
                    String text = codeInput.getInputContent();
                    // Fires the listener once six or more characters are in; removing a digit does
                    // nothing.
                    if (!TextUtils.isEmpty(text) && text.length() >= 6) {
                        //进入下一步
                        if (callback != null) {
                            callback.onCredentialsEntered(phone, text);
                        }
                    }
                }

                @Override
                public void onInputRemoved() {

                }
            });

        }

        private void requestCode(final String type) {
            // Only one request runs at a time: a call while one is pending does nothing, though
            // the caller's countdown still starts. request is cleared on success, on failure and
            // in hideAnimated, which allows the next request.
            if (request == null) {
                request = ApiService.api.requestVcode(phone, type)
                        .execute(PhoneVerifyFragment.this, new HttpCallBack<RE_Result>() {

                            @Override
                            public void onReqSuccess(RE_Result result) {
                                if (CollectionUtils2.isEqual(type, "2")) {
                                    new AlertPopup.AlertBuilder(PhoneVerifyFragment.this.getContext(), tipView)
                                            .setTitle("提示")
                                            .setContent("验证码将通过电话通知到您，请注意接听。")
                                            .setPositiveText("我知道了")
                                            .build().show();
                                } else {
                                    ToastUtils.createActionSnackbar("验证码已发送");
                                }
                                request = null;
                            }

                            @Override
                            public void onReqFailed(String errorMessage, String errorCode) {
                                request = null;
                                //重置倒计时
                                resetCountdown();
                                ToastUtils.createSnackbarOrDefault(errorMessage, "验证码获取失败");
                            }
                        });
            }
        }

        @Override
        protected void showAnimated(boolean force) {
            super.showAnimated(force);

            // Each time the code step is shown it starts clean: old input cleared, the tip showing
            // the number with spacing, and the countdown started.
            codeInput.clearInput();

            tipView.setText(String.format("验证码已发送至 %s", TextSpacing.
                    addSpacing(phone)));

            startCountdown();
        }

        @Override
        protected void hideAnimated(boolean force) {
            super.hideAnimated(force);

            // Leaving the step stops the countdown, and any pending code request is cancelled and
            // forgotten.
            resetCountdown();

            if (this.request != null) {
                request.cancel();
                request = null;

            }

        }

        private void startCountdown() {
            //开始倒计时
            captchaView.startCountDown();
            // Resend stays disabled while the countdown runs.
            resendButton.setEnabled(false);
        }

        /**
         * Called when the countdown finishes, when a request fails, or when the step is hidden. It
         * re-enables both the countdown view and resend, and restores the countdown view's
         * finished text.
         */
        private void resetCountdown() {
            captchaView.cancelCountDown();
            captchaView.setEnabled(true);
            captchaView.setText(captchaView.getFinishedText());

            resendButton.setEnabled(true);
        }
    }

    /**
     * 基类
     */
    private abstract class StepBase extends SlideNode {

        StepBase(View itemView) {
            super(itemView);
        }

        @Override
        public SlideNode movePrev() {

            // The node returned here still becomes currentStep, so on the first step the screen
            // does not change if no listener is set.
            final SlideNode prev = super.movePrev();

            if (prev == this && callback != null) {
                //已经是第一步
                callback.finish();
            }

            return prev;
        }
    }

}
