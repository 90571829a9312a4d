/*
 * Base dialog whose onCreate builds a vertical layout with a title text above an XLRecyclerView.
 * It wires in the subclass's adapter and routes pull-to-refresh to onLoadData(true) and load-more
 * to onLoadData(false). The two enable switches work before or after the dialog is created: each
 * value is stored and applied once the view exists.
 */
package net.fenrezo.android.extension.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.fenrezo.android.extension.recycler.BaseRecyclerAdapter;
import net.fenrezo.android.extension.recycler.XLRecyclerView;

/**
 * 带标题的列表弹框：子类提供适配器，并在 onLoadData 里加载数据（true 为刷新，false 为加载更多）
 */
public abstract class BaseRecyclerDialog extends Dialog {

    protected final String title;
    protected LinearLayout rootView;
    protected XLRecyclerView recyclerView;
    protected BaseRecyclerAdapter adapter;
    /**
     * Null means the caller never set the value, so onCreate leaves the view's own default in
     * place.
     */
    private Boolean pendingLoadMoreEnabled;
    private Boolean pendingRefreshEnabled;

    public BaseRecyclerDialog(@NonNull Context context, String title) {
        super(context);
        this.title = title;
        // This call runs inside the base constructor, so createAdapter cannot rely on subclass
        // fields, which are still unset at this point.
        this.adapter = createAdapter();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        rootView = new LinearLayout(getContext());
        rootView.setOrientation(LinearLayout.VERTICAL);
        TextView titleView = new TextView(getContext());
        titleView.setText(title);
        rootView.addView(titleView);
        recyclerView = new XLRecyclerView(getContext());
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);
        recyclerView.setOnRefreshListener(layout -> onLoadData(true));
        recyclerView.setOnLoadMoreListener(layout -> onLoadData(false));
        // Values set before onCreate were only stored; they are applied now that the view exists.
        if (pendingLoadMoreEnabled != null) {
            recyclerView.updateLoadMoreState(pendingLoadMoreEnabled);
        }
        if (pendingRefreshEnabled != null) {
            recyclerView.setEnableRefresh(pendingRefreshEnabled);
        }
        rootView.addView(recyclerView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        setContentView(rootView);
    }

    public void setLoadMoreEnabled(boolean enabled) {
        // The value is stored even when the view already exists, so a view built later still
        // receives it.
        pendingLoadMoreEnabled = enabled;
        if (recyclerView != null) {
            recyclerView.updateLoadMoreState(enabled);
        }
    }

    public void setRefreshEnabled(boolean enabled) {
        pendingRefreshEnabled = enabled;
        if (recyclerView != null) {
            recyclerView.setEnableRefresh(enabled);
        }
    }

    protected abstract BaseRecyclerAdapter createAdapter();

    protected abstract void onLoadData(boolean isRefresh);
}
