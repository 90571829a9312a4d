/*
 * Shows review counts for the current book and for other books, and sends a tap on a count to the
 * review-preparation screen. The book id, name and permission flag arrive as intent extras written
 * by start and are read in initView; initData then builds the list with a header carrying the book
 * name. Each resume or error reload shows the loading state and fetches statistics, while
 * pull-to-refresh fetches without it. A successful fetch stores the statistics, rebuilds the list
 * entries and posts them on the event bus, and the stored music URLs are later passed to whichever
 * review screen is opened.
 */
package net.fenrezo.xuelec2.words.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;

import net.fenrezo.android.common.base.XLBaseSwipeBackActivity;
import net.fenrezo.android.common.bus.EventBusUtils;
import net.fenrezo.android.common.tools.CollectionUtils2;
import net.fenrezo.android.common.tools.StatusBarUtil;
import net.fenrezo.android.common.tools.ToastUtils;
import net.fenrezo.android.core.http.callback.HttpCallBack;
import net.fenrezo.android.extension.recycler.RecyclerLoader;
import net.fenrezo.android.extension.recycler.XLRecyclerView;
import net.fenrezo.android.extension.recycler.ui.StatusView;
import net.fenrezo.xuelec2.R;
import net.fenrezo.xuelec2.common.ApiService;
import net.fenrezo.xuelec2.words.adapter.IntelligentReviewAdapter;
import net.fenrezo.xuelec2.words.helper.WordDialogs;
import net.fenrezo.xuelec2.words.holder.ReviewStatEntry;
import net.fenrezo.xuelec2.words.model.IntelligentReviewItemEntity;
import net.fenrezo.xuelec2.words.model.RE_ReviewBooks;
import net.fenrezo.xuelec2.words.model.RE_ReviewStat;
import net.fenrezo.xuelec2.words.view.SubjectSelectDialog;

/**
 * 智能复习界面
 */

public class IntelligentReviewActivity extends XLBaseSwipeBackActivity implements OnRefreshListener, StatusView.ReloadListener {

    /**
     * Extra keys written by start and read back in initView; both sides must use these same
     * constants.
     */
    private static final String EXTRA_BOOK_ID = "PARAM_BOOK_ID";
    private static final String EXTRA_HAS_PERMISSION = "PARAM_HAS_PERMISSION";
    private static final String EXTRA_BOOK_NAME = "PARAM_BOOK_NAME";

    /**
     * Book-type tags stored on each entry so a tap can tell the current book's rows from the
     * other-books rows: THIS_BOOK goes straight to review, OTHER_BOOKS asks for a book first.
     */
    private static final int THIS_BOOK = 0;
    private static final int OTHER_BOOKS = 1;


    private XLRecyclerView recyclerView;
    private IntelligentReviewAdapter adapter;
    private RecyclerLoader stateHelper;

    private String bookId;
    private String bookName;
    /**
     * False when the extra is missing; while false, every tap shows the buy tip instead of opening
     * a review.
     */
    private boolean hasPermission;

    /**
     * Last statistics returned by the server; null until the first successful fetch, and while
     * null no music URLs are passed on.
     */
    private RE_ReviewStat.WrapperBean reviewStat;
    /**
     * Reused backing list for the adapter: buildItems clears and refills it on each successful
     * fetch.
     */
    private List<IntelligentReviewItemEntity> items = new ArrayList<>(9);

