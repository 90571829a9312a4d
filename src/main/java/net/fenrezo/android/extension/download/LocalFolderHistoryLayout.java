/*
 * Horizontal breadcrumb bar made of a root label followed by a RecyclerView of folders from
 * FolderHistoryAdapter. setup must run before goBack, addHistory or a root click, because it
 * creates the adapter they use. Clicking a breadcrumb removes every item after it and asks the
 * listener to navigate there. Clicking the root label clears the list and navigates to rootPath.
 * goBack and addHistory keep the list in step with the folder browser.
 */
package net.fenrezo.android.extension.download;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import java.io.File;

import net.fenrezo.android.common.tools.ViewUtils;
import net.fenrezo.android.extension.R;
import net.fenrezo.android.extension.resource.RecyclerAdapter;

public class LocalFolderHistoryLayout extends LinearLayout implements View.OnClickListener {

    private RecyclerView recyclerView;

    private FolderHistoryAdapter adapter;

    private FolderBrowserListener browserListener;

    private String rootPath;

    public LocalFolderHistoryLayout(Context context) {
        this(context, null, 0);
    }

    public LocalFolderHistoryLayout(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LocalFolderHistoryLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);

        // With attachToRoot true, the inflated children are added to this layout and v is this
        // layout itself, so the lookups below search its children.
        View v = LayoutInflater.from(context).inflate(R.layout.local_folder_history_layout, this, true);

        recyclerView = v.findViewById(R.id.rv_folderHistory_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        View rootLabel = v.findViewById(R.id.tv_folderHistory_root);
        rootLabel.setOnClickListener(this);
        ViewUtils.setTransparentGrayBackground(rootLabel);
    }

    public void setBrowserListener(FolderBrowserListener browserListener) {
        this.browserListener = browserListener;
    }

    public void setup(String rootPath, String currentPath) {
        this.rootPath = rootPath;
        this.adapter = new FolderHistoryAdapter(rootPath, currentPath);
        adapter.setOnItemClickListener(new RecyclerAdapter.OnItemClickListener<File>() {

            @Override
            public void onItemClick(RecyclerAdapter<File> adapter, View view, File data, int index) {
                // Example: with 5 items and item 2 clicked, len is 4 and range is 2, so items 4
                // and then 3 are removed, leaving the clicked item last. Removing from the end
                // keeps the lower indexes valid during the loop. Clicking the last item removes
                // nothing and navigates nowhere.
                int len = adapter.getData().size() - 1;
                int range = len - index;
                if (range > 0) {
                    for (int i = 0; i < range; i++) {
                        adapter.removeItem(len - i);
                    }

                    if (browserListener != null) {
                        browserListener.onNavigateTo(data.getPath());
                    }
                }

            }
        });
        recyclerView.setAdapter(adapter);
    }


    public void goBack() {
        // An empty breadcrumb is left unchanged.
        if (adapter.getItemCount() > 0) {
            adapter.removeItem(adapter.getItemCount() - 1);
        }
    }

    public void addHistory(String path) {
        adapter.addItem(new File(path));
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_folderHistory_root) {
            // Clears all breadcrumb items, since the root label itself stands for rootPath.
            adapter.clear();
            if (browserListener != null) {
                browserListener.onNavigateTo(rootPath);
            }
        }
    }
}
