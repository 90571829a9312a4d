/*
 * Shows an update prompt whose text and buttons come from the launching Intent, and on request
 * downloads an APK with a progress display and then installs it. launch packs the arguments into
 * extras that onCreate reads back. The negative button triggers startDownload, whose callback
 * feeds onProgress into updateProgress and then, on success, installs the file. On failure it
 * offers a retry or cancel dialog. Every way out shown here except a null download result goes
 * through ActivityStack.finishAll rather than a plain finish, and onDestroy cancels any download
 * still running.
 */
package net.fenrezo.xuelec2.sys;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.File;

import net.fenrezo.android.common.tools.ActivityStack;
import net.fenrezo.android.common.tools.NotificationUtil;
import net.fenrezo.android.core.file.FileHelper;
import net.fenrezo.android.core.file.StorageLocation;
import net.fenrezo.android.core.http.CallTask;
import net.fenrezo.android.core.http.HttpEngine;
import net.fenrezo.android.core.http.XLCall;
import net.fenrezo.android.core.http.callback.ProgressCallback;
import net.fenrezo.xuelec2.R;

public class ForceUpdateActivity extends Activity implements View.OnClickListener {

    private TextView positiveButton,negativeButton,titleView,messageView,closeButton,progressText;

    private Intent intent;
    private Handler handler=new Handler();

    private String titleText;
    private String content;
    private String positiveText;
    private String negativeText;
    private int positiveBackground;
    private int negativeBackground;

    private ProgressBar progressBar;

    private LinearLayout buttonBar;
    private View loadingView;
    private String url;
    private XLCall downloadCall;

