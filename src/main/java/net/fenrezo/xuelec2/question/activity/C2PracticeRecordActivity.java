/*
 * Shows the user's practice records in a refreshable list that pages by a time cursor rather than
 * by page number. A refresh clears the cursor lastCreateTime, loadRecords requests the records
 * after that cursor, and on success the cursor moves to the createTime of the adapter's last item,
 * so each load-more continues where the list ends. Pull-to-refresh and load-more both arrive
 * through the OnRefreshLoadMoreListener callbacks, and the error view's reload goes back through
 * autoRefresh. Tapping a record opens its history list with a title built from the record's period
 * and mission name.
 */
package net.fenrezo.xuelec2.question.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;

import net.fenrezo.android.common.base.XLBaseSwipeBackActivity;
import net.fenrezo.android.common.tools.CollectionUtils2;
import net.fenrezo.android.common.tools.StatusBarUtil;
import net.fenrezo.android.common.tools.ToastUtils;
import net.fenrezo.android.core.http.callback.ReqCallBack;
import net.fenrezo.android.extension.recycler.XLRecyclerView;
import net.fenrezo.android.extension.recycler.ui.StatusView;
import net.fenrezo.xuelec2.R;
import net.fenrezo.xuelec2.api.ApiClient;
import net.fenrezo.xuelec2.question.adapter.PracticeRecordAdapter;
import net.fenrezo.xuelec2.question.util.PracticeNames;
import net.fenrezo.xuelec2.question.model.PracticeRecordsDTO;
import net.fenrezo.xuelec2.question.model.Re_PracticeRecordList;
import net.fenrezo.xuelec2.sys.PracticeHistoryListActivity;

public class C2PracticeRecordActivity extends XLBaseSwipeBackActivity implements OnRefreshLoadMoreListener, StatusView.ReloadListener {
    private XLRecyclerView recyclerView;
    private PracticeRecordAdapter adapter=new PracticeRecordAdapter();
    /**
     * Cursor sent with each request; an empty string asks for the first page. It only moves after
     * a non-empty page, so a failed or empty load-more retries with the same value.
     */
    private String lastCreateTime;

    public static void start(Context context){
        Intent intent=new Intent(context,C2PracticeRecordActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac);
        StatusBarUtil.applyDefaultStyle(this);
    }

    @Override
    protected void initViews() {
        recyclerView=findView(R.id.ip);
        recyclerView.setAdapter(adapter);
        recyclerView.setOnRefreshLoadMoreListener(this);
        recyclerView.setErrorReloadListener(this);
        // The null check guards getItem; the title combines period and missionName through
        // PracticeNames, and missionId and missionState are passed on unchanged.
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter baseQuickAdapter, View view, int position) {
                PracticeRecordsDTO practiceRecordsDTO=adapter.getItem(position);
                if (practiceRecordsDTO!=null){
                    String title= PracticeNames.getMissionTitle(practiceRecordsDTO.period,practiceRecordsDTO.missionName);
                    PracticeHistoryListActivity.start(C2PracticeRecordActivity.this,
                            practiceRecordsDTO.missionId,title,practiceRecordsDTO.missionState);
                }
            }
        });
        // The empty view's text, color and image are set once here, so every later showEmpty shows
        // the practice-record message.
        showEmptyView();
    }

    private void showEmptyView() {
        TextView mContentTv=(TextView) recyclerView.getEmptyView().findViewById(R.id.wg);
        mContentTv.setText("暂无练习记录");
        int emptyTextColor=getResources().getColor(R.color.a_);
        mContentTv.setTextColor(emptyTextColor);
        ImageView ivEmpty=(ImageView) recyclerView.getEmptyView().findViewById(R.id.wf);
        int emptyImageRes=R.mipmap.ag;
        ivEmpty.setImageResource(emptyImageRes);
    }

    @Override
    public void initData() {
        // The first load starts through autoRefresh, the same call the error reload uses, rather
        // than by calling loadRecords directly.
        recyclerView.autoRefresh();
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        if (view.getId()==R.id.xl){
            finish();
        }
    }

    private void loadRecords(final boolean refresh){
        // Resetting the cursor before the request makes a refresh ask for the newest records; e.g.
        // after pages ending at time T, a pull-to-refresh sends an empty cursor instead of T.
        if (refresh){
            lastCreateTime="";
        }
        ApiClient.QuestionApi.getPracticeRecords(lastCreateTime).request(this, new ReqCallBack<Re_PracticeRecordList>() {
            @Override
            public void onReqSuccess(Re_PracticeRecordList response) {
                handleRecords(response);
            }

            public void handleRecords(Re_PracticeRecordList response){
                // An empty page is handled by mode: a refresh clears old rows and shows the empty
                // view, while a load-more keeps the rows and turns off further load-more through
                // updateLoadMoreState(false).
                if (CollectionUtils2.isEmpty(response.wrapper)){
                    if (refresh){
                        recyclerView.finishRefresh();
                        adapter.clearItems();
                        recyclerView.showEmpty();
                    }else {
                        recyclerView.finishLoadMore();
                        recyclerView.updateLoadMoreState(false);
                    }
                }else {
                    // Rows are cleared only on refresh, before appending, so a refresh replaces
                    // the list and a load-more extends it.
                    if (refresh){
                        recyclerView.finishRefresh();
                        adapter.clearItems();
                    }else {
                        recyclerView.finishLoadMore();
                    }
                    adapter.appendItems(response.wrapper);
                    // the last record's time is the cursor for the next page
                    lastCreateTime=adapter.getData().get(adapter.getData().size()-1).createTime;
                }
            }

            @Override
            public void onReqFailed(String errorMessage, String errorCode) {
                // A refresh failure empties the list and shows the error view, whose reload
                // returns through onReloadFromError; a load-more failure keeps the rows and shows
                // a snackbar with a string resource as fallback text.
                if (refresh){
                    recyclerView.finishRefresh();
                    adapter.clearItems();
                    recyclerView.showError(errorMessage);
                }else {
                    recyclerView.finishLoadMore();
                    ToastUtils.createSnackbarOrDefault(errorMessage, getString(R.string.bb));
                }

            }
        });
    }

    /**
     * Assumes initViews has run, since recyclerView is only assigned there.
     */
    public void onScrollToTop() {
        recyclerView.smartScrollToTop();
    }

    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
        loadRecords(true);
    }

    @Override
    public void onReloadFromError() {
        recyclerView.autoRefresh();
    }

    @Override
    public void onLoadMore(RefreshLayout refreshLayout) {
        loadRecords(false);
    }
}
