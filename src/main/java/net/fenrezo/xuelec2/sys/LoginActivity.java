/*
 * Hosts the login flow in one container, swapping between a phone-verification fragment and a
 * password login fragment, and sends credentials to the login API. The fragments report back
 * through the LoginListener callbacks. onPhoneSubmitted switches tabs, while onCredentialsEntered
 * and onLoginSubmitted both call doLogin with different login types. On success the account is
 * saved and the user goes either to first-time profile setup or to a screen chosen by status. Back
 * presses are offered to the current fragment first, and debug builds lay a test settings panel
 * over the bottom of the screen.
 */
package net.fenrezo.xuelec2.sys;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import net.fenrezo.android.common.base.XLBaseActivity;
import net.fenrezo.android.common.base.XLBaseFragment;
import net.fenrezo.android.common.config2.AppPreferences;
import net.fenrezo.android.common.login.AccountManager;
import net.fenrezo.android.common.login.model.M_User;
import net.fenrezo.android.common.permission.PermissionRequester;
import net.fenrezo.android.common.tools.ScreenUtils;
import net.fenrezo.android.common.tools.StatusBarUtil;
import net.fenrezo.android.common.tools.ToastUtils;
import net.fenrezo.android.core.http.callback.HttpCallBack;
import net.fenrezo.android.core.ui.AppUtils;
import net.fenrezo.android.ui.tools.FragmentSwitcher;
import net.fenrezo.xuelec2.R;
import net.fenrezo.xuelec2.common.ApiService;
import net.fenrezo.xuelec2.account.SessionManager;
import net.fenrezo.xuelec2.sys.login.LoginFragment;
import net.fenrezo.xuelec2.sys.login.LoginListener;
import net.fenrezo.xuelec2.sys.login.PhoneVerifyFragment;
import net.fenrezo.xuelec2.sys.model.RE_LoginBean;
import net.fenrezo.xuelec2.view.AdvancedSettingForTestView;

public class LoginActivity extends XLBaseActivity implements LoginListener {

    public static void start(Activity activity) {
        activity.startActivity(new Intent(activity, LoginActivity.class));
    }


    public static final String ACTION_CHANGE_MODE_KEY = "ACTION_CHANGE_MODE";
    private LoginPagerAdapter pagerAdapter;

    /**
     * This is set only when onPhoneSubmitted actually changes the tab.
     */
    public String currentMode;
    /**
     * This is the key of the fragment on screen. It starts at 2, which createFragment maps to the
     * phone-verification page through its default case.
     */
    private int currentTab;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ao);
        StatusBarUtil.setTranslucent(this);
        PermissionRequester.requestStorage(findView(R.id.ro), null);
    }

    @Override
    protected void initView() {
        SessionManager.checkUpdate(this, true);

        currentTab = 2;
        pagerAdapter = new LoginPagerAdapter(getSupportFragmentManager());
        // 高级设置
        if (AppUtils.getDebug()) {
            AdvancedSettingForTestView advancedSetting = new AdvancedSettingForTestView(this);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.BOTTOM;
            int margin = ScreenUtils.dpToPx(4.0F);
            // The 80dp bottom margin lifts the panel off the bottom edge, and 4dp margins inset it
            // on both sides.
            params.setMargins(margin, 0, margin, ScreenUtils.dpToPx(80.0F));
            ViewGroup container = (ViewGroup) findView(android.R.id.content);
            container.addView(advancedSetting, params);
        }
    }

    @Override
    protected void initData() {
        // pagerAdapter is created in initView, so initView must already have run or this call
        // fails on null.
        pagerAdapter.switchTo(currentTab);
    }


    @Override
    public void onPhoneSubmitted(int tab, String mode) {
        // A null adapter means the screen is not set up yet, so the request is ignored.
        if (pagerAdapter != null) {
            // Asking for the tab already shown does nothing and leaves currentMode unchanged; for
            // example, tab 2 while on tab 2 returns here.
            if (tab == currentTab) {
                return;
            }
            currentMode = mode;
            pagerAdapter.switchTo(tab);
            // currentTab is updated only after the switch, so it names the fragment last switched
            // to.
            currentTab = tab;
        }
    }

    @Override
    public void finish() {
        super.finish();
    }

    private class LoginPagerAdapter extends FragmentSwitcher<Integer, XLBaseFragment> {

        LoginPagerAdapter(FragmentManager fm) {
            super(fm, R.id.ro, 2);
        }

        @Override
        protected XLBaseFragment createFragment(Integer item) {
            // Only key 1 maps to the password login page; 2 and every other key give the
            // phone-verification page.
            switch (item) {
                case 1:
                    return LoginFragment.newInstance();
                default:
                    return PhoneVerifyFragment.newInstance();
            }
        }
    }

    @Override
    public void onBackPressed() {
        if (pagerAdapter != null) {
            XLBaseFragment currentFragment = pagerAdapter.getCurrentFragment();
            // The fragment consumes the back press by returning true from onEvent. Otherwise, or
            // when no fragment is shown, the activity handles back normally.
            boolean loginEventProcessed = currentFragment != null && currentFragment.onEvent("ACTION_ON_BACK_PRESSED", this);
            if (loginEventProcessed) {
                return;
            }
        }
        super.onBackPressed();
    }


    @Override
    public void onCredentialsEntered(String username, String password) {
        // These credentials use login type 2 and the login form uses type 1. The type also decides
        // whether the password is saved.
        doLogin(username, password, 2);
    }


    @Override
    public void onLoginSubmitted(final String userName, final String pwd) {
        doLogin(userName, pwd, 1);
    }

    private void doLogin(final String userName, final String pwd, final int loginType) {
        showLoading("登录中");
        ApiService.api.login(userName, pwd, 1, loginType).request(this, new HttpCallBack<RE_LoginBean>() {
            @Override
            public void onReqSuccess(RE_LoginBean result) {

                dismissLoading();
                //success
                M_User user = result.getUser();
                // Both checks must pass before anything is saved. A missing user or an empty user
                // id shows a message and leaves the user on this screen.
                if (user == null) {
                    ToastUtils.createSnackbar("获取不到用户信息，请联系客服");
                } else if (TextUtils.isEmpty(user.getUserid())) {
                    ToastUtils.createSnackbar("用户ID为空，请联系客服");
                } else {
                    // The password is kept only for type 1 logins; type 2 saves an empty string
                    // instead.
                    AccountManager.getInstance().saveLoginResult(result, userName, 1 == loginType ? pwd : "");

                    AppPreferences.setReadSwipeGesture(false);
                    // First-time users go to profile setup and this screen closes; all other users
                    // are routed by their status.
                    if (result.firstLogin) {
                        PersonSetActivity.startFromLogin(LoginActivity.this);
                        LoginActivity.this.finish();
                    } else {
                        SessionManager.routeByStatus(LoginActivity.this, user);
                    }

                }
            }

            public void onReqFailed(String errorCode, String msg) {

                dismissLoading();
                // The loading indicator is dismissed on the failure path as well as on success, so
                // it never stays up after the request ends.
                ToastUtils.createSnackbarOrDefault(errorCode, "登录失败");
            }
        });
    }

}
