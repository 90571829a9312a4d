/*
 * Shows challenge statistics for one exercise: a header with totals and a page-numbered,
 * refreshable list of challenges. The exercise id and display order arrive as intent extras read
 * in initParams, and initData starts loading and sets the title from the order. loadStat asks the
 * shared Pager for the page to request, stores the server's page info back into it, and then
 * updateRefreshState, bindHeader and showList apply the reply, with the header filled only on
 * refresh. Pull-to-refresh and load-more reach loadStat through two listener callbacks, and
 * tapping a row opens that challenge.
 */
package net.fenrezo.xuelec2.question.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.List;

import net.fenrezo.android.common.base.XLBaseSwipeBackActivity;
import net.fenrezo.android.common.tools.CollectionUtils2;
import net.fenrezo.android.common.tools.DateUtil;
import net.fenrezo.android.common.tools.StatusBarUtil;
import net.fenrezo.android.common.widget.XLActionbarLayout;
import net.fenrezo.android.core.http.callback.ReqCallBack;
import net.fenrezo.android.extension.recycler.XLRecyclerView;
import net.fenrezo.android.extension.recycler.ui.StatusView;
import net.fenrezo.xuelec2.R;
import net.fenrezo.xuelec2.common.ApiService;
import net.fenrezo.xuelec2.common.Pager;
import net.fenrezo.xuelec2.question.adapter.PracticeStatAdapter;
import net.fenrezo.xuelec2.question.model.PracticeStatDTO;
import net.fenrezo.xuelec2.question.model.RE_PracticeStat;
import net.fenrezo.xuelec2.question.model.SplitPageDTO;
import net.fenrezo.xuelec2.question.view.PracticeStatHeaderView;

public class PracticeStatActivity extends XLBaseSwipeBackActivity implements OnLoadMoreListener, OnRefreshListener, StatusView.ReloadListener {
    /**
     * Extra keys shared by both start overloads and initParams; the values only arrive if the keys
     * match.
     */
    private static final String EXTRA_EXERCISE_ID = "PARAM_EXERCISE_ID";
    private static final String EXTRA_EXERCISE_ORDER = "PARAM_EXERCISE_ORDER";

    /**
     * Holds page state across requests: nextPage supplies the page to ask for, setPageInfo records
     * what the server returned, and isLastPage reads it back.
     */
    private Pager pagingHelper = new Pager();

    private PracticeStatAdapter adapter;
    private String exerciseId;
    /**
     * Defaults to 1 when the extra is missing, so the title then reads 练习1挑战统计; it stays 0 if
     * there is no intent at all.
     */
    private int exerciseOrder;

    private XLActionbarLayout actionbar;
    private XLRecyclerView recyclerView;
    private PracticeStatHeaderView headerView;
    private View listHeader;

    /**
     * Both overloads put the same two extras; this one uses the fragment's host activity as the
     * Intent context and starts from the fragment.
     */
    public static void start(Fragment f, String exerciseId, int exerciseOrder) {
        Intent intent = new Intent(f.getActivity(), PracticeStatActivity.class);
        intent.putExtra(EXTRA_EXERCISE_ID, exerciseId);
        intent.putExtra(EXTRA_EXERCISE_ORDER, exerciseOrder);
        f.startActivity(intent);
    }

