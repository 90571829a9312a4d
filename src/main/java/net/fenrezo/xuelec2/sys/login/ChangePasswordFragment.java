/*
 * Lets the user set a new password. Two fields enable the submit button once each holds at least
 * six characters, and submitting checks that they match before sending the password through
 * UserInfoModel.modifyPass. Every exit goes through navigateBack. The PARAM_FROM_LOGIN argument is
 * read in onHandleArguments. When it is set, leaving starts MainActivity on success, or logs the
 * session out when the screen is closed by an ACTION_FINISH event.
 */
package net.fenrezo.xuelec2.sys.login;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.view.View;
import android.widget.EditText;

import net.fenrezo.android.common.base.XLBaseFragment;
import net.fenrezo.android.common.base.XLBaseSwipeBackActivity;
import net.fenrezo.android.common.tools.CollectionUtils2;
import net.fenrezo.android.common.tools.ToastUtils;
import net.fenrezo.android.core.http.RE_Result;
import net.fenrezo.android.core.http.callback.HttpCallBack;
import net.fenrezo.xuelec2.R;
import net.fenrezo.xuelec2.account.SessionManager;
import net.fenrezo.xuelec2.sys.MainActivity;
import net.fenrezo.xuelec2.sys.model.UserInfoModel;
import net.fenrezo.xuelec2.view.ByteLimitWatcherBase;

public class ChangePasswordFragment extends XLBaseFragment {

    /**
     * Bundle key for a boolean. When true, the screen was opened during login, which turns off
     * swipe-back and changes what navigateBack does.
     */
    public static final String PARAM_FROM_LOGIN = "PARAM_FROM_LOGIN";

    private EditText passwordInput;
    private EditText confirmInput;
    private View submitButton;

    public static ChangePasswordFragment newInstance(Bundle args) {
        ChangePasswordFragment fragment = new ChangePasswordFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private boolean fromLogin = false;

    @Override
    protected int getLayoutId() {
        return R.layout.e7;
    }

    @Override
    protected void onHandleArguments(@Nullable Bundle bundle) {
        if (bundle != null) {
            fromLogin = bundle.getBoolean(PARAM_FROM_LOGIN, false);
            // Swipe-back is turned off when coming from login, so the screen is left through
            // navigateBack and its start-or-logout step rather than by a gesture.
            if (fromLogin && getActivity() instanceof XLBaseSwipeBackActivity) {
                ((XLBaseSwipeBackActivity) getActivity()).getSwipeBackLayout().setEnableGesture(false);
            }
        }
    }

    @Override
    protected void initViews() {
        passwordInput = (EditText) findView(R.id.gt);
        confirmInput = (EditText) findView(R.id.gs);
        submitButton = findClickableView(R.id.a1a);

        // One watcher is shared by both fields and reads both on every change, so the button state
        // always reflects the pair. For example, "abc12" and "abc123" keep the button disabled,
        // because the first has only five characters.
        ByteLimitWatcherBase watcher = new ByteLimitWatcherBase() {
            @Override
            public void afterTextChanged(Editable s) {

                String password = passwordInput.getText().toString();
                String confirm = confirmInput.getText().toString();

                submitButton.setEnabled(password.length() >= 6 && confirm.length() >= 6);
            }
        };

        passwordInput.addTextChangedListener(watcher);
        confirmInput.addTextChangedListener(watcher);
    }

    @Override
    public void onClick(View v) {

        int id = v.getId();

        if (R.id.a1a == id) {
            submitNewPassword();
        } else {
            super.onClick(v);
        }
    }

    private void submitNewPassword() {
        String password = passwordInput.getText().toString();
        String confirm = confirmInput.getText().toString();

        // The length rule only gates the button; matching is checked here. A mismatch shows a
        // snackbar and returns before any loading dialog or request.
        if (!CollectionUtils2.isEqual(password, confirm)) {
            ToastUtils.createSnackbar("两次输入的密码不一致");
            return;
        }

        showLoading("加载中");

        UserInfoModel.getInstance().modifyPass(password, this, new HttpCallBack<RE_Result>() {
            @Override
            public void onReqSuccess(RE_Result result) {
                dismissLoading();
                ToastUtils.createActionSnackbar("修改密码成功");
                navigateBack(true);
            }

            @Override
            public void onReqFailed(String errorMessage, String errorCode) {
                dismissLoading();
                ToastUtils.createSnackbarOrDefault(errorMessage, "修改密码失败");
            }
        });
    }

    @Override
    public void initData() {

    }

    @Override
    public boolean onEvent(String eventName, Object obj) {
        boolean processed = false;
        // Closing by event counts as a failure, so a screen reached from login logs the session
        // out instead of entering MainActivity.
        if (CollectionUtils2.isEqualIgnoreCase("ACTION_FINISH", eventName)) {
            navigateBack(false);
            processed = true;
        }
        return processed;
    }

    private void navigateBack(boolean success) {
        // Outside the login flow, both outcomes simply finish the activity.
        if (fromLogin) {
            if (success) {
                MainActivity.start(getActivity());
            } else {
                SessionManager.logout(getActivity());
            }

        }
        finishActivity();
    }
}
