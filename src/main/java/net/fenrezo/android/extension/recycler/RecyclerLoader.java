/*
 * Drives a paged list for an XLRecyclerView and a BaseRecyclerAdapter. load runs an XLCall with a
 * wrapped callback that advances pageIndex on success and, on the first page with a cache key,
 * saves the raw result. Callers report results through onDataLoaded and handleError. The firstPage
 * flag decides between replacing and appending items, and between a full error view and a short
 * message. loadFromCache can fill an empty adapter from a cached object read on a background
 * thread, and setFirstPage(true) restarts paging at page 1.
 */
package net.fenrezo.android.extension.recycler;

import android.app.Activity;
import android.arch.lifecycle.LifecycleOwner;
import android.text.TextUtils;

import java.util.List;

import net.fenrezo.android.common.tools.CollectionUtils2;
import net.fenrezo.android.common.tools.ToastUtils;
import net.fenrezo.android.common.tools.ViewUtils;
import net.fenrezo.android.core.cache2.CacheUtils;
import net.fenrezo.android.core.concurrent.XLExecutor;
import net.fenrezo.android.core.file.StorageLocation;
import net.fenrezo.android.core.http.XLCall;
import net.fenrezo.android.core.http.callback.HttpCallBack;
import net.fenrezo.android.core.ui.AppUtils;

public class RecyclerLoader {
    private static final String LOAD_FAILED_MESSAGE = "数据加载失败，请重试";

    /**
     * The default reset only resets the load-more offset. setResetListener replaces it, and it
     * runs on every first-page result, first-page error and first-page finishRefresh.
     */
    private ResetListener resetListener = new ResetListener() {
        @Override
        public void onReset() {
            if (recyclerView != null) {
                recyclerView.resetLoadMoreOffset();
            }
        }
    };
    private XLRecyclerView recyclerView;
    /**
     * Selects the first-page or next-page path in onDataLoaded, showError and finishRefresh.
     */
    private boolean firstPage;
    /**
     * Page number for the next request. It starts at 1, setFirstPage(true) returns it to 1, and
     * each successful response sets it to the captured index plus one.
     */
    private int pageIndex = 1;
    private LifecycleOwner lifecycleOwner;
    private String cacheKey;
    private BaseRecyclerAdapter adapter;
    /**
     * Last executed call, kept so isRequesting and load can cancel or skip it.
     */
    private XLCall request;

    @Deprecated
    public RecyclerLoader(XLRecyclerView recyclerView, BaseRecyclerAdapter adapter) {
        this.recyclerView = recyclerView;
        this.adapter = adapter;
        Activity activity = ViewUtils.getActivity(recyclerView);
        // lifecycleOwner is set only when the hosting activity is a LifecycleOwner; otherwise it stays null
        // and is passed as-is to execute.
        if (activity instanceof LifecycleOwner) {
            this.lifecycleOwner = (LifecycleOwner) activity;
        }
        setFirstPage(true);
    }

    public RecyclerLoader(XLRecyclerView recyclerView, BaseRecyclerAdapter adapter, LifecycleOwner owner) {
        this.recyclerView = recyclerView;
        this.adapter = adapter;
        this.lifecycleOwner = owner;
        setFirstPage(true);
    }

    public void setCacheKey(String cacheKey) {
        this.cacheKey = cacheKey;
    }

    public boolean hasCacheKey() {
        return !TextUtils.isEmpty(cacheKey);
    }

