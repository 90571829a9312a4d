/*
 * Word book screen for one book, made of four pager tabs and a progress bar with text. Each tab is
 * a WordBookFragment created with a kind from 1 to 4 and the book id. bindData starts two
 * independent requests: loadWordStat fetches statistics for the book, and for the current unit
 * once one is chosen, and loadUnits fetches the unit list and pushes it to each fragment that
 * already exists. handleEvent receives unit changes and refresh actions, reloads the matching data
 * and forwards the action to the fragments through dispatchAction. The check box shows a tip popup
 * with the book name and new-word rate once statistics have arrived.
 */
package net.fenrezo.xuelec2.words.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import net.fenrezo.android.common.base.CountedFragmentPagerAdapter;
import net.fenrezo.android.common.base.XLBaseSwipeBackActivity;
import net.fenrezo.android.common.tools.CollectionUtils2;
import net.fenrezo.android.common.tools.StatusBarUtil;
import net.fenrezo.android.common.tools.ToastUtils;
import net.fenrezo.android.common.tools.ViewUtils;
import net.fenrezo.android.common.widget.XLTabLayoutV2;
import net.fenrezo.android.core.http.callback.HttpCallBack;
import net.fenrezo.xuelec2.R;
import net.fenrezo.xuelec2.common.ApiService;
import net.fenrezo.xuelec2.words.helper.WordDialogs;
import net.fenrezo.xuelec2.words.model.RE_Unit;
import net.fenrezo.xuelec2.words.model.RE_WordBookStatistic;
import net.fenrezo.xuelec2.words.model.UnitDTO;
import net.fenrezo.xuelec2.words.question.WordBookFragment;

public class WordBookActivity extends XLBaseSwipeBackActivity implements CheckBox.OnCheckedChangeListener {

    /**
     * Action strings shared with the fragments: SET_ALL_UNITS carries the unit list,
     * SET_CURRENT_UNITS carries a UnitDTO, and REFRESH_ALL_DATA is sent with null data.
     */
    public static final String ACTION_SET_ALL_UNITS = "ACTION_SET_ALL_UNITS";
    public static final String ACTION_SET_CURRENT_UNITS = "ACTION_SET_CURRENT_UNITS";
    public static final String ACTION_REFRESH_ALL_DATA = "ACTION_REFRESH_ALL_DATA";

    private static final String PARAM_BOOK_ID = "PARAM_BOOK_ID";
    /**
     * Used both as the adapter's page count and as the pager's offscreen limit, so the pager keeps
     * every page alive once it has been created.
     */
    private static final int TAB_COUNT = 4;
    private CheckBox checkBox;
    private TextView progressText;
    private ProgressBar progressBar;
    private CountedFragmentPagerAdapter<WordBookFragment> pagerAdapter;
    private String bookId;
    /**
     * Stays null until a SET_CURRENT_UNITS event arrives; loadWordStat sends it as it is.
     */
    private String unitId;
    private RE_WordBookStatistic.WrapperDTO statistic;
    /**
     * Taken from the first statistics response that has a non-empty value; later responses do not
     * overwrite it, even after the unit changes.
     */
    private String newWordRate;
    private ViewPager viewPager;
    private XLTabLayoutV2 tabLayout;
    private UnitDTO currentUnit;

    public static void start(Context context, String bookId) {
        Intent intent = new Intent(context, WordBookActivity.class);
        intent.putExtra(PARAM_BOOK_ID, bookId);
        context.startActivity(intent);
    }

    @Override
    protected void initView() {
        super.initView();
        if (getIntent() != null) {
            this.bookId = getIntent().getStringExtra(PARAM_BOOK_ID);
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.af);
        StatusBarUtil.setStatusBarColor(this, Color.parseColor(""));
    }

    @Override
    protected void initData() {
        super.initData();
        checkBox = findView(R.id.e7);
        checkBox.setOnCheckedChangeListener(this);
        ViewUtils.setTransparentGrayBackground(checkBox);
        progressBar = findView(R.id.te);
        progressText = findView(R.id.a6p);

        tabLayout = findView(R.id.yl);
        viewPager = findView(R.id.a8g);
        ViewLockUtil.lock(viewPager);

        pagerAdapter = new CountedFragmentPagerAdapter<WordBookFragment>(getSupportFragmentManager(), TAB_COUNT) {

            @Override
            @NonNull
            protected Fragment createFragment(int position) {
                return fragmentForPosition(position);
            }

            @NonNull
            protected WordBookFragment fragmentForPosition(int position) {
                // Position maps to kind position + 1, so 0 gives 1 and 3 gives 4; any position
                // above 3 also falls through to kind 4.
                if (position == 0) {
                    return WordBookFragment.newInstance(1, bookId);
                } else if (position == 1) {
                    return WordBookFragment.newInstance(2, bookId);
                } else if (position == 2) {
                    return WordBookFragment.newInstance(3, bookId);
                } else {
                    return WordBookFragment.newInstance(4, bookId);
                }
            }

            @Override
            public CharSequence getPageTitle(int position) {
                // Titles read the counts from statistic and fall back to 0 before the first
                // response; handleStatistic calls notifyDataSetChanged after storing new counts.
                if (position == 0) {
                    return String.format("", statistic == null ? 0 : statistic.totalWord);
                } else if (position == 1) {
                    return String.format("", statistic == null ? 0 : statistic.newWord);
                } else if (position == 2) {
                    return String.format("", statistic == null ? 0 : statistic.graspWord);
                }
                return String.format("", statistic == null ? 0 : statistic.otherWord);
            }

        };
        viewPager.setOffscreenPageLimit(TAB_COUNT);
        viewPager.setAdapter(pagerAdapter);

        tabLayout.bindViewPager(viewPager);
    }

