/*
 * Shows a new version's title and notes, then either installs a package that is already downloaded
 * or downloads it with a progress bar. start packs the arguments into Intent extras. initView
 * reads them back and asks MuteUpdateManager whether this version is already on disk, and initData
 * and onViewsReady adapt the views to that answer. The downloading, downloaded and forceUpdate
 * flags drive every button. Close, back and cancel all end in exitApp, which for a forced update
 * finishes all activities and kills the process instead of just closing this screen.
 */
package net.fenrezo.android.common.update;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.File;

import net.fenrezo.android.common.R;
import net.fenrezo.android.common.base.XLBaseActivity;
import net.fenrezo.android.common.file.FileUtils;
import net.fenrezo.android.common.mutedownload.MuteUpdateManager;
import net.fenrezo.android.common.tools.ActivityStack;
import net.fenrezo.android.common.tools.AlertPopup;
import net.fenrezo.android.common.tools.DiskSpaceUtils;
import net.fenrezo.android.common.tools.NotificationUtil;
import net.fenrezo.android.common.tools.StatusBarUtil;
import net.fenrezo.android.common.tools.ViewUtils;
import net.fenrezo.android.core.file.FileHelper;
import net.fenrezo.android.core.file.StorageLocation;
import net.fenrezo.android.core.http.CallTask;
import net.fenrezo.android.core.http.HttpEngine;
import net.fenrezo.android.core.http.XLCall;
import net.fenrezo.android.core.http.callback.ProgressListener;

public class XLAppUpdateActivity extends XLBaseActivity {

    private TextView titleView;
    private View introLayout;
    private TextView contentTextView;
    private TextView updateButton;

    private View closeButton;

    private View progressLayout;
    private TextView progressTextView;
    private ProgressBar progressBar;
    private TextView fileSizeView;
    private TextView cancelButton;


    /**
     * True only while a transfer started by startDownload is running; a failure sets it back to
     * false. It decides whether the cancel button asks for confirmation or starts a retry.
     */
    private boolean downloading;

    private static final String KEY_TITLE = "PARAM_TITLE";
    private static final String KEY_CONTENT = "PARAM_CONTENT";
    private static final String KEY_URL = "PARAM_URL";
    private static final String KEY_VERSION_NAME = "PARAM_VERSION_NAME";
    private static final String KEY_FORCE_UPDATE = "PARAM_FORCE_UPDATE";

    /**
     * Set in initView when MuteUpdateManager already holds this version. It turns the main button
     * into an install button and skips the background download on close.
     */
    private boolean downloaded;

    private String title;
    private String content;
    private String url;
    private String versionName;
    private boolean forceUpdate;