    public <E> void loadFromCache(final CacheParser<E> parser) {
        // Returns early when there is no cache key or the adapter already holds items, so cached
        // data never replaces loaded data.
        if (!hasCacheKey() || adapter.getDataSize() > 0) {
            return;
        }

        try {
            XLExecutor.DEFAULT.execute(new Runnable() {
                @SuppressWarnings("unchecked")
                @Override
                public void run() {
                    // The class used to read the cache and to type-check the result comes from
                    // AppUtils.resolveTypeArgument applied to the parser's class.
                    final Class<E> clazz = (Class<E>) AppUtils.resolveTypeArgument(parser.getClass()).getRawType();
                    final Object object = CacheUtils.getObject(StorageLocation.Cache, cacheKey, clazz);
                    // A missing entry, or an entry of another type, ends the task without touching
                    // the UI.
                    if (object == null || !clazz.isInstance(object)) {
                        return;
                    }
                    XLExecutor.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Checked again on the UI thread because a network result may have
                            // filled the adapter while the cache was being read.
                            if (adapter.getDataSize() > 0) {
                                return;
                            }
                            List list = parser.parse((E) object);
                            if (CollectionUtils2.isEmpty(list)) {
                                return;
                            }
                            // Goes through onDataLoaded, so the current firstPage flag decides
                            // whether the cached list replaces or appends.
                            onDataLoaded(list);
                        }
                    });

                }
            });
        } catch (Throwable t) {
            // Catches only errors thrown while submitting the task; errors inside run() occur on
            // the executor thread.
            t.printStackTrace();
        }

    }

    public void setLifecycleOwner(LifecycleOwner owner) {
        lifecycleOwner = owner;
    }

    public void setFirstPage(boolean firstPage) {
        // Passing false leaves pageIndex unchanged, so the next request continues from the last
        // advanced page.
        if (firstPage) {
            pageIndex = 1;
        }
        this.firstPage = firstPage;
    }

    public boolean getFirstPage() {
        return firstPage;
    }

    public void setResetListener(ResetListener resetListener) {
        this.resetListener = resetListener;
    }

    public int getPageIndex() {
        return pageIndex;
    }

    public void setPageIndex(int pageIndex) {
        this.pageIndex = pageIndex;
    }

    public <T> void onDataLoaded(List<T> data) {
        if (firstPage) {
            showFirstPageData(data);
        } else {
            showMoreData(data);
        }
    }

    public void showError(String message) {
        if (firstPage) {
            showFirstPageError(message);
        } else {
            showMoreError(message);
        }
    }

    public void finishRefresh() {
        if (firstPage) {
            resetListener.onReset();
        } else {
            recyclerView.resetFooterOffset();
        }
    }

    public <T> void showFirstPageData(List<T> data) {
        handleData(data, true);
    }

    public <T> void showMoreData(List<T> data) {
        handleMoreData(data, true);
    }

    public void load(XLCall request, HttpCallBack callBack) {
        load(request, callBack, true);
    }

    /**
     * If a request is still running, it is cancelled and replaced when cancelOnRequesting is
     * true; otherwise the new request is dropped.
     */
    public void load(XLCall request, HttpCallBack callBack, boolean cancelOnRequesting) {
        final boolean requesting = isRequesting();
        if (requesting) {
            if (cancelOnRequesting) {
                this.request.cancel();
            } else {
                return;
            }
        }
        // The loading view appears only when the list is empty and no pull-to-refresh is running,
        // so refreshing over existing items keeps them visible.
        if (!recyclerView.isRefreshing()
                && adapter.getDataSize() <= 0) {
            recyclerView.showLoading();
        }

        // The returned call is stored so the next load can tell whether it has finished.
        this.request = request.execute(lifecycleOwner, wrapCallback(callBack));
    }

    public HttpCallBack wrapCallback(final HttpCallBack callBack) {
        // pageIndex is captured when the callback is created. A success sets pageIndex to this
        // value plus one even if it changed in the meantime; for example, a request made at page 3
        // leaves pageIndex at 4.
        final int index = pageIndex;
        return
                new HttpCallBack() {
                    @Override
                    public void onReqSuccess(Object result) {
                        // The caller's callback runs first, so inside it getPageIndex still
                        // returns the requested page, and any setPageIndex call made there is
                        // overwritten on the next line.
                        callBack.onReqSuccess(result);
                        pageIndex = index + 1;

                        // firstPage is read when the response arrives, not when the request was
                        // sent, and only first-page results are cached, as the raw result object.
                        if (hasCacheKey() && RecyclerLoader.this.firstPage) {
                            CacheUtils.saveObjectAsync(StorageLocation.Cache, cacheKey, result);
                        }
                    }

                    @Override
                    public void onReqFailed(String errorMessage, String errorCode) {
                        callBack.onReqFailed(errorMessage, errorCode);
                    }
                };
    }

    private boolean isRequesting() {
        // False before the first load and whenever the last call has finished.
        return request != null && !request.isFinished();
    }

    /**
     * Clears the items and resets both offsets before checking the data. With checkEmpty true,
     * empty data shows the empty view. With checkEmpty false, empty data leaves the list cleared
     * with the content view shown. Load-more is re-enabled only when items arrive.
     */
    public <T> void handleData(List<T> data, boolean checkEmpty) {
        adapter.clearItems();
        recyclerView.showContent();
        resetListener.onReset();
        recyclerView.resetFooterOffset();

        if (checkEmpty && CollectionUtils2.isEmpty(data)) {
            showEmpty();
        } else if (!CollectionUtils2.isEmpty(data)) {
            adapter.replaceItems(data);
            recyclerView.setLoadMoreEnabled(true);
        }
    }

    protected void showEmpty() {
        recyclerView.showEmpty();
    }

    /**
     * An empty page with checkEmpty disables load-more. Non-empty data is passed to appendItems.
     */
    public <T> void handleMoreData(List<T> data, boolean checkEmpty) {
        recyclerView.resetFooterOffset();
        if (checkEmpty && CollectionUtils2.isEmpty(data)) {
            recyclerView.disableLoadMore();
        } else if (!CollectionUtils2.isEmpty(data)) {
            adapter.appendItems(data);
        }
    }

    public void handleError(String errorMessage, String errorCode) {
        finishRefresh();
        // Silent error codes are swallowed only while items are on screen; with an empty list they
        // still reach showError.
        if (CollectionUtils2.isSilentErrorCode(errorCode) && adapter.getDataSize() > 0) {
            //数据继续显示，直接finish
            return;
        }
        //其他情况归为“请求失败” 显示error页面，或者弹一个toast
        showError(errorMessage);
    }


    public void showFirstPageError(String errorMessage) {
        // An empty message falls back to the default failure text, and the list is cleared so the
        // error view replaces any stale items.
        if (TextUtils.isEmpty(errorMessage)) {
            errorMessage = LOAD_FAILED_MESSAGE;
        }
        resetListener.onReset();
        adapter.clearItems();
        recyclerView.showError(errorMessage);
    }

    public void showMoreError(String errorMessage) {
        recyclerView.resetFooterOffset();
        // When items are on screen, a load-more failure keeps the list and shows a message through
        // ToastUtils, with the default text as fallback. With no items, it shows the error view
        // instead.
        if (adapter.getDataSize() > 0) {
            ToastUtils.createSnackbarOrDefault(errorMessage, LOAD_FAILED_MESSAGE);
        } else {
            recyclerView.showError(errorMessage);
        }
    }

    /**
     * Turns the cached object into the list passed to onDataLoaded; an empty result leaves the
     * adapter untouched.
     */
    public interface CacheParser<T> {
        List parse(T result);
    }

    public interface ResetListener {
        void onReset();
    }

}
