/*
 * Lists the user's books with pull-to-refresh and lets a book be bought from its list row.
 * loadBooks fetches the whole list in one request, with no paging, and passes it through
 * BookSorter before display; failures and empty results clear the adapter and switch to the error
 * or empty view. A child-view click on a row starts createOrder with that book's goodsId and
 * price, and a created order hands its payCode and the price to C2PayActivity. A matching result
 * in onActivityResult reloads the list.
 */
package net.fenrezo.xuelec2.question.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import net.fenrezo.android.common.base.XLBaseSwipeBackActivity;
import net.fenrezo.android.common.tools.CollectionUtils2;
import net.fenrezo.android.common.tools.StatusBarUtil;
import net.fenrezo.android.common.tools.ToastUtils;
import net.fenrezo.android.common.widget.XLActionbarLayout;
import net.fenrezo.android.core.http.callback.ReqCallBack;
import net.fenrezo.android.extension.recycler.XLRecyclerView;
import net.fenrezo.android.extension.recycler.ui.StatusView;
import net.fenrezo.xuelec2.R;
import net.fenrezo.xuelec2.common.ApiService;
import net.fenrezo.xuelec2.pay.activity.C2PayActivity;
import net.fenrezo.xuelec2.question.adapter.MyBooksAdapter;
import net.fenrezo.xuelec2.question.cover.BookSorter;
import net.fenrezo.xuelec2.question.model.RE_MyBooks;
import net.fenrezo.xuelec2.question.model.Re_OrderInfo;

public class MyBooksActivity extends XLBaseSwipeBackActivity implements OnRefreshListener, StatusView.ReloadListener {
    private XLRecyclerView recyclerView;
    /**
     * Created in initViews, so it is null before that runs.
     */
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
        // Only child-view clicks are handled, not whole-row clicks; the null check covers a
        // position with no item.
        adapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter baseQuickAdapter, View view, int i) {
                RE_MyBooks.MyBookDTO book=adapter.getItem(i);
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
        // Loading starts through autoRefresh, the same entry that onReloadFromError reaches by
        // calling initData.
        recyclerView.autoRefresh();
    }

    private void loadBooks(){
        ApiService.api.getMyBooks().request(this, new ReqCallBack<RE_MyBooks>() {
            @Override
            public void onReqSuccess(RE_MyBooks response) {
                handleBooks(response);
            }

            public void handleBooks(RE_MyBooks response){
                // The refresh indicator is stopped first on every success, whether the list turns
                // out empty or not.
                recyclerView.finishRefresh();
                if(CollectionUtils2.isEmpty(response.wrapper)){
                    // Passing null clears the adapter's rows before the empty view is shown.
                    adapter.setNewData((java.util.List<RE_MyBooks.MyBookDTO>) null);
                    recyclerView.showEmpty();
                }else {
                    adapter.setNewData(BookSorter.sortByPurchaseState(response.wrapper));
                }
            }

            @Override
            public void onReqFailed(String errorMessage, String errorCode) {
                recyclerView.finishRefresh();
                adapter.setNewData((java.util.List<RE_MyBooks.MyBookDTO>) null);
                // Falls back to 加载失败 when the server message is null or empty, so the error view
                // gets non-empty text.
                recyclerView.showError(android.text.TextUtils.isEmpty(errorMessage) ? "加载失败" : errorMessage);
            }
        });
    }

    /**
     * Every path after showLoading dismisses it: directly on success, or through
     * onReqFailed. price is final because the callback uses it later for the payment screen.
     */
    private void createOrder(String goodsId, final String price){
        showLoading();
        // The third argument is a fixed value sent with every order created from this screen.
        ApiService.api.createOrder(goodsId,price,"7").request(this, new ReqCallBack<Re_OrderInfo>() {
            @Override
            public void onReqSuccess(Re_OrderInfo response) {
                handleOrder(response);
            }

            public void handleOrder(Re_OrderInfo response){
                // A success with no wrapper is routed into onReqFailed with empty strings, so the
                // loading dialog is still dismissed and 创建订单失败，请重试 is passed as the snackbar's
                // default text.
                if(response.wrapper==null){
                    onReqFailed("","");
                }else {
                    dismissLoading();
                    // Only the payCode from the order and the price captured from the tapped row
                    // reach the payment screen.
                    C2PayActivity.launch(MyBooksActivity.this, response.wrapper.payCode,price);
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
        // Views without a case here fall through to the base class's onClick.
        switch (v.getId()) {
            case R.id.xl:
                finish();
                break;
            case R.id.xo:
                C2BuyRecordActivity.start(this);
                break;
            default:
                super.onClick(v);
        }
    }

    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
        loadBooks();
    }

    @Override
    public void onReloadFromError() {
        initData();
    }

    public void onScrollToTop() {
        if (recyclerView != null) {
            recyclerView.smartScrollToTop();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 2 with RESULT_OK reloads, and it calls loadBooks directly rather than
        // going through autoRefresh.
        if(requestCode==2 &&resultCode==RESULT_OK){
            loadBooks();
        }
    }
}