    @Override
    public void bindData() {
        super.bindData();
        loadData();
    }

    /**
     * The two requests run independently and either may finish first; loadUnits only reaches the
     * fragments that exist when its response arrives.
     */
    private void loadData() {
        loadWordStat();

        loadUnits();
    }

    //获取单元学习进度
    private void loadWordStat() {
        // Each successful response with a wrapper replaces statistic, sets the text from progress
        // and the bar from tempo. A null wrapper leaves the previous values and views unchanged.
        ApiService.api.getWordStat(bookId, unitId)
                .request(this, new HttpCallBack<RE_WordBookStatistic>() {
                    @Override
                    public void onReqSuccess(RE_WordBookStatistic result) {
                        handleStatistic(result);
                    }

                    private void handleStatistic(RE_WordBookStatistic result) {
                        if (result.wrapper != null) {
                            statistic = result.wrapper;
                            if (TextUtils.isEmpty(newWordRate)) {
                                newWordRate = statistic.newWordRate;
                            }
                            progressText.setText(result.wrapper.progress);
                            progressBar.setProgress(result.wrapper.tempo);
                            pagerAdapter.notifyDataSetChanged();
                        }
                    }

                    @Override
                    public void onReqFailed(String errorMsg, String errorCode) {
                        ToastUtils.createSnackbar(errorMsg);
                    }
                });
    }


    //获取单元信息
    private void loadUnits() {
        ApiService.api.getWordUnits(bookId)
                .request(this, new HttpCallBack<RE_Unit>() {
                    @Override
                    public void onReqSuccess(RE_Unit result) {
                        handleUnits(result);
                    }

                    private void handleUnits(RE_Unit result) {
                        if (result.wrapper != null) {
                            // getFragment may return null for a page that has not been created
                            // yet; such pages are skipped and do not receive this unit list.
                            for (int i = 0; i < pagerAdapter.getCount(); i++) {
                                if (pagerAdapter.getFragment(i) != null) {
                                    pagerAdapter.getFragment(i).onEvent(ACTION_SET_ALL_UNITS, result.wrapper);
                                }
                            }
                        }
                    }

                    @Override
                    public void onReqFailed(String errorMsg, String errorCode) {
                        ToastUtils.createSnackbar(errorMsg);
                    }
                });
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.z8) {
            finish();
        }
    }

    @Override
    public void handleEvent(String action, Object data) {
        // A unit change reloads only the statistics for that unit and passes the UnitDTO to every
        // created fragment. A refresh reloads both statistics and units and sends the action with
        // null data. Any other action, or a payload that is not a UnitDTO, is ignored.
        if (CollectionUtils2.isEqual(action, ACTION_SET_CURRENT_UNITS) && data instanceof UnitDTO) {
            currentUnit = (UnitDTO) data;
            unitId = currentUnit.unitId;
            loadWordStat();
            dispatchAction(action, currentUnit);
        } else if (CollectionUtils2.isEqual(action, ACTION_REFRESH_ALL_DATA)) {
            loadData();
            dispatchAction(action, (UnitDTO) null);
        }

    }

    /**
     * Like handleUnits, this skips pages whose fragment is still null.
     */
    private void dispatchAction(String type, UnitDTO data) {
        for (int i = 0; i < pagerAdapter.getCount(); i++) {
            if (pagerAdapter.getFragment(i) != null) {
                pagerAdapter.getFragment(i).onEvent(type, data);
            }
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Only the change to checked does anything. With no statistics yet, the box is reset to
        // unchecked and no popup appears; that reset calls this listener again with isChecked
        // false, which the guard ignores.
        if (buttonView.getId() == R.id.e7 && isChecked) {
            if (statistic == null) {
                checkBox.setChecked(false);
                return;
            }
            WordDialogs.showTipPopup(checkBox, statistic.bookName, newWordRate + "");
        }
    }
}
