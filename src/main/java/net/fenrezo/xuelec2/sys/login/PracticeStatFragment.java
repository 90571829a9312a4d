/*
 * Shows a lesson's challenge history as a paged list under a statistics header, fetched through
 * ApiService.api.getChallengeList. Pull-to-refresh, the error reload action and initData all load
 * the first page, while load-more requests the next one. RecyclerLoader tracks the page index and
 * applies each result to the list. The header statistics are refreshed only from first-page
 * responses. Tapping a row opens the answer screen for that challenge.
 */
package net.fenrezo.xuelec2.sys.login;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.List;

import net.fenrezo.android.common.base.XLBaseFragment;
import net.fenrezo.android.common.tools.DateUtil;
import net.fenrezo.android.common.tools.ViewUtils;
import net.fenrezo.android.core.http.callback.HttpCallBack;
import net.fenrezo.android.extension.recycler.BaseRecyclerAdapter;
import net.fenrezo.android.extension.recycler.RecyclerImageHolder;
import net.fenrezo.android.extension.recycler.RecyclerLoader;
import net.fenrezo.android.extension.recycler.XLRecyclerView;
import net.fenrezo.android.extension.recycler.ui.StatusView;
import net.fenrezo.xuelec2.R;
import net.fenrezo.xuelec2.common.ApiService;
import net.fenrezo.xuelec2.question.activity.C2QuestionAnswerActivity;
import net.fenrezo.xuelec2.question.cover.AnswerUtils;
import net.fenrezo.xuelec2.question.model.PracticeStatDTO;
import net.fenrezo.xuelec2.question.model.RE_PracticeStat;
import net.fenrezo.xuelec2.view.PracticeLessonHeaderView;

public class PracticeStatFragment extends XLBaseFragment {

    /**
     * Argument key under which newInstance stores the lesson id and onHandleArguments reads it
     * back.
     */
    public static final String LESSON_ID_KEY = "PARAM_LESSONID";

    private XLRecyclerView recyclerView;
    private BaseRecyclerAdapter<PracticeStatDTO, RecyclerImageHolder> adapter;
    private RecyclerLoader pageHelper;
    private String lessonId;
    private View headerView;

    public static PracticeStatFragment newInstance(String lessonId) {
        PracticeStatFragment fragment = new PracticeStatFragment();
        Bundle bundle = new Bundle();
        bundle.putString(LESSON_ID_KEY, lessonId);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected void onHandleArguments(@Nullable Bundle arguments) {
        // Without arguments, lessonId stays null and is still passed to the request.
        if (arguments != null) {
            lessonId = arguments.getString(LESSON_ID_KEY);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.e_;
    }

    @Override
    protected void initViews() {

        // Inflated once with no parent and kept, so each first-page response can find and update
        // the statistics view inside it.
        headerView = LayoutInflater.from(getContext()).inflate(R.layout.cx, null);

        recyclerView = (XLRecyclerView) findView(R.id.uq);
        setupList();
    }

    private void setupList() {

        adapter = new BaseRecyclerAdapter<PracticeStatDTO, RecyclerImageHolder>(R.layout.c7) {
            @Override
            protected void convert(RecyclerImageHolder holder, PracticeStatDTO dto) {
                // The badge image is derived from the score by AnswerUtils.getRankBadge. The rate
                // gets a percent sign appended, so 85 is shown as 85%.
                holder.loadImageResource(R.id.l_, AnswerUtils.getRankBadge(dto.score));
                holder.setText(R.id.a0x, dto.scoreAbstract);
                holder.setText(R.id.a0z, DateUtil.formatDateTime(dto.challengeTime));
                holder.setText(R.id.a0w, dto.rate + "%");
                // Narrows duration to int before formatting.
                holder.setText(R.id.a0y, DateUtil.formatDuration((int) dto.duration));
                ViewUtils.setTransparentGrayBackground(holder.itemView);
            }
        };
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Looks the row up through the fragment's adapter field rather than the callback
                // parameter, then opens it by its challengeId.
                PracticeStatDTO dto = PracticeStatFragment.this.adapter.getItem(position);
                C2QuestionAnswerActivity.startChallenge(getContext(), dto.challengeId);
            }
        });
        recyclerView.setErrorReloadListener(new StatusView.ReloadListener() {
            @Override
            public void onReloadFromError() {
                initData();
            }
        });
        adapter.addHeaderView(headerView);
        // Keeps the header visible alongside the empty view when there are no records.
        adapter.setHeaderAndEmpty(true);
        recyclerView.setAdapter(adapter);
        recyclerView.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                PracticeStatFragment.this.loadStats(true);
            }
        });
        recyclerView.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshlayout) {
                PracticeStatFragment.this.loadStats(false);
            }
        });
        // Created after the listeners that call loadStats. loadStats dereferences pageHelper, so
        // setupList must run before initData or any load.
        pageHelper = new RecyclerLoader(recyclerView, adapter, this);
    }

    @Override
    public void initData() {
        loadStats(true);
    }

    private void loadStats(final boolean firstPage) {
        // The first-page flag is set before getPageIndex is read, so the index in the request
        // reflects whether this is a refresh or a load-more.
        pageHelper.setFirstPage(firstPage);
        pageHelper.load(ApiService.api.getChallengeList(lessonId, pageHelper.getPageIndex()), new HttpCallBack<RE_PracticeStat>() {
            @Override
            public void onReqSuccess(RE_PracticeStat result) {
                List<PracticeStatDTO> list = null;
                // A missing wrapper or challengeList leaves list null, and onDataLoaded then
                // receives null.
                if (result.wrapper != null && result.wrapper.challengeList != null) {
                    list = result.wrapper.challengeList.record;
                }

                // Statistics are refreshed only on first-page responses that carry a wrapper, so
                // loading more pages leaves the header unchanged.
                if (firstPage && result.wrapper != null) {
                    PracticeLessonHeaderView view = (PracticeLessonHeaderView) headerView.findViewById(R.id.tl);
                    view.showStatistics(result.wrapper.totalTimes,
                            result.wrapper.rate + "%",
                            result.wrapper.totalTime,
                            result.wrapper.avgTime);
                }

                pageHelper.onDataLoaded(list);
            }

            @Override
            public void onReqFailed(String errorMessage, String errorCode) {
                // Failures of either kind go to the loader's error display; its reload action then
                // restarts from the first page through initData.
                pageHelper.showError(errorMessage);
            }
        });
    }

    @Override
    public boolean onEvent(String action, Object o) {
        return false;
    }
}
