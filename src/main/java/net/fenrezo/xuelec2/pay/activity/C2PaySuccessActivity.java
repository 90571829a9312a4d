/*
 * Shows the payment-confirmed screen with custom enter and exit animations. Its finish() reports
 * RESULT_OK under C2PayActivity.PAY_REQUEST_CODE, which makes the launching C2PayActivity close
 * itself in onActivityResult.
 */
package net.fenrezo.xuelec2.pay.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import net.fenrezo.android.common.base.XLBaseActivity;
import net.fenrezo.android.common.tools.StatusBarUtil;
import net.fenrezo.xuelec2.R;

public class C2PaySuccessActivity extends XLBaseActivity {

    public static void launch(Activity activity) {
        Intent intent = new Intent(activity, C2PaySuccessActivity.class);
        activity.startActivityForResult(intent, C2PayActivity.PAY_REQUEST_CODE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.aa);
        overridePendingTransition(R.anim.a0, 0);
        StatusBarUtil.setTranslucent(this);
    }

    @Override
    protected void initView() {

    }

    @Override
    protected void initData() {

    }

    @Override
    public void finish() {
        // Set in finish() so that every exit through it, including the close view handled below,
        // reports success to the caller.
        setResult(-1);
        super.finish();
        // Called after super.finish() so the exit animation applies to this closing transition.
        overridePendingTransition(0, R.anim.a1);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.z8) {
            finish();
        }
    }

}
