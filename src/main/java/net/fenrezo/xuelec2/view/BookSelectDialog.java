/*
 * Shows a dialog that lists books with a single-choice marker and passes the chosen book to a
 * callback when the confirm view is tapped. Each BookItem holds its own selected flag. A row tap
 * changes the flags, convert draws the checked or unchecked icon from them, and confirm scans
 * them. setData loads the list through RecyclerLoader and stores the listener; until then the
 * listener is null and confirm reports nothing.
 */
package net.fenrezo.xuelec2.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;

import java.util.List;

import net.fenrezo.android.common.tools.NoTitleDialog;
import net.fenrezo.android.common.tools.ViewUtils;
import net.fenrezo.android.extension.recycler.BaseRecyclerAdapter;
import net.fenrezo.android.extension.recycler.RecyclerImageHolder;
import net.fenrezo.android.extension.recycler.RecyclerLoader;
import net.fenrezo.android.extension.recycler.XLRecyclerView;
import net.fenrezo.xuelec2.R;
import net.fenrezo.xuelec2.sys.model.RE_BookInfo;

public class BookSelectDialog extends NoTitleDialog {
    private TextView titleView;
    private RecyclerLoader listHelper;
    private BaseRecyclerAdapter adapter;

    private OnBookSelectedListener selectListener;

    public BookSelectDialog(@NonNull Context context) {
        super(context);
        setContentView(R.layout.bm);
        initViews();
    }

    private void initViews() {
        XLRecyclerView recyclerView = (XLRecyclerView) findViewById(R.id.ur);
        titleView = (TextView) findViewById(R.id.a10);
        TextView confirmView = (TextView) findViewById(R.id.a12);
        ViewUtils.setTransparentGrayBackground(confirmView);

        confirmView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts at 0, so when no item is marked the first item in the list is the one
                // reported.
                int checkedPosition = 0;
                for (int i = 0; i < adapter.getDataSize(); i++) {
                    if (((BookItem)adapter.getItem(i)).selected) {
                        checkedPosition = i;
                        break;
                    }
                }

                if (selectListener != null) {
                    selectListener.onBookSelected(((BookItem)adapter.getItem(checkedPosition)));
                }
            }
        });

        // Rows use layout c8. The icon is read from the selected flag on every bind, which is why
        // the click handler must call notifyDataSetChanged after changing flags.
        adapter = new BaseRecyclerAdapter<BookItem, RecyclerImageHolder>(R.layout.c8) {

            @Override
            protected void convert(RecyclerImageHolder holder, BookItem item) {
                holder.setText(R.id.a11, item.bookInfo.bookName);
                if (item.selected) {
                    holder.setImageResource(R.id.lb, R.mipmap.b2);
                } else {
                    holder.setImageResource(R.id.lb, R.mipmap.b_);
                }
            }

        };
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {

            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Tapping the row that is already selected does nothing. Otherwise every flag is
                // cleared before the tapped one is set, so at most one item ends up selected.
                if (!((BookItem) BookSelectDialog.this.adapter.getItem(position)).selected) {
                    // uncheck previous selected item
                    for (int i = 0; i < BookSelectDialog.this.adapter.getDataSize(); i++) {
                        ((BookItem)BookSelectDialog.this.adapter.getData().get(i)).selected = false;
                    }

                    ((BookItem) BookSelectDialog.this.adapter.getItem(position)).selected = true;
                    BookSelectDialog.this.adapter.notifyDataSetChanged();
                }
            }
        });

        recyclerView.setAdapter(adapter);
        // RecyclerLoader wraps the same adapter, and setData loads lists through it rather than
        // through the adapter directly.
        listHelper = new RecyclerLoader(recyclerView, adapter);
    }

    /**
     * The items' selected flags are shown as given, so a caller can preselect a book by setting
     * its flag before passing the list.
     */
    public void setData(List<BookItem> list, OnBookSelectedListener selectedListener) {
        listHelper.onDataLoaded(list);
        selectListener = selectedListener;
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    public static class BookItem {
        public RE_BookInfo.WrapperBean bookInfo;
        public boolean selected;
    }

    public interface OnBookSelectedListener {
        void onBookSelected(BookItem bookItem);
    }

}
