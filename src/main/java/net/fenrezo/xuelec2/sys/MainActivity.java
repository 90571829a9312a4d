/*
 * Hosts a single practice list fragment, requests sync info when created, runs an update check
 * unless one has been done, and needs two back presses to exit. Each resume clears the bitmap
 * cache and syncs limited modules. Exiting through the double tap closes the database, resets
 * preferences and finishes the activity.
 */
package net.fenrezo.xuelec2.sys;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.fenrezo.ui.basic.toast.CustomToast;

import net.fenrezo.android.common.ApiService;
import net.fenrezo.android.common.base.XLBaseActivity;
import net.fenrezo.android.common.base.XLBaseFragment;
import net.fenrezo.android.common.component.DoubleTapDetector;
import net.fenrezo.android.common.config2.AppPreferences;
import net.fenrezo.android.common.login.LimitModuleSync;
import net.fenrezo.android.common.tools.StatusBarUtil;
import net.fenrezo.android.common.tools.ToastUtils;
import net.fenrezo.android.common.update.UpdateChecker;
import net.fenrezo.android.ui.tools.ActivityBitmapCache;
import net.fenrezo.android.ui.tools.FragmentSwitcher;
import net.fenrezo.greendao.GreenDaoManager;
import net.fenrezo.xuelec2.R;
import net.fenrezo.xuelec2.account.SessionManager;
import net.fenrezo.xuelec2.question.fragment.PracticeListFragment;

public class MainActivity extends XLBaseActivity {


    public static void start(Activity context) {
        context.startActivity(new Intent(context, MainActivity.class));
        context.overridePendingTransition(R.anim.a8, R.anim.a9);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ap);
        StatusBarUtil.setTranslucentDefault(this);
        // The callback is null, so nothing here handles the result of this request.
        ApiService.service.getSyncInfo(1, 0, 0, 0, 0).request(this, null);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The cache is cleared on every resume, so cached bitmaps do not outlive a return to this
        // screen.
        ActivityBitmapCache.getInstance().clearCache();
        // Limited modules are refreshed at most every ten minutes; a change asks to log in again.
        LimitModuleSync.getInstance().sync();
    }

    @Override
    protected void initView() {
        checkUpdate();
    }

    @Override
    protected void initData() {
        // Every key gives the practice list fragment. Key 0 is shown right away, and the switcher
        // itself is not kept in a field.
        new FragmentSwitcher<Integer, XLBaseFragment>(getSupportFragmentManager(), R.id.ht, 1) {
            @Override
            protected XLBaseFragment createFragment(Integer key) {
                switch (key) {
                    default:
                        return PracticeListFragment.newInstance();
                }
            }

        }.switchTo(0);
    }


    private void checkUpdate() {
        // The update check is skipped when one has already been done.
        if (!UpdateChecker.isUpdateChecked()) {
            SessionManager.checkUpdate(this, true);
        }
    }

    /**
     * 退出App计时
     */
    private DoubleTapDetector exitTimer = new DoubleTapDetector(2000L) {
        private CustomToast exitToast;

        @Override
        protected void onDoubleTap() {
            // The database is closed and settings are reset before finishing, so this cleanup
            // happens only on a deliberate double-tap exit.
            GreenDaoManager.getInstance().close();
            AppPreferences.resetSettings();
            MainActivity.this.finish();
            // The prompt toast from the first tap is cancelled so it does not linger after the
            // screen closes. The field is null if no single tap was recorded.
            if (exitToast != null) {
                exitToast.cancel();
            }
        }

        @Override
        protected void onSingleTap() {
            exitToast = ToastUtils.createSnackbar("再按一次退出程序");
        }
    };

    @Override
    public void onBackPressed() {
        // Back never leaves the screen directly; it always goes through the detector.
        exitTimer.tap();
    }
}
