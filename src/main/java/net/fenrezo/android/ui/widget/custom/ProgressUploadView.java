/*
 * Shows one upload task from the shared upload registry as a 44dp row with a progress bar, status
 * and size text, and retry, close and folder buttons. The registry reports changes through the
 * TaskItem callbacks and the upload result callbacks, and each of them redraws the row through
 * refreshStatus. refreshStatus looks the task up by delegateTag and taskId, caches it, and chooses
 * texts, visibilities and bar value from its state and phase. A success, a confirmed cancel dialog
 * and a success update seen by a listener all end in removeTask, which dismisses any folder popup
 * and cancels the task through the upload service.
 */
package net.fenrezo.android.ui.widget.custom;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;

import net.fenrezo.android.common.file.FileUtils;
import net.fenrezo.android.common.model.M_Resource;
import net.fenrezo.android.common.tools.AlertPopup;
import net.fenrezo.android.common.tools.CustomPopup;
import net.fenrezo.android.common.tools.ScreenUtils;
import net.fenrezo.android.common.upload.task.api.TaskItem;
import net.fenrezo.android.common.upload.task.api.TaskRegistry;
import net.fenrezo.android.common.upload.task.api.UploadService;
import net.fenrezo.android.common.upload.task.api.UploadTask;
import net.fenrezo.android.core.http.RE_Result;
import net.fenrezo.android.ui.R;

public class ProgressUploadView extends RelativeLayout implements View.OnClickListener, TaskItem {

    private String delegateTag;

    private String taskId;

    private ProgressBar progressBar;

    private TextView statusText;

    private TextView sizeText;

    private ImageView retryButton;

    private ImageView closeButton;

    private ImageView folderButton;

    private UploadSuccessListener uploadSuccessListener;

    private TaskRegistry uploadManager;

    private UploadTask uploadTask;

    private PopupWindow popupWindow;

    private UploadCallback uploadCallback;