    /**
     * The extra keys written here must match the ones onCreate reads. The caller gets any result
     * back under requestCode through startActivityForResult.
     */
    public static void launch(Activity activity, int requestCode, String titleStr, String message, String positive,int postiveBackground, String negative,int negativeBackground, String url) {
        Intent intent = new Intent();
        intent.putExtra("t0", titleStr);
        intent.putExtra("c1", message);
        intent.putExtra("url", url);
        intent.putExtra("t1", positive);
        intent.putExtra("b1", postiveBackground);
        intent.putExtra("t2", negative);
        intent.putExtra("b2", negativeBackground);
        intent.setClass(activity, ForceUpdateActivity.class);
        activity.startActivityForResult(intent, requestCode);
    }




    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.af);
        intent = getIntent();
        titleText= intent.getStringExtra("t0");
        content= intent.getStringExtra("c1");
        url= intent.getStringExtra("url");
        positiveText= intent.getStringExtra("t1");
        positiveBackground= intent.getIntExtra("b1",0);
        negativeText= intent.getStringExtra("t2");
        negativeBackground= intent.getIntExtra("b2",0);
        positiveButton = (TextView) findViewById(R.id.jd);
        negativeButton = (TextView) findViewById(R.id.je);
        titleView = (TextView) findViewById(R.id.ja);
        progressBar= (ProgressBar) findViewById(R.id.jg);

        messageView = (TextView) findViewById(R.id.jb);
        loadingView= findViewById(R.id.jf);
        progressText= (TextView) findViewById(R.id.hi);
        closeButton= (TextView) findViewById(R.id.jh);

        // A background of 0 (also the default when the extra is missing) hides the button. A value
        // of -1 shows the button with its text but keeps the layout's own background. Any other
        // value is applied as a background resource.
        if (positiveBackground != 0) {
            if(positiveBackground!=-1){
                positiveButton.setBackgroundResource(positiveBackground);
            }
            positiveButton.setText(positiveText);
        } else {
            positiveButton.setVisibility(View.GONE);
        }



        if (negativeBackground != 0) {
            if(negativeBackground!=-1){
                negativeButton.setBackgroundResource(negativeBackground);
            }
            negativeButton.setText(negativeText);
        } else {
            negativeButton.setVisibility(View.GONE);
        }

        // An empty title or message hides its view instead of showing a blank line.
        if (titleText.equals("")) {
            titleView.setVisibility(View.GONE);
        } else {
            titleView.setText(titleText);
        }
        if (content.equals("")) {
            messageView.setVisibility(View.GONE);
        } else {
            messageView.setText(content);
        }
        buttonBar = (LinearLayout) findViewById(R.id.hf);
        // Registering a listener makes these views clickable, so taps on them are consumed here
        // and do nothing.
        buttonBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        loadingView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        positiveButton.setOnClickListener(this);
        negativeButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);


    }

    /**
     * Reports every touch that reaches the activity as handled, so nothing further is done with
     * it.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return true;
    }

    private int counter=0;


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean onkeyDown = true;
        switch (keyCode) {
            // Back does not just close this screen. It calls ActivityStack.finishAll and reports
            // the key as handled. All other keys keep their normal handling.
            case KeyEvent.KEYCODE_BACK:
                ActivityStack.finishAll();
                break;
            default:
                onkeyDown = super.onKeyDown(keyCode, event);
                break;
        }
        return onkeyDown;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The positive button and the close button both leave through ActivityStack.finishAll.
            case R.id.jd:
            case R.id.jh:
                ActivityStack.finishAll();
                break;
            case R.id.je:
                // Disabling the button blocks a second tap from starting another download. The
                // button bar is swapped for the loading view, which hosts the progress display.
                negativeButton.setEnabled(false);
                buttonBar.setVisibility(View.GONE);
                loadingView.setVisibility(View.VISIBLE);
                startDownload(url);

                break;
        }

    }

    private void startDownload(final String url) {
        String path="1.0.0";

        // The timestamp makes each attempt, retries included, write a new file, for example
        // "<dir>/<millis>_1.0.0.apk" in the private storage directory.
        final String filePath = String.format("%s/%s_%s.apk", FileHelper.getDirPath(StorageLocation.Private),
                String.valueOf(System.currentTimeMillis()), path);


        // The call is kept so onDestroy can cancel it. A retry replaces it with the new call.
        downloadCall= HttpEngine.getInstance().download(url, filePath, true, new ProgressCallback<File>() {
            @Override
            public void onSuccess(XLCall<File> call, CallTask<File> response) {
                File file = response.body();

                // With a file in hand, it starts the install and then calls finishAll. A null body
                // instead returns RESULT_OK to the caller and closes only this activity.
                if(file!=null){
                    NotificationUtil.installApk(ForceUpdateActivity.this, file);
                    ActivityStack.finishAll();
                }else{
                    setResult(RESULT_OK);
                    finish();
                }


            }


            @Override
            public void onFailure(XLCall<File> call, Throwable t) {
                // The dialog is not cancelable, so the user must choose between the two buttons.
                // Retry starts a fresh download while the loading view stays on screen. Cancel
                // calls finishAll.
                new AlertDialog.Builder(ForceUpdateActivity.this).setMessage("下载失败，是否重试？").setPositiveButton("重试", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                                   startDownload(url);

                        dialog.dismiss();
                    }
                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                              dialog.dismiss();
                              ActivityStack.finishAll();
                    }
                }).setCancelable(false)
                        .create().show();
            }

            @Override
            public void onProgress(long currentBytes, long totalBytes, boolean done) {
               // The percentage is scaled before dividing and then clamped to 0..100. For example,
               // 512 of 2048 bytes gives 51200 / 2048 = 25.
               int x= (int) (currentBytes *100 / totalBytes);
                x= x < 0 ? 0 : x;
               int  y= x <= 100 ? x : 100;
                    updateProgress(y);

            }
        });
    }


    private void updateProgress(final int p){
        // The Handler was created with the activity, so it posts to the main thread's looper. That
        // lets progress callbacks update the views whichever thread they arrive on. The bar
        // becomes visible on the first update.
        handler.post(new Runnable() {
          @Override
          public void run() {
              progressText.setText(p + "%");
              progressBar.setProgress(p);
              progressBar.setVisibility(View.VISIBLE);
          }
      });
    }

    @Override
    protected void onDestroy() {
        // Cancels a download still in flight so its callbacks stop once the activity is destroyed.
        if(downloadCall!=null && !downloadCall.isCanceled()){
            downloadCall.cancel();
        }
        super.onDestroy();
    }
}
