/*
 * Shows a file from a URL, either opening it in a previewer or handing the caller a result, and
 * downloads it only when no usable local copy exists. onCreate first tries the caller's path, then
 * localFilePath, and only then starts an HTTP download into localFilePath. The download callback
 * reports progress through setPercent, which posts onto the main-thread handler. On success it
 * either opens the file or sets RESULT_FIRST_USER with the launching intent, and onDestroy cancels
 * any download still running.
 */
package net.fenrezo.android.media.resourceselect.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import java.io.File;

import net.fenrezo.android.common.base.XLBaseActivity;
import net.fenrezo.android.common.security.Md5Utils;
import net.fenrezo.android.common.tools.ActivityUtils;
import net.fenrezo.android.common.tools.DiskSpaceUtils;
import net.fenrezo.android.common.tools.ToastUtils;
import net.fenrezo.android.core.file.FileHelper;
import net.fenrezo.android.core.file.StorageLocation;
import net.fenrezo.android.core.http.CallTask;
import net.fenrezo.android.core.http.HttpEngine;
import net.fenrezo.android.core.http.XLCall;
import net.fenrezo.android.core.http.callback.ProgressListener;
import net.fenrezo.android.media.R;
import net.fenrezo.android.media.resourceselect.helper.FilePreviewer;

public class DownloadActivity extends XLBaseActivity {
    private TextView textView;
    /**
     * Created when the activity is constructed, which happens on the main thread, so runnables
     * posted here update views on that thread even when download progress arrives on another one.
     */
    private Handler handler = new Handler();
    /**
     * The launching intent; it is also handed back unchanged as result data when open is false.
     */
    private Intent intent;

    private String url;
    private String path;
    private String fileType;
    private String extension;
    private boolean open;
    /**
     * Handle of the running download, kept so onDestroy can cancel it; null until startDownload
     * runs.
     */
    private XLCall call;

    private TextView percentView;//进度

    /**
     * Puts the same extras as start, but launches for a result so the caller receives
     * RESULT_FIRST_USER when open is false and the file is ready.
     */
    public static void startForResult(Activity activity, int requestCode, String url, String path, String extension, String fileType, boolean open) {
        Intent intent = new Intent();
        intent.putExtra("url", url);
        intent.putExtra("path", path);
        intent.putExtra("fileType", fileType);
        intent.putExtra("extension", extension);
        intent.putExtra("open", open);
        launchActivityForResult(activity, requestCode, intent, DownloadActivity.class);
    }

    /**
     * The extra keys must match those read back in initView.
     */
    public static void start(Context context, String url, String path, String extension, String fileType, boolean open) {
        Intent intent = new Intent();
        intent.setClass(context, DownloadActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("path", path);
        intent.putExtra("fileType", fileType);
        intent.putExtra("extension", extension);
        intent.putExtra("open", open);
        context.startActivity(intent);
    }

    /**
     * The checks below read url, path, open and percentView directly, so initView and initData
     * must already have filled them by this point.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_download);

        //判断path路径是否存在，如果存在直接打开，不存在检查缓存中是否存在，不存在则下载
        if (!TextUtils.isEmpty(path)) {
            File file = new File(path);
            // A zero-length file counts as missing, so an empty file at path falls through to the
            // cache check instead of being opened.
            if (file.exists() && file.isFile() && file.length() > 0) {//如果传递的路径存在，直接打开
                if (open) {
                    FilePreviewer.openPath(this, url, path, percentView);
                } else {
                    setResult(Activity.RESULT_FIRST_USER, intent);
                }
                // The activity finishes in both branches; when open is true no result is set.
                finish();
                return;
            }
        }

        // The same url and extension always give the same localFilePath, which is both checked
        // here and passed to startDownload as the download target.
        String localFilePath = String.format("", FileHelper.getDirectory(StorageLocation.Cache), Md5Utils
                .md5(url), extension);

        File cacheFile = new File(localFilePath);
        if (cacheFile.exists() && cacheFile.isFile() && cacheFile.length() > 0) {//缓存路径存在直接打开
            if (open) {
                FilePreviewer.openPath(this, url, cacheFile.getPath(), percentView);
            } else {
                setResult(Activity.RESULT_FIRST_USER, intent);
            }
            finish();
        } else {
            // No usable copy in the cache, so download into localFilePath and let the callback
            // decide what happens next.
            startDownload(localFilePath);
        }
    }

    @Override
    protected void initView() {
        intent = getIntent();
        url = intent.getStringExtra("url");
        path = intent.getStringExtra("path");
        fileType = intent.getStringExtra("fileType");
        extension = intent.getStringExtra("extension");
        // open defaults to true when the extra is absent, so a launch without it previews the
        // file.
        open = intent.getBooleanExtra("open", true);
    }

    @Override
    protected void initData() {
        percentView = findView(R.id.percent);
        textView = findView(R.id.text);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

        }
        super.onClick(v);
    }

    @Override
    protected void onDestroy() {
        // Cancels only a call that exists and is not already cancelled, so leaving the screen
        // stops an unfinished download.
        if (call != null && !call.isCanceled()) {
            call.cancel();
        }
        super.onDestroy();
    }

    private void startDownload(final String localFilePath) {
        // Clears the label and shows 0% before the first progress callback arrives.
        textView.setText("");
        setPercent("0%");
        call = HttpEngine.getInstance().download(url, localFilePath, false, new ProgressListener<File>() {
            @Override
            public void onSuccess(XLCall<File> call, CallTask<File> response) {
                // A success that arrives after the activity is gone is ignored, so no result or
                // preview is started from a dead activity.
                if (ActivityUtils.isActivityAlive(DownloadActivity.this)) {
                    File file = response.getBody();
                    // A null, missing or empty body file is treated as a failed download.
                    if (file != null && file.exists() && file.length() > 0) {//文件存在
                        if (!open) {
                            ToastUtils.show("");
                            setResult(Activity.RESULT_FIRST_USER, intent);
                            finish();
                        } else {//直接打开
                            // Finishes before opening the preview, still passing this activity to
                            // FilePreviewer as the context.
                            finish();//结束此Activity
                            FilePreviewer.openPath(DownloadActivity.this, url, file.getPath(), percentView);
                        }
                    } else {//不存在？
                        ToastUtils.showError("");
                        finish();
                    }
                }
            }

            @Override
            public void onFailure(XLCall<File> call, Throwable t) {
                // Passes the DiskSpaceUtils message for this failure, plus a fallback text, to
                // ToastUtils.showOrDefault, then closes the screen.
                ToastUtils.showOrDefault(DiskSpaceUtils.getDiskFullOrDefaultMessage(call, t, null), "");
                finish();
            }

            @Override
            public void onProgress(long curr, long max, boolean done) {
                // max is 0 when the total size is unknown, so no percentage can be computed.
                if (max == 0) {
                    setPercent("");
                } else {
                    // The percentage is kept in tenths: curr 512 of max 1000 gives 1000*512/1000 =
                    // 512, split below into 51 and 2. The multiply is done in long because curr is
                    // long, so large files do not overflow before the division.
                    int percent = (int) (1000 * curr / max);
                    String percentString = String.format("", percent / 10,
                            percent % 10);
                    setPercent(percentString);
                }
            }
        });
    }

    /**
     * Posts through handler so that progress callbacks from any thread reach percentView on the
     * main thread.
     */
    private void setPercent(final String percent) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                percentView.setText(percent);
            }
        });
    }
}
