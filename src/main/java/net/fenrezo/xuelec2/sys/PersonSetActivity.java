/*
 * Hosts a single page fragment, chosen by an int page type that the static starters put in the
 * launching intent. initData either reuses the XLBaseFragment already sitting in container hk, as
 * after recreation, or builds one through createPageFragment and adds it. Clicks on z8 and the
 * back key both go through dispatchFinishEvent first. The activity closes only when the fragment
 * does not consume that FINISH_ACTION event.
 */
package net.fenrezo.xuelec2.sys;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import net.fenrezo.android.common.base.XLBaseFragment;
import net.fenrezo.android.common.base.XLBaseSwipeBackActivity;
import net.fenrezo.android.common.tools.StatusBarUtil;
import net.fenrezo.xuelec2.R;
import net.fenrezo.xuelec2.sys.login.ChangePasswordFragment;
import net.fenrezo.xuelec2.sys.login.NextPageFragmentFactory;

public class PersonSetActivity extends XLBaseSwipeBackActivity {

    /**
     * Intent key for the page type. When it is absent, createPageFragment falls back to
     * PAGE_TYPE_PERSON_INFO.
     */
    private static final String EXTRA_PAGE_TYPE = "PARAM_PAGE_TYPE";
    private static final int PAGE_TYPE_NEXT = 4;
    public static final int PAGE_TYPE_PERSON_INFO = 3;
    public static final int PAGE_TYPE_NONE = -1;
    public static final String FINISH_ACTION = "ACTION_FINISH";

    private XLBaseFragment pageFragment;

    /**
     * Uses page type 4, which createPageFragment routes to NextPageFragmentFactory with the whole
     * extras bundle, PARAM_PAGE_NEXT included.
     */
    public static void startWithNextPage(Activity activity, int nextPage) {
        Intent intent = new Intent(activity, PersonSetActivity.class);
        intent.putExtra(EXTRA_PAGE_TYPE, PAGE_TYPE_NEXT);
        intent.putExtra("PARAM_PAGE_NEXT", nextPage);
        activity.startActivity(intent);
    }

    public static void startFromLogin(Activity activity) {
        Intent intent = new Intent(activity, PersonSetActivity.class);
        intent.putExtra(EXTRA_PAGE_TYPE, PAGE_TYPE_PERSON_INFO);
        intent.putExtra("PARAM_FROM_LOGIN", true);
        activity.startActivity(intent);
    }

    /**
     * The bundle is copied before the page type is put. A PARAM_PAGE_TYPE entry inside the bundle
     * is therefore overwritten by pageType.
     */
    public static void startWithExtras(Activity activity, int pageType, Bundle bundle) {
        Intent intent = new Intent(activity, PersonSetActivity.class);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        intent.putExtra(EXTRA_PAGE_TYPE, pageType);
        activity.startActivity(intent);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ab);
        StatusBarUtil.setTranslucent(this);
    }

    @Override
    protected void initView() {
    }

    @Override
    protected void initData() {
        findClickableView(R.id.z8);

        FragmentManager fm = getSupportFragmentManager();
        // Looking up the existing fragment first avoids adding a second page on top of one the
        // fragment manager has restored.
        Fragment fragment = fm.findFragmentById(R.id.hk);
        if (fragment instanceof XLBaseFragment) {
            pageFragment = (XLBaseFragment) fragment;
        } else {
            // A foreign fragment in hk is removed in the same transaction that adds the new page,
            // so only one page occupies the container.
            FragmentTransaction ft = fm.beginTransaction();
            if (fragment != null) {
                ft.remove(fragment);
            }
            pageFragment = createPageFragment();
            ft.add(R.id.hk, pageFragment).commit();
        }
    }

    private XLBaseFragment createPageFragment() {
        XLBaseFragment pageFragment;
        // Only type 4 goes to the factory; type 3 and any other value both give
        // ChangePasswordFragment. For example, startFromLogin sets 3, so ChangePasswordFragment
        // receives extras carrying PARAM_FROM_LOGIN=true.
        switch (getIntent().getIntExtra(EXTRA_PAGE_TYPE, PAGE_TYPE_PERSON_INFO)) {
            case PAGE_TYPE_NEXT:
                pageFragment = NextPageFragmentFactory.newInstance(getIntent().getExtras());
                break;
            case PAGE_TYPE_PERSON_INFO:
                pageFragment = ChangePasswordFragment.newInstance(getIntent().getExtras());
                break;
            default:
                pageFragment = ChangePasswordFragment.newInstance(getIntent().getExtras());
                break;
        }
        return pageFragment;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.z8) {
            // finish is called only when the fragment did not claim the event.
            if (!dispatchFinishEvent()) {
                finish();
            }
        } else {
            super.onClick(v);
        }
    }

    @Override
    public void onBackPressed() {
        if (!dispatchFinishEvent()) {
            super.onBackPressed();
        }
    }

    /**
     * Returns false when pageFragment is null, for example before initData has run. Otherwise it
     * returns whatever the fragment's onEvent reports for FINISH_ACTION.
     */
    private boolean dispatchFinishEvent() {
        return pageFragment != null && pageFragment.onEvent(FINISH_ACTION, this);
    }
}
