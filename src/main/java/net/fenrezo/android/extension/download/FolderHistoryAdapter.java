/*
 * Breadcrumb list of the folders between a root and the current path. The constructor asks
 * FileUtils.getParentPaths for that chain of File objects and sets it as the data only when it is
 * non-empty. Each row shows just the folder's name. LocalFolderHistoryLayout adds and removes
 * items as the user moves between folders.
 */
package net.fenrezo.android.extension.download;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.util.List;

import net.fenrezo.android.common.file.FileUtils;
import net.fenrezo.android.common.tools.CollectionUtils2;
import net.fenrezo.android.common.tools.ViewUtils;
import net.fenrezo.android.extension.R;
import net.fenrezo.android.extension.resource.SimpleAdapter;
import net.fenrezo.android.extension.resource.SimpleViewHolder;

public class FolderHistoryAdapter extends SimpleAdapter<File> {

    public FolderHistoryAdapter(String rootPath, String fullPath) {
        List<File> parentPaths = FileUtils.getParentPaths(rootPath, new File(fullPath));
        if (!CollectionUtils2.isEmpty(parentPaths)) {
            setData(parentPaths);
        }
    }

    @Override
    public int getLayoutId(int viewType) {
        return R.layout.item_folder_history;
    }

    @Override
    public Class<? extends SimpleViewHolder<? extends File>> getViewHolderClass(int viewType) {
        return FolderHistoryViewHolder.class;
    }

    public class FolderHistoryViewHolder extends SimpleViewHolder<File> {

        /**
         * Field initializers run right after the super constructor call, before the constructor
         * body below.
         */
        TextView nameView = findView(R.id.tv_item_folder_history);

        public FolderHistoryViewHolder(View itemView) {
            super(itemView);
            ViewUtils.setTransparentGrayBackground(itemView);
        }

        @Override
        protected void onBind(Context context, File data) {
            nameView.setText(data.getName());
        }
    }
}
