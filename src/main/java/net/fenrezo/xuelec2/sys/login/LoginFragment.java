/*
 * Shows the login screen. The phone number is spaced out as it is typed. The login button is
 * enabled only when the stripped number passes ValidateUtil.isPhoneNumber and a password is
 * present. Each phone edit runs the spacing watcher, which stores the stripped number in account
 * and then, through LoginTextWatcher, recomputes the button state; password edits recompute it
 * directly. The listener is taken from the context in onAttach, so if the host does not implement
 * LoginListener both buttons do nothing. After a state restore, the number is pulled from the
 * hosting LoginActivity.
 */
package net.fenrezo.xuelec2.sys.login;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.method.DigitsKeyListener;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import net.fenrezo.android.common.base.XLBaseFragment;
import net.fenrezo.android.common.tools.CollectionUtils2;
import net.fenrezo.android.common.tools.ValidateUtil;
import net.fenrezo.xuelec2.R;
import net.fenrezo.xuelec2.common.TextSpacing;
import net.fenrezo.xuelec2.sys.LoginActivity;
import net.fenrezo.xuelec2.view.ByteLimitWatcherBase;

public class LoginFragment extends XLBaseFragment {

    private EditText phoneInput;
    private EditText passwordInput;
    private View loginButton;
    private LoginListener listener;
    /**
     * Phone number without spacing. The phone watcher keeps it current, and validation and both
     * submit paths read it. It is null until the first edit or restore.
     */
    String account;

    public static LoginFragment newInstance() {
        return new LoginFragment();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof LoginListener) {
            listener = (LoginListener) context;
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.e1;
    }

    @Override
    protected void initViews() {
        phoneInput = (EditText) findView(R.id.gr);
        passwordInput = (EditText) findView(R.id.gt);
        loginButton = findClickableView(R.id.a32);

        // Registered only for its click, which onClick routes to requestVerifyCode.
        findClickableView(R.id.a13);

        // The length cap comes from TextSpacing, so the limit counts the inserted spaces. The key
        // listener accepts only digits and the space character.
        phoneInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(TextSpacing.getSpacingWidth())});
        phoneInput.setKeyListener(DigitsKeyListener.getInstance("0123456789 "));
        phoneInput.addTextChangedListener(new LoginTextWatcher() {

            private final StringBuilder buffer = new StringBuilder();
            private boolean formatting = false;

            // Reformats the input with spacing; the flag stops the replace() below from re-entering.
            @Override
            public void afterTextChanged(Editable s) {
                if (!formatting) {
                    formatting = true;
                    String phoneStr = s.toString();
                    account = TextSpacing.stripSpacing(phoneStr);
                    TextSpacing.insertSpacing(buffer, account);
                    s.replace(0, s.length(), buffer);
                    buffer.setLength(0);
                    formatting = false;
                    // Calling super runs the check in LoginTextWatcher, so the button state is
                    // computed from the account just stored.
                    super.afterTextChanged(s);
                }
            }
        });

        passwordInput.addTextChangedListener(new LoginTextWatcher());
        passwordInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    // Done clicks the button only when it is enabled, but returns true either way,
                    // so the keyboard action is always consumed.
                    if (loginButton.isEnabled()) {
                        loginButton.performClick();
                    }
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    public void initData() {

    }

    @Override
    public boolean onEvent(String action, Object o) {
        return false;
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);

        if (getActivity() != null) {
            // Assumes the host is a LoginActivity; any other host makes this cast throw.
            LoginActivity activity = (LoginActivity) getActivity();
            if (!CollectionUtils2.isEqual(account, activity.currentMode)) {
                account = activity.currentMode;
                // setText fires the phone watcher, which reformats the text and overwrites account
                // with its stripped form.
                phoneInput.setText(account);
            }
        }
    }

    private void updateLoginButton() {
        // Both checks must hold. For example, a number that fails isPhoneNumber keeps the button
        // disabled even with a password typed.
        loginButton.setEnabled(ValidateUtil.isPhoneNumber(account)
                && !TextUtils.isEmpty(passwordInput.getText().toString()));
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.a13) {
            requestVerifyCode();
        } else if (id == R.id.a32) {
            if (listener != null) {
                // Sends the stripped account, not the spaced text shown in the field.
                listener.onLoginSubmitted(account,
                        passwordInput.getText().toString());
            }
        } else {
            super.onClick(v);
        }

    }

    private void requestVerifyCode() {
        if (listener != null) {
            // Asks the host to move to STEP_TWO with the current account, which is still null if
            // nothing was typed or restored.
            listener.onPhoneSubmitted(LoginListener.STEP_TWO,
                    account);
        }
    }

    /**
     * Base watcher shared by both fields; its only override re-evaluates the login button after
     * each edit.
     */
    class LoginTextWatcher extends ByteLimitWatcherBase {
        @Override
        public void afterTextChanged(Editable s) {
            updateLoginButton();
        }
    }
}
