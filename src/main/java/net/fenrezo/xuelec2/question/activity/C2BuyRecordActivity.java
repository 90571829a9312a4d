/*
 * Loads the list of purchase records from the API's order-list endpoint and shows it in a
 * pull-to-refresh recycler view, with custom empty and error states. initData links the adapter
 * and this activity's refresh and reload listeners to the recycler, sets up the empty view, then
 * calls autoRefresh to start the first request through onRefresh. Each response replaces the whole
 * list rather than adding pages.
 */
package net.fenrezo.xuelec2.question.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import net.fenrezo.android.common.base.XLBaseSwipeBackActivity;
import net.fenrezo.android.common.tools.CollectionUtils2;
import net.fenrezo.android.common.tools.StatusBarUtil;
import net.fenrezo.android.core.http.callback.HttpCallBack;
import net.fenrezo.android.extension.recycler.XLRecyclerView;
import net.fenrezo.android.extension.recycler.ui.StatusView.ReloadListener;
import net.fenrezo.xuelec2.R;
import net.fenrezo.xuelec2.common.ApiService;
import net.fenrezo.xuelec2.question.adapter.BuyRecordAdapter;
import net.fenrezo.xuelec2.question.model.Re_BuyRecordList;

/**
 * 购买记录
 */
public class C2BuyRecordActivity extends XLBaseSwipeBackActivity implements OnRefreshListener, ReloadListener {

    private XLRecyclerView recyclerView;
    /**
     * Built with the field, so it exists before initData attaches it; every refresh clears it and
     * fills it again.
     */
    private BuyRecordAdapter adapter = new BuyRecordAdapter();

    /**
     * Adds no extras, since the screen needs no input and always loads the full list.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, C2BuyRecordActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a9);
        StatusBarUtil.setTranslucent(this);
    }

    @Override
    protected void initData() {
        // recyclerView is only assigned here, so initEmptyView, onRefresh and the reload handlers
        // depend on initData having run first.
        recyclerView = (XLRecyclerView) findView(R.id.a9k);
        recyclerView.setAdapter(adapter);
        recyclerView.setOnRefreshListener(this);
        recyclerView.setErrorReloadListener(this);
        // Runs before autoRefresh so that an empty first response already shows the customised
        // title, colour and icon.
        initEmptyView();
        recyclerView.autoRefresh();
    }

    private void initEmptyView() {
        TextView titleView = (TextView) recyclerView.getEmptyView().findViewById(R.id.us);
        titleView.setText(getString(R.string.c8));
        titleView.setTextColor(getResources().getColor(R.color.ar));
        ImageView imageView = (ImageView) recyclerView.getEmptyView().findViewById(R.id.uw);
        imageView.setImageResource(R.mipmap.bo);
    }

    @Override
    public void onReloadFromError() {
        // Only resets the refresh offset after an error; the reload listener is registered in
        // initData.
        recyclerView.resetRefreshOffset();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.z8:
                finish();
                break;
        }
    }

    public void onLoadMoreComplete() {
        recyclerView.smartScrollToTop();
    }

    @Override
    public void onRefresh(final RefreshLayout refreshLayout) {
        // Both callbacks call finishRefresh, so the pull-to-refresh indicator stops whether the
        // request succeeds or fails.
        ApiService.api.getOrderList().request(this, new HttpCallBack<Re_BuyRecordList>() {
            @Override
            public void onReqSuccess(Re_BuyRecordList result) {
                refreshLayout.finishRefresh();
                // The list is rebuilt from scratch, so the load-more offset goes back to the
                // start.
                recyclerView.resetLoadMoreOffset();
                adapter.clearItems();
                // An empty wrapper leaves the adapter cleared and shows the empty view set up in
                // initEmptyView.
                if (CollectionUtils2.isEmpty(result.wrapper)) {
                    recyclerView.showEmpty();
                } else {
                    adapter.appendItems(result.wrapper);
                }
            }

            @Override
            public void onReqFailed(String errorMsg, String code) {
                refreshLayout.finishRefresh();
                // Clearing the items keeps rows from the last load from showing behind the error
                // view.
                adapter.clearItems();
                recyclerView.showError(errorMsg);
            }
        });
    }

    /**
     * Does the same offset reset as onReloadFromError.
     */
    public void onErrorReload() {
        recyclerView.resetRefreshOffset();
    }
}
