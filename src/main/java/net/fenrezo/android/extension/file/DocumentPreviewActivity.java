/*
 * Opens a document preview screen once storage permission is granted, passing the file's remote
 * URL, local path, size and name as intent extras. initView reads those extras back into fields,
 * and initData then hands them to the DocumentPreviewLayout, so initData depends on initView
 * having run first. The title-bar action opens the file in another app via a download prompt.
 */
package net.fenrezo.android.extension.file;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import net.fenrezo.android.common.base.XLBaseActivity;
import net.fenrezo.android.common.permission.PermissionRequester;
import net.fenrezo.android.common.tools.StatusBarUtil;
import net.fenrezo.android.extension.R;

public class DocumentPreviewActivity extends XLBaseActivity implements DownloadUtil.ResultCallback {

    /**
     * These keys are shared by start, which writes the extras, and initView, which reads them
     * back.
     */
    public static final String EXTRA_REMOTE_URL = "PARAM_REMOTE_URL";
    public static final String EXTRA_LOCAL_PATH = "PARAM_LOCAL_PATH";
    public static final String EXTRA_FILE_SIZE = "PARAM_FILE_SIZE";
    public static final String EXTRA_FILE_NAME = "PARAM_FILE_NAME";
    private String remoteUrl;
    private String localPath;
    private long fileSize;
    private String fileName;
    private DocumentPreviewLayout previewLayout;

    /**
     * When permission is refused, the callback does nothing and no screen opens.
     */
    public static void start(final Activity activity, final String remoteUrl, final String localPath, final long fileSize, final String fileName) {
        PermissionRequester.requestStorage(activity.getCurrentFocus(), new PermissionRequester.PermissionCallback() {
            @Override
            public void onResult(boolean result) {
                if (result) {
                    Intent intent = new Intent(activity, DocumentPreviewActivity.class);
                    intent.putExtra(EXTRA_REMOTE_URL, remoteUrl);
                    intent.putExtra(EXTRA_LOCAL_PATH, localPath);
                    intent.putExtra(EXTRA_FILE_SIZE, fileSize);
                    intent.putExtra(EXTRA_FILE_NAME, fileName);
                    activity.startActivity(intent);
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_document_preview);
        StatusBarUtil.setTranslucent(this);
    }

    @Override
    protected void initView() {
        remoteUrl = getIntent().getStringExtra(EXTRA_REMOTE_URL);
        localPath = getIntent().getStringExtra(EXTRA_LOCAL_PATH);
        // A missing size extra reads as 0.
        fileSize = getIntent().getLongExtra(EXTRA_FILE_SIZE, 0);
        fileName = getIntent().getStringExtra(EXTRA_FILE_NAME);
    }

    @Override
    protected void initData() {
        previewLayout = (DocumentPreviewLayout) findViewById(R.id.preview_documentLayout);
        previewLayout.bind(remoteUrl, localPath, fileSize, fileName);
    }

    private void openWithPermission(final View anchor) {
        // This activity is passed as the ResultCallback, so a path resolved by the prompt reaches
        // onResult.
        DownloadUtil.showDownloadPrompt(this, anchor, remoteUrl, localPath, DocumentPreviewActivity.this, new DownloadUtil.ActionCallback() {
            @Override
            public void onAction() {
                openInOtherApp(anchor);
            }
        });
    }

    /**
     * Uses the current localPath field, which onResult may already have replaced with the path the
     * prompt resolved.
     */
    private void openInOtherApp(View anchor) {
        DownloadUtil.openResource(this, remoteUrl, localPath, anchor);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int vid = v.getId();
        // The close control finishes the screen, and the title's right image starts the
        // open-elsewhere flow.
        if (vid == R.id.z8) {
            finish();
        } else if (vid == R.id.title_right_image) {
            openWithPermission(v);
        }
    }

    @Override
    public void onResult(String localPath, View anchor) {
        // Storing the path first means openInOtherApp and any later open use the resolved file.
        this.localPath = localPath;
        openInOtherApp(anchor);
    }
}
