/*
 * Shows a document's name, size and type icon, then tries to display its content inline. bind
 * looks for a cached copy and shows it at once. Otherwise, on Wi-Fi and for files up to
 * maxPreviewSize, it starts a SingleDownloadTask itself. Download progress, success and failure
 * come back through the task callbacks. A finished file opens in the reader or, for unsupported
 * types, in another app via DownloadUtil. The preview button goes through a download prompt whose
 * result also lands in showDocument. Detaching from the window stops the reader and destroys any
 * running task.
 */
package net.fenrezo.android.extension.file;

import android.annotation.TargetApi;
import android.app.Activity;
import android.arch.lifecycle.LifecycleObserver;
import android.content.Context;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.fenrezo.lib.doc.DocActualContentLayout;

import net.fenrezo.android.common.file.FileTypes;
import net.fenrezo.android.common.file.FileUtils;
import net.fenrezo.android.common.tools.NetworkUtils;
import net.fenrezo.android.common.tools.ToastUtils;
import net.fenrezo.android.common.tools.ViewUtils;
import net.fenrezo.android.extension.R;

public class DocumentPreviewLayout extends FrameLayout implements LifecycleObserver
        , View.OnClickListener
        , SingleDownloadTask.Callback
        , DownloadUtil.ResultCallback {

    /**
     * 10 << 20 is 10,485,760 bytes. A 12,000,000-byte file is therefore never fetched
     * automatically, and the user has to tap the preview button.
     */
    private final int maxPreviewSize = 10 << 20;

    private DocActualContentLayout contentLayout;
    private FrameLayout progressContainer;
    private TextView statusText;
    private LinearLayout loadingContainer;
    private TextView nameText;
    private TextView sizeText;
    private TextView notifyText;
    private Button previewButton;
    private ImageView cancelButton;
    private ProgressBar progressBar;
    private ImageView iconView;
    private SingleDownloadTask downloadTask;
    private String remoteUrl;
    private String localPath;
    private String fileType;
    private String fileName;
    private boolean canPreview;
    private Activity activity;

    public DocumentPreviewLayout(@NonNull Context context) {
        this(context, null);
    }

    public DocumentPreviewLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DocumentPreviewLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    private void initViews(Context context) {
        inflate(context, R.layout.document_preview_layout, this);
        contentLayout = (DocActualContentLayout) findViewById(R.id.fl_docPreview_content);
        progressContainer = (FrameLayout) findViewById(R.id.fr_docPreview_progressContainer);
        statusText = (TextView) findViewById(R.id.tv_docDownload_status);
        progressBar = (ProgressBar) findViewById(R.id.progressBar_docPreview);
        cancelButton = (ImageView) findViewById(R.id.iv_docPreview_cancelProgress);
        previewButton = (Button) findViewById(R.id.btn_docPreview_previewBtn);
        loadingContainer = (LinearLayout) findViewById(R.id.ll_docPreview_loadingContainer);
        nameText = (TextView) findViewById(R.id.tv_docPreview_name);
        sizeText = (TextView) findViewById(R.id.tv_docPreview_fileSize);
        iconView = (ImageView) findViewById(R.id.iv_docPreview_icon);
        notifyText = (TextView) findViewById(R.id.tv_docPreview_notify);

        previewButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);

        // Taken from the view's context at construction. It is used for the Wi-Fi check and as the
        // host when the file is handed to another app.
        activity = ViewUtils.getActivity(this);
    }

    /**
     * When both the URL and the path are empty, bind returns before anything is drawn, leaving
     * canPreview false. canPreview is set before showDocument or startPreview can run, because
     * both branch on it.
     */
    public void bind(String remoteUrl, String localPath, long fileSize, String fileName) {
        this.remoteUrl = remoteUrl;
        this.localPath = localPath;
        this.fileName = fileName;
        if (TextUtils.isEmpty(this.remoteUrl) && TextUtils.isEmpty(this.localPath)) {
            return;
        }
        // 判断是否支持预览
        canPreview = DownloadUtil.isCarrierType(remoteUrl, localPath);

        // 绑定文件信息
        sizeText.setText(FileUtils.formatSize(fileSize));
        updateFileInfo();
        if (!canPreview) {
            previewButton.setText("用其他应用打开");
            notifyText.setText("文件暂不支持预览，请使用其他应用打开。");
        }
        // 判断文件是否已经下载
        String resourcePath = DownloadUtil.findCachedFile(this.remoteUrl, this.localPath);
        if (!TextUtils.isEmpty(resourcePath)) {  // 本地已经有该文件
            showDocument(resourcePath);
        } else {
            if (NetworkUtils.isWifi(activity)) {
                // Automatic download happens only on Wi-Fi and within the size limit. In every
                // other case the screen waits for the preview button.
                if (fileSize <= maxPreviewSize) {
                    // 预览文件
                    startPreview();
                }
            }
        }
    }

    /**
     * A non-empty remote URL takes precedence over the local path for both the type and the
     * fallback name. An explicit fileName is kept as given.
     */
    private void updateFileInfo() {
        if (!TextUtils.isEmpty(remoteUrl)) {
            fileType = FileTypes.getFileType(remoteUrl);
            if (TextUtils.isEmpty(fileName)) {
                fileName = FileUtils.getUrlFileName(remoteUrl);
            }
        } else {
            fileType = FileTypes.getFileType(localPath);
            if (TextUtils.isEmpty(fileName)) {
                fileName = FileUtils.getUrlFileName(localPath);
            }
        }
        nameText.setText(fileName);
        iconView.setImageResource(iconForType(fileType));
    }

    @Override
    public void onClick(View v) {
        int vid = v.getId();
        if (vid == R.id.btn_docPreview_previewBtn) {
            openWithPermission(v);
        } else if (vid == R.id.iv_docPreview_cancelProgress) {
            cancelDownload();
        }
    }

    /**
     * Each call builds a fresh task, so a cancelled or failed download starts over. The button is
     * hidden while the progress area is shown.
     */
    private void startPreview() {
        if (canPreview) {
            // 启动下载任务
            downloadTask = new SingleDownloadTask(this, remoteUrl, localPath);
            previewButton.setVisibility(GONE);
            progressContainer.setVisibility(VISIBLE);
            downloadTask.startDownload();
        } else {
            // 调用外部应用打开
            DownloadUtil.openResource(activity, remoteUrl, localPath, this);
        }
    }

    /**
     * The prompt's action starts a preview. Because this view is passed as the ResultCallback, a
     * path resolved by the prompt goes straight to showDocument.
     */
    private void openWithPermission(final View anchor) {
        DownloadUtil.showDownloadPrompt(activity, anchor, remoteUrl, localPath, this, new DownloadUtil.ActionCallback() {
            @Override
            public void onAction() {
                startPreview();
            }
        });
    }

    private void cancelDownload() {
        // Resetting to 0 means a retry starts its progress bar from empty.
        progressBar.setProgress(0);
        // This is also reached from onFailure, which restores the preview button so the
        // user can retry.
        downloadTask.destroy();
        previewButton.setVisibility(VISIBLE);
        progressContainer.setVisibility(GONE);
    }

    @Override
    public void onProgress(long current, long total) {
        // Converts bytes to a percentage in floating point. For example, current 512 of total 2048
        // gives 25.
        progressBar.setProgress((int) (100f * current / total));
    }

    @TargetApi(Build.VERSION_CODES.N)
    @Override
    public void onSuccess(String localPath) {
        // The bar is forced to 100 before display, whatever the last progress report was.
        progressBar.setProgress(100);
        statusText.setText("下载完成");
        showDocument(localPath);
    }

    @Override
    public void onFailure() {
        ToastUtils.createSnackbar("下载失败请重试");
        cancelDownload();
    }

    /**
     * Maps the type codes from FileTypes.getFileType to preview icons. Any code not listed gets
     * the generic icon.
     */
    private int iconForType(String fileType) {
        int iconResId;
        switch (fileType) {
            case "3":
                iconResId = R.mipmap.ic_filetype_word_preview;
                break;
            case "2":
                iconResId = R.mipmap.ic_filetype_ppt_preview;
                break;
            case "7":
                iconResId = R.mipmap.ic_filetype_excel_preview;
                break;
            case "3302":
                iconResId = R.mipmap.ic_filetype_pdf_preview;
                break;
            case "3303":
                iconResId = R.mipmap.ic_filetype_txt_preview;
                break;
            case "3304":
                iconResId = R.mipmap.ic_filetype_flash_preview;
                break;
            case "3305":
                iconResId = R.mipmap.ic_filetype_rar_preview;
                break;
            case "5":
                iconResId = R.mipmap.ic_filetype_mp3_preview;
                break;
            default:
                iconResId = R.mipmap.ic_filetype_other_preview;
                break;
        }
        return iconResId;
    }

    private void showContent() {
        contentLayout.setVisibility(VISIBLE);
        loadingContainer.setVisibility(GONE);
    }

    @Override
    public void onResult(String localPath, View anchor) {
        showDocument(localPath);
    }

    /**
     * canPreview short-circuits, so the reader is never asked to open an unsupported type. A
     * supported file that the reader fails to open still falls back to another app.
     */
    private void showDocument(String localPath) {
        if (canPreview && contentLayout.openFile(localPath)) {
            showContent();
        } else {
            DownloadUtil.openResource(activity, remoteUrl, localPath, this);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        release();
    }

    /**
     * Stops the reader and destroys any download task the view still holds.
     */
    private void release() {
        contentLayout.stopReader();
        if (downloadTask != null) {
            downloadTask.destroy();
        }
    }

}
