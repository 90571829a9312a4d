/*
 * Shows one book's records in three swipeable tabs, with one MemoryRecordFragment per title. start
 * passes the book id and music URLs as extras; initView reads them, and initData builds the titles
 * and the pager whose fragments receive both values.
 */
package net.fenrezo.xuelec2.words.activity;

import android.app.Activity;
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
import net.fenrezo.android.common.widget.XLTabLayoutV2;
import net.fenrezo.xuelec2.R;
import net.fenrezo.xuelec2.words.question.MemoryRecordFragment;

/**
 * 按记忆、听写、默写分页展示的记录页
 */
public class MemoryRecordActivity extends XLBaseActivity {

    /**
     * These keys are shared by start and initView; changing either side alone loses the value.
     */
    private static final String EXTRA_BOOK_ID = "PARAM_BOOKID";
    private static final String EXTRA_MUSIC = "PARAM_MUSIC";
    private String bookId;
    private ArrayList<String> musicUrls;
    protected List<String> titles = new ArrayList<>();
    protected ViewPager viewPager;
    protected BaseFragmentPagerAdapter pagerAdapter;
    protected XLTabLayoutV2 tabLayout;

    /**
     * Launched for a result, so the caller's onActivityResult runs with requestCode when this
     * screen finishes.
     */
    public static void start(Activity activity, String bookId, int requestCode, ArrayList<String> musicUrls) {
        Intent intent = new Intent(activity, MemoryRecordActivity.class);
        intent.putExtra(EXTRA_BOOK_ID, bookId);
        intent.putStringArrayListExtra(EXTRA_MUSIC, musicUrls);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ar);
        StatusBarUtil.setTranslucentDefault(this);
    }

    @Override
    protected void initView() {
        bookId = getIntent().getStringExtra(EXTRA_BOOK_ID);
        musicUrls = getIntent().getStringArrayListExtra(EXTRA_MUSIC);
    }

    @Override
    protected void initData() {
        viewPager = (ViewPager) findView(R.id.a8b);
        tabLayout = (XLTabLayoutV2) findView(R.id.a97);
        // The order of these titles must match the type numbers that createFragment picks by
        // position.
        titles.add("智能记忆");
        titles.add("智能听写");
        titles.add("智能默写");
        initPager();
    }

    private void initPager() {
        pagerAdapter = new BaseFragmentPagerAdapter<String, XLBaseFragment>(getSupportFragmentManager(), titles) {
            @NonNull
            @Override
            public XLBaseFragment createFragment(int position, String o) {
                return MemoryRecordActivity.this.createFragment(position, o);
            }

            @Override
            public CharSequence getItemTitle(int position, String o) {
                return titles.get(position);
            }
        };
        viewPager.setAdapter(pagerAdapter);
        tabLayout.bindViewPager(viewPager);
    }

    protected XLBaseFragment createFragment(int itemPosition, String item) {
        // Maps tab position to record type: 0 → 1, 1 → 3, and any other position → 2. Each
        // fragment gets the same bookId and musicUrls.
        return itemPosition == 0 ? MemoryRecordFragment.newInstance(bookId, 1, musicUrls) : itemPosition == 1 ? MemoryRecordFragment.newInstance(bookId, 3, musicUrls) : MemoryRecordFragment.newInstance(bookId, 2, musicUrls);
    }

    @Override
    public void onClick(View v) {
        // 点击事件处理
        switch (v.getId()) {
            case R.id.z8://返回
                finish();
                break;
        }

    }

}