    public static void start(Activity activity, String exerciseId, int exerciseOrder) {
        Intent intent = new Intent(activity, PracticeStatActivity.class);
        intent.putExtra(EXTRA_EXERCISE_ID, exerciseId);
        intent.putExtra(EXTRA_EXERCISE_ORDER, exerciseOrder);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.aq);
        StatusBarUtil.applyTransparentStyle(this);
    }

    @Override
    protected void initParams() {
        Intent intent = getIntent();
        if (intent != null) {
            exerciseId = intent.getStringExtra(EXTRA_EXERCISE_ID);
            exerciseOrder = intent.getIntExtra(EXTRA_EXERCISE_ORDER, 1);
        }
    }

    @Override
    protected void initViews() {
        actionbar = findView(R.id.kp);
        recyclerView = findView(R.id.kr);
        headerView = findView(R.id.ko);
        listHeader = findView(R.id.kq);

        adapter = new PracticeStatAdapter();
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter baseQuickAdapter, View view, int pos) {
                PracticeStatDTO item = adapter.getItem(pos);
                if (item != null) {
                    C2QuestionAnswerActivity.startChallenge(PracticeStatActivity.this, item.challengeId);
                }
            }
        });
        // The casts make explicit which of the implemented listener interfaces each setter
        // receives.
        recyclerView.setOnRefreshListener((OnRefreshListener) this);
        recyclerView.setOnLoadMoreListener((OnLoadMoreListener) this);
        recyclerView.setErrorReloadListener(this);
    }

    @Override
    public void initData() {
        recyclerView.autoRefresh();
        // exerciseOrder fills the %d, e.g. order 3 gives 练习3挑战统计.
        actionbar.setTitle(String.format("练习%d挑战统计", exerciseOrder));
    }

    private void loadStat(final boolean refresh) {
        // nextPage(refresh) chooses the page parameter from the paging state; the callback
        // captures refresh so each branch knows which gesture it answers.
        ApiService.api.getChallengeList(exerciseId, pagingHelper.nextPage(refresh)).request(this, new ReqCallBack<RE_PracticeStat>() {
            @Override
            public void onReqSuccess(RE_PracticeStat result) {
                handleStat(result);
            }

            public void handleStat(RE_PracticeStat result) {
                // finishRefresh runs on every success, including load-more replies;
                // updateRefreshState below also finishes the load-more indicator.
                recyclerView.finishRefresh();
                if (result.wrapper == null
                        || result.wrapper.challengeList == null) {
                    // A missing wrapper or challengeList is treated like a failed request with an
                    // empty message, so a refresh shows 加载失败.
                    onReqFailed("", DEFAULT_ERROR_CODE);
                    return;
                }

                // Paging info is stored only when the server sends a page; otherwise isLastPage
                // reads the values kept from earlier replies.
                if (result.wrapper.challengeList.page != null) {
                    SplitPageDTO page = result.wrapper.challengeList.page;
                    pagingHelper.setPageInfo(page.current, page.total, page.size);
                }

                updateRefreshState(refresh);
                bindHeader(result.wrapper, refresh);
                showList(result.wrapper.challengeList.record, refresh);
            }

            @Override
            public void onReqFailed(String errorMessage, String errorCode) {
                // On load-more failure the existing rows stay and no message is shown; only a
                // refresh clears them and shows the error view.
                updateRefreshState(refresh);
                if (refresh) {
                    adapter.clearItems();
                    recyclerView.showError(TextUtils.isEmpty(errorMessage) ? "加载失败" : errorMessage);
                }
            }
        });
    }

    private void bindHeader(RE_PracticeStat.WrapperBean result, boolean refresh) {
        if (refresh) {
            // Header values come only from a refresh reply; rate gets a literal percent sign, e.g.
            // 85 becomes 85%, and totalTime is narrowed to int before DateUtil.formatDuration.
            headerView.setValues(String.valueOf(result.totalTimes), String.format("%s%%", result.rate),
                    DateUtil.formatDuration((int) result.totalTime));
        }
    }

    private void showList(List<PracticeStatDTO> list, boolean refresh) {
        // list may be null; it passes through CollectionUtils2.safeList before reaching the
        // adapter.
        List<PracticeStatDTO> rows = CollectionUtils2.safeList(list);

        if (refresh) {
            adapter.replaceItems(rows);
        } else {
            adapter.appendItems(rows);
        }

        // Emptiness is judged on all adapter rows, not just the new page, so an empty load-more
        // after earlier rows keeps the list header visible; the list header is hidden whenever the
        // empty view shows.
        if (CollectionUtils2.isEmpty(adapter.getData())) {
            recyclerView.showEmpty();
            listHeader.setVisibility(View.GONE);
        } else {
            listHeader.setVisibility(View.VISIBLE);
        }
    }

    private void updateRefreshState(boolean refresh) {
        if (refresh) {
            recyclerView.finishRefresh();
        } else {
            recyclerView.finishLoadMore();
        }

        // Once isLastPage is true, setNoMoreData(true) stops further load-more; this method only
        // ever sets it to true.
        if (pagingHelper.isLastPage()) {
            recyclerView.setNoMoreData(true);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.xl:
                finish();
                break;
            default:
                super.onClick(v);
                break;
        }
    }

    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
        loadStat(true);
    }

    @Override
    public void onLoadMore(RefreshLayout refreshLayout) {
        loadStat(false);
    }

    @Override
    public void onReloadFromError() {
        // Goes through initData, so a reload also sets the title again and restarts with
        // autoRefresh.
        initData();
    }

    /**
     * The null check lets this run before initViews has assigned recyclerView.
     */
    public void onScrollToTop() {
        if (recyclerView != null) {
            recyclerView.smartScrollToTop();
        }
    }
}
