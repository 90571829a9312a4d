/*
 * Lists the entries of a directory that fileFilter accepts, sorted by name, as a selectable
 * adapter. Rows show a go-next arrow only when a cached count of their own accepted children is
 * above zero. Tapping a row marks it as selected. Tapping the arrow replaces the list with that
 * folder's contents and tells the listener. currentDir is set by every listChildren call and read
 * by goUp, which walks back toward rootPath.
 */
package net.fenrezo.android.extension.download;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import net.fenrezo.android.common.tools.CollectionUtils2;
import net.fenrezo.android.common.tools.DateUtil;
import net.fenrezo.android.common.tools.ViewUtils;
import net.fenrezo.android.core.file.FileHelper;
import net.fenrezo.android.core.file.StorageLocation;
import net.fenrezo.android.extension.R;
import net.fenrezo.android.extension.resource.SimpleAdapter;
import net.fenrezo.android.extension.resource.SimpleViewHolder;

public class FolderBrowser extends SimpleAdapter<File> {

    private FolderBrowserListener listener;

    /**
     * Shared by both directory scans in listChildren, so the listed entries and the child counts
     * use the same acceptance rule.
     */
    FolderFilter fileFilter = new FolderFilter();
    private File currentDir;

    public void setListener(FolderBrowserListener listener) {
        this.listener = listener;
    }

    private File selectedFile;

    /**
     * Child counts keyed by path. A path is scanned only the first time it is seen, and later
     * listings reuse the stored count.
     */
    private android.support.v4.util.ArrayMap<String, Integer> childCounts = new android.support.v4.util.ArrayMap<>();
    private String rootPath = FileHelper.getLocalStorePath(StorageLocation.Public);

    public File getSelectedFile() {
        return selectedFile;
    }

    /**
     * Starts by listing the siblings of the selected path, so the selected entry can appear with
     * its check icon.
     */
    public FolderBrowser(String selectedPath) {
        selectedFile = new File(selectedPath);
        File parentFile = selectedFile.getParentFile();
        addAll(listChildren(parentFile));
    }

    /**
     * listChildren overwrites currentDir before it knows whether anything was found, so the
     * previous directory is saved first and put back when the listing is empty. Without that, goUp
     * would work from a folder that was never shown. The adapter contents change only on success.
     */
    public boolean enterFolder(File dir) {
        boolean result;
        File previousDir = currentDir;
        List<File> files = listChildren(dir);
        if (CollectionUtils2.isEmpty(files)) {
            currentDir = previousDir;
            result = false;
        } else {
            clear();
            addAll(files);
            result = true;
        }

        return result;
    }

    public void setRootPath(String rootPath) {
        this.rootPath = rootPath;
    }

    /**
     * Sorts with case-sensitive String.compareTo, so "Zeta" sorts before "alpha". A null file
     * compares as equal to anything.
     */
    private Comparator<File> nameComparator = new Comparator<File>() {
        @Override
        public int compare(File o1, File o2) {
            return compareByName(o1, o2);
        }

        public int compareByName(File file1, File file2) {
            return file1 == null || file2 == null ? 0 : file1.getName().compareTo(file2.getName());
        }
    };

    /**
     * Returns null rather than an empty list when the directory yields no accepted entries. For
     * each entry it counts that entry's accepted children once, so bind can decide on the arrow
     * without touching the disk.
     */
    public List<File> listChildren(File dir) {
        List<File> childFiles = null;
        currentDir = dir;
        File[] files = dir.listFiles(fileFilter);
        if (!CollectionUtils2.isEmpty(files)) {
            for (File file : files) {
                String path = file.getPath();
                if (!childCounts.containsKey(path)) {
                    File[] childDirs = file.listFiles(fileFilter);
                    int childCount = CollectionUtils2.isEmpty(childDirs) ? 0 : childDirs.length;
                    childCounts.put(path, childCount);
                }
            }
            // Arrays.asList wraps the array in a fixed-size list. Sorting it in place works, but
            // adding or removing would throw.
            childFiles = Arrays.asList(files);
            Collections.sort(childFiles, nameComparator);
        }
        return childFiles;
    }

    /**
     * Refuses to go up when there is no parent, the parent is not a directory, or the current path
     * string equals rootPath. For example, with rootPath "/a/b", goUp from "/a/b/c" lists "/a/b",
     * and the next call stops there.
     */
    public boolean goUp() {
        if (currentDir == null || currentDir.getParentFile() == null || !currentDir.getParentFile().isDirectory())
            return false;
        if (TextUtils.equals(currentDir.getPath(), rootPath))
            return false;
        return enterFolder(currentDir.getParentFile());
    }

    @Override
    public int getLayoutId(int viewType) {
        return R.layout.item_local_folder_browser;
    }

    @Override
    public Class<? extends SimpleViewHolder<? extends File>> getViewHolderClass(int viewType) {
        return FolderViewHolder.class;
    }

    public class FolderViewHolder extends SimpleViewHolder<File> implements View.OnClickListener {
        private TextView titleView;
        private View goNextView;
        private TextView descriptionView;
        private ImageView selectIconView;

        public FolderViewHolder(View itemView) {
            super(itemView);
            titleView = (TextView) findView(R.id.tv_folderBrowser_title);
            descriptionView = (TextView) findView(R.id.tv_folderBrowser_description);
            goNextView = findView(R.id.iv_folderBrowser_goNext);
            selectIconView = (ImageView) findView(R.id.iv_folderBrowser_selectIcon);
            View container = findView(R.id.rl_folderBrowser_container);
            ViewUtils.setBackgroundsCompat(R.drawable.transparent_gray_selector, new View[]{goNextView});
            container.setOnClickListener(this);
            goNextView.setOnClickListener(this);
        }

        @Override
        protected void bind(Context context, File entry) {
            titleView.setText(entry.getName());
            descriptionView.setText(DateUtil.formatDateTime(entry.lastModified()));
            if (childCounts.containsKey(entry.getPath())) {
                int count = childCounts.get(entry.getPath());
                goNextView.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
            } else {
                goNextView.setVisibility(View.GONE);
            }
            // Only the entry whose path matches the selection shows the check icon.
            if (selectedFile != null && TextUtils.equals(entry.getPath(), selectedFile.getPath())) {
                selectIconView.setVisibility(View.VISIBLE);
            } else {
                selectIconView.setVisibility(View.GONE);
            }
        }

        @Override
        public void onClick(View view) {
            if (view.getId() == R.id.rl_folderBrowser_container) {
                // notifyDataSetChanged rebinds every row, so the icon also disappears from the
                // previously selected row.
                selectedFile = getData();
                notifyDataSetChanged();
            } else if (view.getId() == R.id.iv_folderBrowser_goNext) {
                // The listener is told only when the folder actually had entries to show.
                if (enterFolder(getData())) {
                    if (listener != null) {
                        listener.onFolderEntered(getData().getPath());
                    }
                }
            }
        }
    }

}
