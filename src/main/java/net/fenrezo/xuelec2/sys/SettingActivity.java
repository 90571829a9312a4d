/*
 * Settings screen that shows the app's version name and offers a view that logs out and one that
 * closes. onCreate sets the layout and status bar colour and calls SessionManager.logoutClearing
 * with true. initData wires the two clickable views and fills the version text.
 */
package net.fenrezo.xuelec2.sys;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import net.fenrezo.android.common.base.XLBaseSwipeBackActivity;
import net.fenrezo.xuelec2.R;
import net.fenrezo.xuelec2.account.SessionManager;

public class SettingActivity extends XLBaseSwipeBackActivity {

    public static void start(Activity activity) {
        Intent intent = new Intent(activity, SettingActivity.class);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ae);
        setStatusBarColor(getResources().getColor(R.color.h4));
        SessionManager.logoutClearing(this, true);
    }

    @Override
    protected void initData() {
        findClickableView(R.id.z8);
        findClickableView(R.id.a33);
        TextView tvVersion = (TextView) findView(R.id.a66);
        tvVersion.setText(getVersionName());
    }

    /**
     * Asks the package manager for this app's own package. On success the result is prefixed, so
     * versionName 2.1 becomes "Version 2.1". If NameNotFoundException is thrown, the method keeps
     * "UnknownVersion".
     */
    private String getVersionName() {
        String versionName = "UnknownVersion";
        PackageManager pm = getPackageManager();
        PackageInfo pi;

        try {
            pi = pm.getPackageInfo(getPackageName(), 0);
            versionName = "Version " + pi.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionName;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.z8) {
            finish();
        } else if (id == R.id.a33) {
            // a33 hands logout to SessionManager; z8 finishes, and any other id goes to the base
            // class.
            SessionManager.logout(this);
        } else {
            super.onClick(v);
        }
    }
}