    /**
     * Builds a row with a fixed 44dp height for a LinearLayout parent. The delegate tag is set
     * before the task id because setTaskId calls refreshStatus, which looks the task up with both
     * values.
     */
    @NonNull
    public static ProgressUploadView create(Context context, String delegateTag, String taskId) {
        ProgressUploadView view = new ProgressUploadView(context);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ScreenUtils.dpToPx(44));
        view.setLayoutParams(layoutParams);
        view.setDelegateTag(delegateTag);
        view.setTaskId(taskId);
        return view;
    }

    public ProgressUploadView(Context context) {
        this(context, null);
    }

    public ProgressUploadView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ProgressUploadView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews();
    }

    @Override
    public String getTaskId() {
        return taskId;
    }

    /**
     * Stores the id and redraws at once. The lookup in refreshStatus only runs while no task is
     * cached, so a task found earlier stays in use.
     */
    public void setTaskId(String tag) {
        this.taskId = tag;
        refreshStatus();
    }

    public void setDelegateTag(String tag) {
        this.delegateTag = tag;
    }

    public void setIUploadSuccessCall(UploadSuccessListener uploadSuccessListener) {
        this.uploadSuccessListener = uploadSuccessListener;
    }

    /**
     * Inflates the row layout into this view and sends all three button clicks to onClick. The
     * lookup here uses whatever delegateTag and taskId hold during construction; refreshStatus
     * repeats it while uploadTask is still null.
     */
    private void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.view_progress_upload, this, true);
        progressBar = (ProgressBar) findViewById(R.id.pb_progress_upload);
        statusText = (TextView) findViewById(R.id.tv_status_progress_upload);
        sizeText = (TextView) findViewById(R.id.tv_size_progress_upload);
        retryButton = (ImageView) findViewById(R.id.iv_retry_progress_upload);
        folderButton = (ImageView) findViewById(R.id.iv_folder_progress_upload);
        closeButton = (ImageView) findViewById(R.id.iv_close_progress_upload);

        folderButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);
        retryButton.setOnClickListener(this);

        uploadManager = UploadService.UploadServiceProvider.getInstance().getRegistry();
        uploadTask = uploadManager.getTask(delegateTag, taskId);
    }

    public void setUploadCallback(UploadCallback uploadCallback) {
        this.uploadCallback = uploadCallback;
    }

    @Override
    public void onTaskAdded(TaskRegistry manager) {
        refreshStatus();
    }

    /**
     * Two or more tasks in the registry give the multi-task icon; one or none give the single
     * icon.
     */
    private void updateFolderIcon() {
        if (uploadManager.getTaskCount() > 1) {
            folderButton.setImageResource(R.mipmap.ic_upload_mult);
        } else {
            folderButton.setImageResource(R.mipmap.ic_upload_single);
        }
    }

    @Override
    public void onTaskUpdated(TaskRegistry manager) {
        UploadTask task = manager.getTask(delegateTag, taskId);
        if (task == null) {
            return;
        }
        if (task.getState() == UploadTask.TaskState.SUCCESS) {
            refreshStatus();
            if (uploadSuccessListener != null) {
                uploadSuccessListener.onSuccess(task.getResources());
                removeTask();
            }
        }
    }

    /**
     * Closes any folder popup this row opened, then cancels the task through the upload service by
     * its tag and id.
     */
    private void removeTask() {
        dismissPopup();
        UploadService.UploadServiceProvider.getInstance().cancelTask(delegateTag, taskId);
    }

    private void dismissPopup() {
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
    }

    @Override
    public void onTaskRemoved(TaskRegistry manager) {
        refreshStatus();
    }

    @Override
    public void onUploadSuccess(RE_Result result) {
        refreshStatus();
        if (uploadCallback != null) {
            uploadCallback.onSuccess(result);
        }
        removeTask();
    }

    @Override
    public void onUploadError(String errorMessage) {
        refreshStatus();
        if (uploadCallback != null) {
            uploadCallback.onError(errorMessage);
        }
    }

    private void retryUpload() {
        UploadService.UploadServiceProvider.getInstance().retryTask(delegateTag, taskId);
        refreshStatus();
    }

    /**
     * 显示上传中的进度
     */
    private void showUploadingProgress() {
        // Uses uploadTask without a null check; refreshStatus calls this only after the task was
        // found. The status shows counts such as 3/10, and the size text shows formatted uploaded
        // and total sizes.
        retryButton.setVisibility(GONE);
        sizeText.setVisibility(VISIBLE);

        statusText.setText(String.format("正在上传文件（%d/%d）...", uploadTask.getUploadedCount(),
                uploadTask.getTotalCount()));
        sizeText.setText(String.format("%s/%s", FileUtils.formatSize(uploadTask.getUploadedSize()),
                FileUtils.formatSize(uploadTask.getTotalSize())));
        progressBar.setProgress(uploadTask.getProgress());
    }

    /**
     * 显示压缩中的进度
     */
    private void showCompressingProgress() {
        if (uploadTask == null) {
            return;
        }
        retryButton.setVisibility(GONE);
        statusText.setText("压缩文件中...");
        sizeText.setVisibility(VISIBLE);
        // The %% in the format prints one literal percent sign after the raw uploaded-size value,
        // so 40 shows as 40%.
        sizeText.setText(String.format("%s%%", String.valueOf(uploadTask.getUploadedSize())));
        progressBar.setProgress(uploadTask.getProgress());
    }

    /**
     * This is the one redraw path for every callback. It returns quietly while the task cannot be
     * found, and most states set the status, retry button, size text and bar together.
     */
    private void refreshStatus() {
        // The field stays null until the registry knows the task; once found, it is kept for later
        // calls.
        if (uploadTask == null) {
            uploadTask = uploadManager.getTask(delegateTag, taskId);
        }
        if (uploadTask == null) { // 任务缺失，直接返回
            return;
        }

        updateFolderIcon();
        switch (uploadTask.getState()) {
            case WAIT:
                statusText.setText("正在等待上传");
                retryButton.setVisibility(GONE);
                sizeText.setVisibility(GONE);
                progressBar.setProgress(0);
                break;
            case START:
                statusText.setText("正在准备上传中...");
                retryButton.setVisibility(GONE);
                sizeText.setVisibility(GONE);
                progressBar.setProgress(0);
                break;
            case RUNNING:
                // Within RUNNING, the UPLOAD phase shows file counts and sizes, and any other
                // phase is drawn as compression.
                if (uploadTask.getPhase() == UploadTask.Phase.UPLOAD) {
                    showUploadingProgress();
                } else {
                    showCompressingProgress();
                }
                break;
            case FAIL:
                statusText.setText("上传失败");
                retryButton.setVisibility(VISIBLE);
                sizeText.setVisibility(GONE);
                progressBar.setProgress(0);
                break;
            // SUCCESS changes only the text and the bar, so the retry and size visibility keep
            // whatever the previous state set.
            case SUCCESS:
                statusText.setText("上传成功");
                progressBar.setProgress(100);
                break;
            case PUBLISHING:
                statusText.setText("正在发布中...");
                retryButton.setVisibility(GONE);
                sizeText.setVisibility(GONE);
                progressBar.setProgress(100);
                break;
            case PUBLISH_FAIL:
                // A non-empty error message from the task replaces the default publish-failure
                // text.
                String message = uploadTask.getErrorMessage();
                statusText.setText(TextUtils.isEmpty(message) ? "发布失败" : message);
                retryButton.setVisibility(VISIBLE);
                sizeText.setVisibility(GONE);
                progressBar.setProgress(0);
                break;
            case PUBLISH_SUCCESS:
                statusText.setText("发布成功");
                retryButton.setVisibility(GONE);
                sizeText.setVisibility(GONE);
                progressBar.setProgress(100);
                break;
            // When the task is published, COMPLETE changes nothing and the row keeps its previous
            // display.
            case COMPLETE:
                // 任务结束但未发布成功时，显示失败信息并允许重试
                if (!uploadTask.isPublished()) {
                    if (TextUtils.isEmpty(uploadTask.getErrorMessage())) {
                        statusText.setText("上传失败");
                    } else {
                        statusText.setText(uploadTask.getErrorMessage());
                    }
                    retryButton.setVisibility(VISIBLE);
                    sizeText.setVisibility(GONE);
                    progressBar.setProgress(0);
                }
                break;
        }
    }

    /**
     * Compares the clicked view by identity against each button in three separate checks.
     */
    @Override
    public void onClick(View v) {
        if (v == retryButton) {
            retryUpload();
        }
        if (v == closeButton) {
            showCancelDialog();
        }
        if (v == folderButton) {
            showFolderPopup();
        }
    }

    private void showCancelDialog() {

        // The task is removed only when the dialog's listener reports cancelClicked as true;
        // otherwise nothing happens here.
        new AlertPopup.AlertBuilder(getContext(), this)
                .setTitle("提示")
                .setContent("确定要终止上传吗？")
                .setNegativeText("取消")
                .setButtonListener(new AlertPopup.ButtonClickListener() {
                    @Override
                    public void onButtonClick(View window, boolean cancelClicked) {
                        if (cancelClicked) {
                            removeTask();
                        }
                    }
                })
                .build()
                .show();

    }

    private void showFolderPopup() {
        // With one task or none there is nothing to list, so the folder button does nothing.
        if (uploadManager.getTaskCount() <= 1) {
            return;
        }

        new CustomPopup.PopupBuilder(getContext(), folderButton)
                .setLayoutRes(R.layout.pop_window_upload_layout)
                .setWidth(ScreenUtils.dpToPx(120))
                .setViewListener(new CustomPopup.ViewCreatedListener() {
                    @Override
                    public void onViewCreated(View view, PopupWindow window) {
                        // The window is kept so that removeTask can dismiss it. The text shows the
                        // task count as it was when the popup view was created.
                        popupWindow = window;
                        ((TextView) view.findViewById(R.id.tv_arrow_text)).setText(String.format("%d个任务正在进行中", uploadManager.getTaskCount()));
                    }
                })
                .build()
                .showAsDropDown();
    }

    /**
     * Receives the task's resources after a SUCCESS update. Setting it also makes this row remove
     * the task at that point.
     */
    public interface UploadSuccessListener {
        void onSuccess(List<M_Resource> resources);
    }

    /**
     * Receives the results passed in through onUploadSuccess and onUploadError.
     */
    public interface UploadCallback {
        void onSuccess(RE_Result result);

        void onError(String error);
    }
}