    /**
     * The version name later identifies the package to MuteUpdateManager. isForce makes every way
     * out of the screen exit the app.
     */
    public static void start(Activity activity, String title, String content, String url, String versionName, boolean isForce) {
        Intent starter = new Intent(activity, XLAppUpdateActivity.class);
        starter.putExtra(KEY_TITLE, title);
        starter.putExtra(KEY_CONTENT, content);
        starter.putExtra(KEY_URL, url);
        starter.putExtra(KEY_VERSION_NAME, versionName);
        starter.putExtra(KEY_FORCE_UPDATE, isForce);
        activity.startActivity(starter);
        activity.overridePendingTransition(R.anim.view_alpha_in, R.anim.view_alpha_out);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_xl_app_update);
        StatusBarUtil.setTranslucentDefault(this);

    }

    @Override
    protected void initView() {
        // Reads the extras written by start. Without an intent every field keeps its default, so
        // forceUpdate and downloaded both stay false.
        Intent intent = getIntent();
        if (intent != null) {
            this.title = intent.getStringExtra(KEY_TITLE);
            this.content = intent.getStringExtra(KEY_CONTENT);
            this.url = intent.getStringExtra(KEY_URL);
            this.versionName = intent.getStringExtra(KEY_VERSION_NAME);
            this.forceUpdate = intent.getBooleanExtra(KEY_FORCE_UPDATE, false);

            MuteUpdateManager downloader = MuteUpdateManager.getInstance();
            if (downloader.isDownloaded(getPackageName(), versionName)) {
                this.downloaded = true;
            }

        }
    }

    @Override
    protected void initData() {
        introLayout = findView(R.id.ll_intro_update);
        titleView = (TextView) findView(R.id.tv_title_update);
        contentTextView = (TextView) findView(R.id.tv_content_update);
        updateButton = (TextView) findClickableView(R.id.tv_do_update);

        closeButton = findClickableView(R.id.iv_close_update);

        progressLayout = findView(R.id.ll_progress_update);
        progressTextView = (TextView) findView(R.id.tv_progress_update);
        progressBar = (ProgressBar) findView(R.id.pb_update);
        fileSizeView = (TextView) findClickableView(R.id.tv_file_size_update);
        cancelButton = (TextView) findClickableView(R.id.tv_cancel_update);

        //设置滚动
        contentTextView.setMovementMethod(new ScrollingMovementMethod());

        //设置背景色
        ViewUtils.setTransparentGrayBackground(closeButton, cancelButton);

        // Only the already-downloaded hint is shown here; the button text changes later, in
        // onViewsReady.
        if (downloaded) {
            findView(R.id.tv_update_downloaded).setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onViewsReady() {
        titleView.setText(title);
        contentTextView.setText(content);
        if (downloaded) {
            updateButton.setText("安装");
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_do_update) {
            //安装或者下载
            if (downloaded) {
                // The installer takes over, so this screen closes right away, or the app exits
                // when the update is forced.
                MuteUpdateManager.getInstance().install(this, getPackageName(), versionName);
                exitApp();
            } else {
                startDownload();
            }
        } else if (v.getId() == R.id.iv_close_update) {
            //点击了关闭
            onClose();

        } else if (v.getId() == R.id.tv_cancel_update) {
            //取消下载或重试
            if (downloading) {
                // While downloading, this button is a cancel that asks for confirmation. After a
                // failure it shows retry and restarts the download.
                confirmCancel();
            } else {
                startDownload();
            }
        }
    }

    @Override
    public void onBackPressed() {
        onClose();
    }

    /**
     * 关闭前
     */
    private void onClose() {
        // Closing a non-forced update that is not yet on disk queues a silent background download
        // before leaving.
        if (!forceUpdate && !downloaded) {
            //加入静默升级
            MuteUpdateManager downloader = MuteUpdateManager.getInstance();
            downloader.download(url, getPackageName(), versionName);
        }
        // Asks for confirmation first only if a foreground download is running; otherwise it exits
        // at once.
        confirmCancel();

    }

    private void startDownload() {
        // Swaps the intro for the progress panel and hides the close button, so during a download
        // only the cancel button leaves the screen.
        downloading = true;
        introLayout.setVisibility(View.GONE);
        closeButton.setVisibility(View.GONE);
        progressLayout.setVisibility(View.VISIBLE);
        cancelButton.setText("取消下载");
        fileSizeView.setText("");
        progressTextView.setText("0%");
        downloadApk();
    }


    private void downloadApk() {
        // The millisecond prefix gives each attempt its own file; a retry for version 2.1.0 gets a
        // name such as 123_2.1.0.apk instead of reusing the earlier file.
        String fileName = String.format("%s_%s.apk", System.currentTimeMillis() + "", versionName);
        String fullPath = FileHelper.getFilePath(StorageLocation.Temp, fileName);
        HttpEngine.getInstance().download(this, url, fullPath, true, new ProgressListener<File>() {
            @Override
            public void onFailure(XLCall<File> call, Throwable t) {
                // Returns the screen to a retryable state. Close reappears, cancel becomes retry,
                // and the size field shows the error or disk-full message.
                downloading = false;

                closeButton.setVisibility(View.VISIBLE);
                cancelButton.setText("重试");
                fileSizeView.setText(DiskSpaceUtils.getDiskFullOrDefaultMessage(call, t, "下载失败，是否重试？"));
                progressTextView.setText("");
                progressBar.setProgress(0);
            }

            @Override
            public void onProgress(long bytesWritten, long contentLength, boolean done) {
                // Multiplies before dividing to keep integer precision, then clamps to 0..100. For
                // example, 5,242,880 of 10,485,760 bytes gives 50.
                int progress = (int) (bytesWritten * 100 / contentLength);
                progress = progress < 0 ? 0 : (progress > 100 ? 100 : progress);
                progressBar.setProgress(progress);
                progressTextView.setText(String.format("%d%%", progress));
                fileSizeView.setText(String.format("%s / %s", FileUtils.formatSize(bytesWritten), FileUtils.formatSize(contentLength)));
            }

            @Override
            public void onSuccess(XLCall<File> call, CallTask<File> task) {
                File resource = task.getBody();
                // A missing body goes through the failure path, so the retry controls appear.
                if (resource == null) {
                    onFailure(call, null);
                } else {
                    // After the installer launches, the app exits if the update is forced;
                    // otherwise only this screen closes.
                    NotificationUtil.installApk(XLAppUpdateActivity.this, resource);
                    exitApp();
                }
            }
        });
    }

    private void confirmCancel() {
        if (downloading) {
            AlertPopup alertPopup = new AlertPopup.AlertBuilder(this, updateButton)
                    .setTitle("提示")
                    .setContent("确认取消更新吗？")
                    .setButtonListener(new AlertPopup.ButtonClickListener() {
                        @Override
                        public void onButtonClick(View view, boolean isPositive) {
                            // Only the negative button ("取消更新") leaves. The positive one dismisses
                            // the popup and lets the download continue.
                            if (!isPositive) {
                                exitApp();
                            }
                        }
                    })
                    .setPositiveText("继续更新")
                    .setNegativeText("取消更新")
                    .build();
            alertPopup.show();
        } else {
            exitApp();
        }
    }

    private void exitApp(){
        // For a forced update, every activity in ActivityStack is finished and the process is
        // killed, so the old version cannot keep running.
        if (forceUpdate){
            ActivityStack.finishAll();
            android.os.Process.killProcess(android.os.Process.myPid());
            System.exit(0);
        }else {
            finish();
            overridePendingTransition(R.anim.view_alpha_in, R.anim.view_alpha_out);
        }
    }
}
