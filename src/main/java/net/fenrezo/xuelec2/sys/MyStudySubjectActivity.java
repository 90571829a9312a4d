/*
 * Shows the user's study subjects, each with its expiry date, in a list filled by a RecyclerLoader
 * from the subjects request. onViewsReady sends the request, and load-more and error reload both
 * call it again, so each call fetches the whole list. A tap on the close view finishes the screen.
 */
package net.fenrezo.xuelec2.sys;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;

import net.fenrezo.android.common.base.XLBaseSwipeBackActivity;
import net.fenrezo.android.common.tools.DateUtil;
import net.fenrezo.android.common.tools.StatusBarUtil;
import net.fenrezo.android.core.http.callback.HttpCallBack;
import net.fenrezo.android.extension.recycler.BaseRecyclerAdapter;
import net.fenrezo.android.extension.recycler.RecyclerImageHolder;
import net.fenrezo.android.extension.recycler.RecyclerLoader;
import net.fenrezo.android.extension.recycler.XLRecyclerView;
import net.fenrezo.android.extension.recycler.ui.StatusView;
import net.fenrezo.xuelec2.R;
import net.fenrezo.xuelec2.common.ApiService;
import net.fenrezo.xuelec2.sys.model.RE_SubjectInfo;

public class MyStudySubjectActivity extends XLBaseSwipeBackActivity {

    private XLRecyclerView recyclerView;
    private RecyclerLoader loadHelper;

    public static void start(Context context) {
        context.startActivity(new Intent(context, MyStudySubjectActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.at);
        StatusBarUtil.setTranslucent(this);
    }

    @Override
    protected void initData() {
        recyclerView = (XLRecyclerView) findView(R.id.v3);
        initRecyclerView();
    }

    private void initRecyclerView() {
        // Each row shows the subject name and "有效期至: " followed by expireTime formatted by
        // DateUtil.
        BaseRecyclerAdapter subjectAdapter = new BaseRecyclerAdapter<RE_SubjectInfo.WrapperBean, RecyclerImageHolder>(R.layout.cg) {
            @Override
            protected void convert(RecyclerImageHolder helper, RE_SubjectInfo.WrapperBean item) {
                helper.setText(R.id.a5e, item.subjectName);
                helper.setText(R.id.a5f, "有效期至: " + DateUtil.formatDate(item.expireTime));
            }
        };
        recyclerView.setAdapter(subjectAdapter);

        // Load-more repeats the full request, because no page or offset is passed.
        recyclerView.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                onViewsReady();
            }
        });
        recyclerView.setErrorReloadListener(new StatusView.ReloadListener() {
            @Override
            public void onReloadFromError() {
                onViewsReady();
            }
        });
        // Created after the listeners are set. onViewsReady uses it, so it must not run before
        // initData has built it.
        loadHelper = new RecyclerLoader(recyclerView, subjectAdapter, this);
    }

    @Override
    public void onViewsReady() {
        // On success result.wrapper is handed to the loader. On failure the loader shows the
        // message in its error view, whose reload comes back here.
        loadHelper.load(ApiService.api.getSubjects(), new HttpCallBack<RE_SubjectInfo>() {
            @Override
            public void onReqSuccess(RE_SubjectInfo result) {
                handleResult(result);
            }

            @Override
            public void onReqFailed(String errorMessage, String errorCode) {
                loadHelper.showError(errorMessage);
            }

            public void handleResult(RE_SubjectInfo result) {
                loadHelper.onDataLoaded(result.wrapper);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Only the close view is handled, and other clicks are ignored.
            case R.id.z8:
                finish();
                break;
        }
    }
}
