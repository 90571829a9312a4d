/*
 * Recycler-list dialog for picking a subject, textbook, or unit from ISelectSubjectModel items
 * shown by SelectSubjectAdapter. setItems copies the given items into the dialog's own list and
 * hands that list to the adapter. A tap dismisses the dialog, if dismissOnSelect is set, and then
 * passes the tapped item and its position to the OnItemSelectListener. When the title equals the
 * unit prompt text, items with status 4 ignore taps. There is no paging: each load request ends
 * load-more and refresh at once.
 */
package net.fenrezo.xuelec2.words.view;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;

import java.util.ArrayList;
import java.util.List;

import net.fenrezo.android.common.tools.CollectionUtils2;
import net.fenrezo.android.extension.dialog.BaseRecyclerDialog;
import net.fenrezo.android.extension.recycler.BaseRecyclerAdapter;
import net.fenrezo.xuelec2.R;
import net.fenrezo.xuelec2.words.adapter.SelectSubjectAdapter;
import net.fenrezo.xuelec2.words.model.ISelectSubjectModel;

/**
 * 科目选择器弹出框
 */
public class SubjectSelectDialog extends BaseRecyclerDialog {
    /**
     * The dialog's own copy of the items, so later changes to the caller's list do not reach the
     * adapter.
     */
    private List<ISelectSubjectModel> items = new ArrayList<>();
    public static final String TEXTBOOK_PROMPT = "请选择教材";
    public static final String UNIT_PROMPT = "请选择练习单元";
    public static final String REVIEW_PROMPT = "请选择需要复习的教材";
    /**
     * Defaults to true, so a tap closes the dialog unless setDismissOnSelect(false) is called.
     */
    private boolean dismissOnSelect = true;

    private OnItemSelectListener itemSelectListener;

    public SubjectSelectDialog(@NonNull Context context, String title, OnItemSelectListener itemSelectListener) {
        super(context, title);
        this.itemSelectListener = itemSelectListener;
    }

    public SubjectSelectDialog(@NonNull Context context, String title) {
        this(context, title, null);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Load-more is left enabled, but its listener is cleared, and onLoadData ends loading
        // immediately.
        setLoadMoreEnabled(true);
        recyclerView.setOnLoadMoreListener((OnLoadMoreListener) null);
        // 关闭下拉加载
        setRefreshEnabled(false);
        this.setCancelable(true);

        // Customizes the base empty view only if it exists and contains the expected icon and text
        // views.
        View emptyView = recyclerView.getEmptyView();
        if (emptyView != null) {
            ImageView emptyIconView = emptyView.findViewById(R.id.uw);
            if (emptyIconView != null) {
                emptyIconView.setImageResource(R.mipmap.gr);
            }

            TextView emptyTextView = emptyView.findViewById(R.id.us);
            if (emptyTextView != null) {
                emptyTextView.setText("暂无可练习单元");
                emptyTextView.setTextColor(0xFF757575);
            }
        }

        rootView.setBackgroundColor(Color.parseColor("#ffffff"));
    }


    @Override
    protected BaseRecyclerAdapter createAdapter() {
        // The adapter receives the dialog title when it is created.
        SelectSubjectAdapter adapter = new SelectSubjectAdapter(title);
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View v, int position) {
                ISelectSubjectModel model = (ISelectSubjectModel) adapter.getItem(position);
                // The lock check applies only when the title is exactly the unit prompt text; taps
                // on null items are ignored in every dialog.
                if (model == null || ("请选择练习单元".equals(title) && isItemLocked(model))) {
                    return;
                }

                // The dialog is dismissed before the listener runs, so the listener cannot rely on
                // it still being showing.
                if (dismissOnSelect) {
                    SubjectSelectDialog.this.dismiss();
                }

                if (itemSelectListener != null) {
                    itemSelectListener.onItemSelected(adapter.getItem(position), position);
                }
            }
        });
        return adapter;
    }

    public SubjectSelectDialog setDismissOnSelect(boolean dismissOnSelect) {
        this.dismissOnSelect = dismissOnSelect;
        return this;
    }

    public SubjectSelectDialog setItemSelectListener(OnItemSelectListener itemSelectListener) {
        this.itemSelectListener = itemSelectListener;
        return this;
    }

    private boolean isItemLocked(@NonNull ISelectSubjectModel subjectModel) {
        // An item counts as locked only when getStatus returns 4.
        return subjectModel.getStatus() == 4;
    }

    public SubjectSelectDialog setItems(List<? extends ISelectSubjectModel> items) {
        this.items.clear();
        // A null or empty argument leaves the list empty, so the adapter shows its empty view.
        // this.adapter is used without a null check, so it must already be created.
        if (!CollectionUtils2.isEmpty(items)) {
            this.items.addAll(items);
        }
        this.adapter.replaceItems(this.items);
        return this;
    }

    /**
     * 列表为空时的提示语，null 时不显示
     */
    public SubjectSelectDialog setPrompt(String prompt) {
        // Checks for a missing recycler view or empty view, so it can be called before the dialog
        // has built its views, in which case nothing changes.
        View emptyView = recyclerView == null ? null : recyclerView.getEmptyView();
        TextView emptyTextView = emptyView == null ? null : (TextView) emptyView.findViewById(R.id.us);
        if (emptyTextView != null) {
            emptyTextView.setText(prompt);
        }
        return this;
    }

    @Override
    protected void onLoadData(boolean isNearBy) {
        // Ends loading right away because setItems supplies every item up front.
        adapter.loadMoreEnd();
        recyclerView.finishRefresh();
    }

    public interface OnItemSelectListener {
        void onItemSelected(Object data, int position);
    }
}
