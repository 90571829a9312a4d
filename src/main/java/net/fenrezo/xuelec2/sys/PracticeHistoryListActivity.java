/*
 * Opens a screen that lists a mission's practice history. start packs the mission id, title and
 * state into intent extras, and initParams reads them back into fields. initViews then places a
 * single PracticeHistoryFragment, built from those fields, into the container view. The fragment
 * is created by the switcher when switchTo runs, so the fields must already be set by then.
 */
package net.fenrezo.xuelec2.sys;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import net.fenrezo.android.common.base.XLBaseFragment;
import net.fenrezo.android.common.base.XLBaseSwipeBackActivity;
import net.fenrezo.android.common.tools.StatusBarUtil;
import net.fenrezo.android.ui.tools.FragmentSwitcher;
import net.fenrezo.xuelec2.R;
import net.fenrezo.xuelec2.question.fragment.PracticeHistoryFragment;

public class PracticeHistoryListActivity extends XLBaseSwipeBackActivity {

    /**
     * Extra keys shared by start and initParams; both sides must use the same constants, or the
     * values arrive as null or the default.
     */
    private static final String EXTRA_MISSION_ID = "PARAM_MISSION_ID";
    private static final String EXTRA_MISSION_STATE = "PARAM_MISSION_STATE";
    private static final String EXTRA_TITLE = "PARAM_TITLE";
    private String missionId;
    private String title;
    private int missionState;

    public static void start(Activity activity, String missionId, String title, int missionState) {
        Intent intent = new Intent(activity, PracticeHistoryListActivity.class);
        intent.putExtra(EXTRA_MISSION_ID, missionId);
        intent.putExtra(EXTRA_TITLE, title);
        intent.putExtra(EXTRA_MISSION_STATE, missionState);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.am);
        StatusBarUtil.setColor(this);
    }

    @Override
    protected void initParams() {
        Intent intent = getIntent();
        if (intent != null) {
            missionId = intent.getStringExtra(EXTRA_MISSION_ID);
            title = intent.getStringExtra(EXTRA_TITLE);
            // A missing state extra reads as 0, and a missing intent leaves the id and title null
            // and the state 0.
            missionState = intent.getIntExtra(EXTRA_MISSION_STATE, 0);
        }
    }

    @Override
    protected void initViews() {

        // Hosts the single history fragment in the container
        new FragmentSwitcher<Integer, XLBaseFragment>(getSupportFragmentManager(), R.id.k3, 1) {

            @Override
            protected XLBaseFragment createFragment(Integer integer) {
                // The key passed in is ignored, so switchTo(0) or any other key yields the same
                // fragment built from the mission fields.
                return PracticeHistoryFragment.newInstance(missionId, title, missionState);
            }

        }.switchTo(0);
    }
}
