/*
 * Folder picker that returns a path to the activity that started it. The start path comes from
 * EXTRA_PATH, or falls back to public storage. A FolderBrowser adapter lists folders and a
 * LocalFolderHistoryLayout shows the breadcrumb. This activity listens to both: entering a folder
 * in the list appends a breadcrumb, and tapping a breadcrumb makes the list enter that folder. One
 * click id finishes with RESULT_CANCELED; the other returns the adapter's selected path under
 * EXTRA_PATH with RESULT_OK.
 */
package net.fenrezo.android.extension.download;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import java.io.File;

import net.fenrezo.android.common.base.XLBaseActivity;
import net.fenrezo.android.core.file.FileHelper;
import net.fenrezo.android.core.file.StorageLocation;
import net.fenrezo.android.extension.R;

public class LocalFolderBrowserActivity extends XLBaseActivity implements FolderBrowserListener {

    public static final String EXTRA_PATH = "PARAM_PATH";
    private String currentPath;
    private FolderBrowser browserAdapter;
    private LocalFolderHistoryLayout historyLayout;

    public static void start(Activity activity, int requestCode) {
        startWithPath(activity, FileHelper.getStoragePath(StorageLocation.Public), requestCode);
    }

    public static void startWithPath(Activity activity, String path, int requestCode) {
        Intent intent = new Intent(activity, LocalFolderBrowserActivity.class);
        intent.putExtra(EXTRA_PATH, path);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_local_folder_browser);
        setStatusBarColor(Color.parseColor("#757575"));
    }

    @Override
    protected void initView() {
        currentPath = getIntent().getStringExtra(EXTRA_PATH);
        if (TextUtils.isEmpty(currentPath)) {
            currentPath = FileHelper.getStoragePath(StorageLocation.Public);
        }
    }

    @Override
    protected void initData() {
        RecyclerView listView = findView(R.id.rv_folderBrowser_list);
        listView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        browserAdapter = new FolderBrowser(currentPath);
        browserAdapter.setListener(this);
        listView.setAdapter(browserAdapter);

        historyLayout = findView(R.id.ll_folderBrowser_history);
        // The breadcrumb is rooted at public storage while the list starts at currentPath, so it
        // begins with the folders between the two.
        historyLayout.setup(FileHelper.getStoragePath(StorageLocation.Public), currentPath);
        historyLayout.setBrowserListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.z8) {
            setResult(RESULT_CANCELED);
            finish();
        } else if (v.getId() == R.id.za) {
            Intent intent = new Intent();
            intent.putExtra(EXTRA_PATH, browserAdapter.getSelectedFile().getPath());
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // Back moves the list up one folder and drops the last breadcrumb to match while goUp
        // reports true. Otherwise it finishes without a result, which the caller receives as
        // RESULT_CANCELED.
        if (browserAdapter.goUp()) {
            historyLayout.goBack();
        } else {
            finish();
        }
    }

    @Override
    public void onFolderEntered(String folderPath) {
        historyLayout.addHistory(folderPath);
    }

    @Override
    public void onNavigateTo(String path) {
        // A breadcrumb click has already trimmed the breadcrumb before this call; only the list is
        // moved here.
        browserAdapter.enterFolder(new File(path));
    }
}
