/*
 * Screen that confirms a file download before it is queued. requestDownload asks for storage
 * permission and then calls start, which opens this activity with the URL, name and size as
 * extras. initView derives a base name and an extension from those extras and creates the default
 * folder. initData fills the name field and the size label. The save folder can be changed through
 * LocalFolderBrowserActivity, whose result replaces savePath. Confirming asks for internet
 * permission, and enqueueDownload then hands the request to the system DownloadManager and closes
 * the screen.
 */
package net.fenrezo.android.extension.download;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;

import net.fenrezo.android.common.base.XLBaseActivity;
import net.fenrezo.android.common.file.FileTypes;
import net.fenrezo.android.common.file.FileUtils;
import net.fenrezo.android.common.permission.PermissionRequester;
import net.fenrezo.android.common.tools.NotificationUtil;
import net.fenrezo.android.common.tools.StatusBarUtil;
import net.fenrezo.android.common.tools.ToastUtils;
import net.fenrezo.android.extension.R;

public class DownLoadRequestActivity extends XLBaseActivity {
    public static final String EXTRA_FILE_URL = "PARAM_FILE_URL";
    public static final String EXTRA_FILE_NAME = "PARAM_FILE_NAME";
    public static final String EXTRA_FILE_SIZE = "PARAM_FILE_SIZE";

    public static final String DEFAULT_DIR_NAME = "/0exampleDownload";

    private static final int REQUEST_CODE_FOLDER = 0x0CE5;

    /**
     * Computed once at class load by appending DEFAULT_DIR_NAME to the external storage root path.
     */
    public static final String DEFAULT_DOWNLOAD_DIR = Environment.getExternalStorageDirectory()
            .getPath() + DEFAULT_DIR_NAME;

    /**
     * After initView this holds the name without its extension; enqueueDownload compares the
     * user's title with it to tell whether the name was left unedited.
     */
    private String fileName;
    private String fileUrl;
    private String fileExtension;

    /**
     * Starts as the default folder and is replaced only by a folder picked in
     * LocalFolderBrowserActivity.
     */
    private String savePath;

    private EditText fileNameInput;

    private long fileSize;

    /**
     * The view is handed to PermissionRequester; if storage permission is denied, no screen opens.
     */
    public static void requestDownload(final Context context, final String fileUrl, final String fileName, final long fileSize, View view) {

        PermissionRequester.requestStorage(view, new PermissionRequester.PermissionCallback() {
            @Override
            public void onResult(boolean granted) {
                if (granted) {
                    start(context, fileUrl, fileName, fileSize);
                }
            }
        });
    }

    public static void start(Context context, String fileUrl, String fileName, long fileSize) {
        Intent intent = new Intent(context, DownLoadRequestActivity.class);
        intent.putExtra(EXTRA_FILE_URL, fileUrl);
        intent.putExtra(EXTRA_FILE_SIZE, fileSize);
        intent.putExtra(EXTRA_FILE_NAME, fileName);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_down_load_request);

        StatusBarUtil.setTranslucentDefault(this);
    }

    @Override
    protected void initView() {

        fileUrl = getIntent().getStringExtra(EXTRA_FILE_URL);
        fileName = getIntent().getStringExtra(EXTRA_FILE_NAME);
        if (TextUtils.isEmpty(fileName)) {
            fileName = new File(fileUrl).getName();
        }

        if (!TextUtils.isEmpty(fileName)) {
            int extIndex = fileName.lastIndexOf('.');
            // Requiring extIndex > 0 leaves a name with only a leading dot, such as ".nomedia",
            // whole. "report.pdf" becomes "report" and "archive.tar.gz" becomes "archive.tar".
            if (extIndex > 0) {
                fileName = fileName.substring(0, extIndex);
            }
        }

        // The extension is taken from the URL rather than the given name, and enqueueDownload
        // appends it again.
        fileExtension = FileTypes.getExtension(fileUrl);
        // Defaults to 0 when the extra is missing, and initData hides the size label for any value
        // of 0 or less.
        fileSize = getIntent().getLongExtra(EXTRA_FILE_SIZE, 0);

        savePath = DEFAULT_DOWNLOAD_DIR;
        // Creates the folder and any missing parents; a folder that already exists is left as it
        // is.
        new File(savePath).mkdirs();
    }

    @Override
    protected void initData() {
        findClickableView(R.id.tv_downLoad_windowSavePath);
        findClickableView(R.id.tv_downLoad_windowCancel);
        findClickableView(R.id.tv_downLoad_windowConfirm);
        fileNameInput = findView(R.id.et_downLoad_windowFileName);
        TextView label = findClickableView(R.id.tv_downLoad_windowDefaultPath);
        label.setText(String.format("默认下载目录：存储盘%s", DEFAULT_DIR_NAME));

        TextView sizeLabel = findView(R.id.tv_downLoad_windowFileSize);
        if (fileSize <= 0) {
            sizeLabel.setVisibility(View.GONE);
        } else {
            sizeLabel.setVisibility(View.VISIBLE);
            sizeLabel.setText(String.format("文件大小：%s", FileUtils.formatSize(fileSize)));
        }

        fileNameInput.setText(fileName);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.tv_downLoad_windowSavePath) {
            LocalFolderBrowserActivity.startWithPath(this, savePath, REQUEST_CODE_FOLDER);
        } else if (v.getId() == R.id.tv_downLoad_windowCancel) {
            finish();
        } else if (v.getId() == R.id.tv_downLoad_windowDefaultPath) {
            NotificationUtil.openFolder(this, DEFAULT_DOWNLOAD_DIR);
        } else if (v.getId() == R.id.tv_downLoad_windowConfirm) {
            // The internet permission is only requested at confirm time, separately from the
            // storage check made in requestDownload.
            PermissionRequester.requestInternet(v, new PermissionRequester.PermissionCallback() {
                @Override
                public void onResult(boolean granted) {
                    if (granted) {
                        enqueueDownload();
                    }
                }
            });
        }
    }

    private void enqueueDownload() {
        DownloadManager manager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(fileUrl));

        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);

        String title = fileNameInput.getText().toString();

        if (TextUtils.isEmpty(title)) {
            // If the field is emptied, the URL's last segment is used, which usually already
            // carries its extension.
            title = new File(fileUrl).getName();
        }
        // Example: "report" with URL extension "pdf" becomes "report.pdf"; a title that already
        // has any dot, such as "v1.2", is left as is unless it is the unedited default name.
        if (!TextUtils.isEmpty(title) && (title.indexOf('.') < 0 || title.equals(fileName)) && !TextUtils.isEmpty(fileExtension)) {
            title = title + "." + fileExtension;
        }

        request.setTitle(title);

        // The file is saved under the same title the notification shows, inside the chosen folder.
        File saveFile = new File(savePath, title);

        request.setDestinationUri(Uri.fromFile(saveFile));
        // The returned download id is not kept, and the screen closes right after queuing.
        manager.enqueue(request);

        ToastUtils.showBottomToast(this, String.format("开始下载：%s，在通知栏查看进度", saveFile.getName()));
        finish();
    }

    @Override
    public void finish() {
        super.finish();
        // Runs after super.finish(), so every close, including the one after queuing, uses the
        // view_alpha_in and view_alpha_out transition.
        overridePendingTransition(R.anim.view_alpha_in, R.anim.view_alpha_out);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_FOLDER && resultCode == RESULT_OK) {
            // Only RESULT_OK for this request code changes the folder; a cancelled pick keeps the
            // previous path.
            savePath = data.getStringExtra(LocalFolderBrowserActivity.EXTRA_PATH);
        }
    }
}