    public static void start(Activity activity, String bookId, String bookName, boolean hasPermission) {

        Intent intent = new Intent(activity, IntelligentReviewActivity.class);

        intent.putExtra(EXTRA_BOOK_ID, bookId);
        intent.putExtra(EXTRA_BOOK_NAME, bookName);
        intent.putExtra(EXTRA_HAS_PERMISSION, hasPermission);

        activity.startActivity(intent);

    }
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bc);
        StatusBarUtil.setTranslucent(this);
    }

    @Override
    protected void initView() {
        super.initView();

        // initData puts bookName into the list header, so it depends on these fields being set
        // first.
        bookId = getIntent().getStringExtra(EXTRA_BOOK_ID);
        bookName = getIntent().getStringExtra(EXTRA_BOOK_NAME);
        hasPermission = getIntent().getBooleanExtra(EXTRA_HAS_PERMISSION, false);
    }

    @Override
    protected void initData() {
        super.initData();

        recyclerView = (XLRecyclerView) findView(R.id.a91);
        recyclerView.setOnRefreshListener(this);
        recyclerView.setErrorReloadListener(this);

        adapter = new IntelligentReviewAdapter();
        // The loader ties the list, the adapter and this activity together; fetchReviewStat hands
        // it the request, then either the built items or the error message.
        stateHelper = new RecyclerLoader(recyclerView, adapter, this);

        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {

            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                IntelligentReviewItemEntity item = IntelligentReviewActivity.this.adapter.getItem(position);
                // Only rows with a positive count react to taps, so empty categories do nothing.
                if (item != null && item.getCount() > 0) {
                    openReview(view, item.getBookType(), item.getItemType());
                }
            }
        });
        View headerView = View.inflate(this, R.layout.c3, null);
        ((TextView) headerView.findViewById(R.id.a0b)).setText(bookName);
        adapter.addHeaderView(headerView);

        recyclerView.setAdapter(adapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on first display and on every return to this screen, so counts reflect reviews done
        // in the meantime.
        loadData();
    }

    private void loadData() {
        // The full loading view is shown only on this path; pull-to-refresh calls fetchReviewStat
        // directly and skips it.
        recyclerView.showLoading();
        fetchReviewStat();
    }

    private void fetchReviewStat() {
        stateHelper.load(ApiService.api.getReviewStat(bookId), new HttpCallBack<RE_ReviewStat>() {
            @Override
            public void onReqSuccess(RE_ReviewStat result) {
                // A response without a wrapper is handled as a failure, so showError receives a
                // null message.
                if (result.wrapper == null) {
                    onReqFailed(null, null);
                } else {
                    reviewStat = result.wrapper;
                    buildItems();
                    stateHelper.onDataLoaded(items);
                    // Posted only after the list is updated, carrying this screen's book id with
                    // the statistics.
                    EventBusUtils.post(new ReviewStatEntry(bookId, result.wrapper));
                }
            }

            @Override
            public void onReqFailed(String errorMessage, String errorNo) {
                stateHelper.showError(errorMessage);
            }
        });


    }

    /**
     * Seven entries: three for this book, one label row, three for other books. With
     * thisBook.memoryNum 5, dictationNum 0, writeNum 2 and otherBooks null, the counts read 5, 0,
     * 2, label, 0, 0, 0.
     */
    private void buildItems() {
        items.clear();
        addBookItems(reviewStat != null ? reviewStat.thisBook : null, THIS_BOOK);
        items.add(new IntelligentReviewItemEntity().setLabel(true));
        addBookItems(reviewStat != null ? reviewStat.otherBooks : null, OTHER_BOOKS);
    }

    private void addBookItems(@Nullable RE_ReviewStat.WrapperBean.ReviewBookBean book, int bookType) {
        // Rows go in the order memory (item type 1), dictation (3), writing (2); openReview passes
        // on the item type, not the position. A missing book gives a count of 0.
        items.add(new IntelligentReviewItemEntity().setBookType(bookType).setLabel(false).setItemType(1).setLabelStr("记忆").setIconRes(R.mipmap.d2).setCount(book == null ? 0 : book.memoryNum));
        items.add(new IntelligentReviewItemEntity().setBookType(bookType).setLabel(false).setItemType(3).setLabelStr("听写").setIconRes(R.mipmap.d1).setCount(book == null ? 0 : book.dictationNum));
        items.add(new IntelligentReviewItemEntity().setBookType(bookType).setLabel(false).setItemType(2).setLabelStr("默写").setIconRes(R.mipmap.d3).setCount(book == null ? 0 : book.writeNum));
    }

    private void openReview(View anchor, int bookType, final int itemType) {

        // Permission is checked first, so even the current book's rows show the buy tip when the
        // flag is false.
        if (!hasPermission) {
            WordDialogs.showBuyTip(this, anchor);
        } else if (bookType == THIS_BOOK) {
            //本册 直接进入复习页面
            startPrepareForSelf(itemType);
        } else {
            //其他册 弹选择教材页面
            final SubjectSelectDialog dialog = new SubjectSelectDialog(this, "请选择需要复习的教材", new SubjectSelectDialog.OnItemSelectListener() {
                @Override
                public void onItemSelected(Object item, int position) {
                    startPrepareForBook((RE_ReviewBooks.WrapperBean) item, itemType);
                }
            });
            // The dialog opens empty before the request is sent; the callbacks below either fill
            // it, replace it with a direct start, or close it.
            dialog.show();

            // The request carries this screen's book id and the chosen item type and is bound to
            // this activity.
            ApiService.api.getReviewBooks(bookId, itemType).request(this, new HttpCallBack<RE_ReviewBooks>() {

                @Override
                public void onReqSuccess(RE_ReviewBooks result) {
                    // If the user already closed the dialog, the response is dropped and nothing
                    // opens.
                    if (dialog.isShowing()) {
                        if (CollectionUtils2.isEmpty(result.wrapper)) {
                            //没有数据 算错误处理
                            onReqFailed(null,null);
                            return;
                        }
                        if (result.wrapper.size() == 1) {
                            //只有一本 直接打开复习页面
                            dialog.dismiss();
                            startPrepareForBook(result.wrapper.get(0),itemType);
                        } else if (result.wrapper.size() > 1) {
                            //多本 显示选择对话框
                            dialog.setItems(result.wrapper);
                        }
                    }

                }

                @Override
                public void onReqFailed(String errorMessage, String errorNo) {
                    // Same guard as on success: once the dialog is closed, a failure shows no
                    // toast either.
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                        ToastUtils.showErrorToast(errorMessage, "加载失败");
                    }
                }
            });

        }
    }

    /**
     * Uses the chosen book's id rather than this screen's bookId; both start paths pass request
     * code 0.
     */
    private void startPrepareForBook(@NonNull RE_ReviewBooks.WrapperBean book, int itemType) {
        SmartWordPrepareActivity.startForResult(this, itemType, book.bookId, collectMusicUrls(), 0);
    }

    private void startPrepareForSelf(int itemType) {
        SmartWordPrepareActivity.startForResult(this, itemType, bookId, collectMusicUrls(), 0);
    }

    /**
     * Always returns a new list, empty when statistics are not loaded or hold no URLs, so callers
     * never receive null.
     */
    private ArrayList<String> collectMusicUrls() {
        ArrayList<String> list = new ArrayList<>();
        if (reviewStat != null && !CollectionUtils2.isEmpty(reviewStat.musicUrls)) {
            list.addAll(reviewStat.musicUrls);
        }
        return list;
    }


    @Override
    public void onReloadFromError() {
        // Error reload goes through loadData so the loading view appears again.
        loadData();
    }

    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
        fetchReviewStat();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Only the R.id.z8 view is handled; its click leaves the screen through onBackPressed.
        if (id == R.id.z8) {
            onBackPressed();
        }
    }
}
