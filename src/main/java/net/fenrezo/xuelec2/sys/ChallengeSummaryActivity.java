/*
 * Shows a unit's challenge summary as two swipeable tabs, each a fragment created for the unit id
 * that start passes in. start puts the unit id and name into the intent. initView reads them back,
 * and initData finds the views, titles the action bar with the unit name and builds the pager.
 * initPager needs unitId to be read from the intent before the pager creates its fragments,
 * because createPage passes it to both pages.
 */
package net.fenrezo.xuelec2.sys;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.view.ViewPager;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import net.fenrezo.android.common.base.BaseFragmentPagerAdapter;
import net.fenrezo.android.common.base.XLBaseActivity;
import net.fenrezo.android.common.base.XLBaseFragment;
import net.fenrezo.android.common.tools.StatusBarUtil;
import net.fenrezo.android.common.widget.XLActionbarLayout;
import net.fenrezo.android.common.widget.XLTabLayoutV2;
import net.fenrezo.xuelec2.R;
import net.fenrezo.xuelec2.sys.login.PracticeStatFragment;
import net.fenrezo.xuelec2.sys.login.PracticeKnowledgeFragment;

public class ChallengeSummaryActivity extends XLBaseActivity {
    private static final String[] TAB_TITLES = new String[]{"挑战情况", "易错知识点"};
    private static final String EXTRA_UNIT_ID = "PARAM_UNITID";
    private static final String EXTRA_UNIT_NAME = "PARAM_UNIT_NAME";

    protected ViewPager viewPager;
    protected BaseFragmentPagerAdapter pagerAdapter;
    protected XLActionbarLayout actionBar;
    protected XLTabLayoutV2 tabLayout;

    /**
     * This is the working copy of TAB_TITLES handed to the adapter, and it also supplies each
     * tab's title by position.
     */
    protected List<String> tabTitles = new ArrayList<>();

    /**
     * Callers should use this launcher so the extras are stored under the same keys that initView
     * reads.
     */
    public static void start(Context context, String unitId, String unitName) {
        Intent intent = new Intent(context, ChallengeSummaryActivity.class);
        intent.putExtra(EXTRA_UNIT_ID, unitId);
        intent.putExtra(EXTRA_UNIT_NAME, unitName);
        context.startActivity(intent);
    }

    private String unitId, unitName;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ag);
        StatusBarUtil.setTranslucent(this);
    }

    @Override
    protected void initView() {
        unitId = getIntent().getStringExtra(EXTRA_UNIT_ID);
        unitName = getIntent().getStringExtra(EXTRA_UNIT_NAME);
    }

    @Override
    protected void initData() {
        viewPager = (ViewPager) findView(R.id.a8_);
        actionBar = (XLActionbarLayout) findView(R.id.a93);
        tabLayout = (XLTabLayoutV2) findView(R.id.a94);
        actionBar.setTitle(unitName);
        initPager();

    }


    private void initPager() {
        // Clearing first keeps the list at exactly two titles if the pager is built again on the
        // same activity.
        tabTitles.clear();
        for (String tabTitle : TAB_TITLES) {
            tabTitles.add(tabTitle);
        }


        pagerAdapter = new BaseFragmentPagerAdapter<String, XLBaseFragment>(getSupportFragmentManager(), tabTitles) {
            @NonNull
            @Override
            public XLBaseFragment createFragment(int position, String item) {
                return createPage(position, item);
            }

        @Override
            public CharSequence getItemTitle(int position, String item) {
                // Titles are looked up by position, so the tab order follows the order of
                // TAB_TITLES.
                return tabTitles.get(position);
            }
        };
        viewPager.setAdapter(pagerAdapter);
        tabLayout.bindViewPager(viewPager);
    }

    /**
     * Position 0 gets the statistics page, and every other position, which with two titles can
     * only be 1, gets the knowledge-point page. Both pages receive the same unit id.
     */
    private XLBaseFragment createPage(int position, String item) {
        XLBaseFragment fragment;
        // 创建Fragment
        if(position == 0) {
            fragment = PracticeStatFragment.newInstance(unitId);
        } else {
            fragment = PracticeKnowledgeFragment.newInstance(unitId);
        }

        return fragment;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

        // super.onClick runs first for every click; only this one id closes the screen.
        switch (v.getId()) {
            case R.id.z8:
                finish();
                break;
        }
    }
}
