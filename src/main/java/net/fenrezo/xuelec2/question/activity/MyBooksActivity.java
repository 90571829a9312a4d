package net.fenrezo.xuelec2.question.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.scwang.smartrefresh.layout.a.h;
import com.scwang.smartrefresh.layout.d.d_2;

import net.fenrezo.android.common.base.XLBaseSwipeBackActivity;
import net.fenrezo.android.common.tools.CollectionUtils2;
import net.fenrezo.android.common.tools.StatusBarUtil;
import net.fenrezo.android.common.tools.ToastUtils;
import net.fenrezo.android.common.widget.XLActionbarLayout;
import net.fenrezo.android.core.http.callback.ReqCallBack;
import net.fenrezo.android.extension.recycler.XLRecyclerView;
import net.fenrezo.android.extension.recycler.helper.ErrorViewHelper;
import net.fenrezo.xuelec2.R;
import net.fenrezo.xuelec2.api.ApiClient;
import net.fenrezo.xuelec2.pay.activity.C2PayActivity;
import net.fenrezo.xuelec2.question.adapter.MyBooksAdapter;
import net.fenrezo.xuelec2.question.util.BookItemMapper;
import net.fenrezo.xuelec2.question.model.RE_MyBooks;
import net.fenrezo.xuelec2.question.model.Re_OrderInfo;

/**
 * Shows the books the user owns in one unpaged list. Only a refresh listener is registered, and
 * each load replaces the whole list. Tapping a book creates an order for it and opens payment.
 */
public class MyBooksActivity extends XLBaseSwipeBackActivity implements d_2, ErrorViewHelper.ErrorReloadListener {
    private XLRecyclerView recyclerView;
    private MyBooksAdapter adapter;

    public static void start(Activity activity){
        activity.startActivity(new Intent(activity,MyBooksActivity.class));
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ao);
        StatusBarUtil.applyDefaultStyle(this);
    }

    @Override
    protected void initViews() {
        XLActionbarLayout actionbarLayout=findView(R.id.km);
        actionbarLayout.getTitleRightTextView().setTextColor(getResources().getColor(R.color.jp));
        recyclerView=findView(R.id.kn);
        adapter=new MyBooksAdapter();
        adapter.a(new BaseQuickAdapter.a_2() {
            @Override
            public void a(BaseQuickAdapter baseQuickAdapter, View view, int i) {
                RE_MyBooks.MyBookDTO book=adapter.l(i);
                if(book!=null){
                    createOrder(book.goodsId,book.price);
                }
            }
        });
        recyclerView.setAdapter(adapter);
        recyclerView.setOnRefreshListener(this);
        recyclerView.setErrorReloadListener(this);
    }

    @Override
    public void initData() {
        recyclerView.refresh();
    }

    private void loadBooks(){
        ApiClient.QuestionApi.getMyBooks().request(this, new ReqCallBack<RE_MyBooks>() {
            @Override
            public void onReqSuccess(RE_MyBooks response) {
                handleBooks(response);
            }

            public void handleBooks(RE_MyBooks response){
                // The spinner is stopped first, so it ends for both empty and non-empty results.
                recyclerView.refreshComplete();
                if(CollectionUtils2.isEmpty(response.wrapper)){
                    adapter.c();
                    recyclerView.indicateEmpty();
                }else {
                    // Response items go through BookItemMapper before they reach the adapter.
                    adapter.c(BookItemMapper.toItems(response.wrapper));
                }
            }

            @Override
            public void onReqFailed(String errorMessage, String errorCode) {
                adapter.c();
                recyclerView.indicateErrorOrDefault(errorMessage,"加载失败");
            }
        });
    }

    /**
     * Every path after showLoading dismisses it: directly on success, or through
     * onReqFailed. price is final because the callback uses it later for the payment screen.
     */
    private void createOrder(String goodsId, final String price){
        showLoading();
        ApiClient.QuestionApi.createOrder(goodsId,price,"7").request(this, new ReqCallBack<Re_OrderInfo>() {
            @Override
            public void onReqSuccess(Re_OrderInfo response) {
                handleOrder(response);
            }

            public void handleOrder(Re_OrderInfo response){
                // A success without a wrapper is routed to onReqFailed, so the dialog closes and
                // the failure toast shows.
                if(response.wrapper==null){
                    onReqFailed("","");
                }else {
                    // The dialog is dismissed before leaving for the payment screen.
                    dismissLoading();
                    C2PayActivity.start(MyBooksActivity.this, response.wrapper.payCode,price);
                }
            }


            @Override
            public void onReqFailed(String errorMessage, String errorCode) {
                dismissLoading();
                ToastUtils.createSnackbarOrDefault(errorMessage,"创建订单失败，请重试");
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.xl:
                finish();
                break;
            // Opens C2BuyRecordActivity. Ids not listed here fall through to super.
            case R.id.xo:
                C2BuyRecordActivity.start(this);
                break;
            default:
                super.onClick(v);
        }
    }

    @Override
    public void a_(h refreshLayout) {
        loadBooks();
    }

    @Override
    public void onErrorReload() {
        // A retry goes through initData, the same path as the first load.
        initData();
    }

    @Override
    public void onScrollToTop() {
        // recyclerView is only assigned in initViews; this guard covers a call that arrives before
        // then.
        if (recyclerView != null) {
            recyclerView.scrollToTop();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The list is reloaded only for request code 2 with RESULT_OK. Any other result leaves it
        // unchanged.
        if(requestCode==2 &&resultCode==RESULT_OK){
            loadBooks();
        }
    }
}
