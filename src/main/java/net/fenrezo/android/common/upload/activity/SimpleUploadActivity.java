/*
 * Runs a blocking upload screen: the caller passes up to two resource lists as intent extras. The
 * screen merges them into one list for a ResourceUploader, shows its progress, and returns the
 * uploaded resources split back into the two lists as the activity result. IntentBuilder writes
 * the input extras and the static getters read the result extras, both under the same two keys.
 * Uploads only start if initView runs before initData, because initData starts the uploader that
 * initView creates. Upload callbacks then update the text views; success, a declined retry or a
 * confirmed back press finishes the screen with a fade.
 */
package net.fenrezo.android.common.upload.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import net.fenrezo.android.common.R;
import net.fenrezo.android.common.base.XLBaseActivity;
import net.fenrezo.android.common.component.ActivityStarter;
import net.fenrezo.android.common.model.M_Resource;
import net.fenrezo.android.common.tools.CollectionUtils2;
import net.fenrezo.android.common.tools.ToastUtils;
import net.fenrezo.android.common.upload.ResourceUploader;
import net.fenrezo.android.common.upload.UploadListener;
import net.fenrezo.android.core.ui.AppContext;

public class SimpleUploadActivity extends XLBaseActivity implements UploadListener {

    /**
     * Key for the first list, used both for the input extra and for the result extra written in
     * onSuccess.
     */
    public static final String FIRST_ATTACH_LIST_KEY = "PARAM_FIRST_ATTACH_LIST";
    public static final String SECOND_ATTACH_LIST_KEY = "PARAM_SECOND_ATTACH_LIST";
    /**
     * Second input list, kept after initView so onSuccess can match uploaded results back to it.
     */
    private List<M_Resource> secondList;
    /**
     * Emptiness flags recorded in initView; onSuccess uses them to decide how to split the
     * results.
     */
    private boolean firstListEmpty;
    private boolean secondListEmpty;
    /**
     * Null when initView returned early (no intent, or both lists empty), so every use checks for
     * null.
     */
    private ResourceUploader uploadRunner;
    private TextView percentText;
    private TextView statusText;
    /**
     * Only assigned in initView from the PARAM_IS_LANDSCAPE extra; false until then.
     */
    private boolean landscape;

    public static IntentBuilder builder(Fragment fragment) {
        return new IntentBuilder(fragment);
    }

    public static IntentBuilder builder(Activity activity) {
        return new IntentBuilder(activity);
    }

    /**
     * Reads the first list from a result intent returned by this screen; a null intent gives null,
     * and so does an absent extra, through getSerializableExtra.
     */
    public static List<M_Resource> getFirstAttachList(Intent intent) {
        if (intent == null) {
            return null;
        }

        return (List<M_Resource>) intent.getSerializableExtra(FIRST_ATTACH_LIST_KEY);
    }

    /**
     * Same as getFirstAttachList, for the second-list key.
     */
    public static List<M_Resource> getSecondAttachList(Intent intent) {
        if (intent == null) {
            return null;
        }

        return (List<M_Resource>) intent.getSerializableExtra(SECOND_ATTACH_LIST_KEY);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_simple_upload);
        // landscape is only true here if initView has already run, since that is the only place it
        // is set.
        if (landscape) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
    }

    @Override
    protected void initView() {
        Intent intent = getIntent();
        if (intent == null) {
            return;
        }

        List<M_Resource> firstList = (List<M_Resource>) intent.getSerializableExtra(FIRST_ATTACH_LIST_KEY);
        secondList = (List<M_Resource>) intent.getSerializableExtra(SECOND_ATTACH_LIST_KEY);
        landscape = intent.getBooleanExtra("PARAM_IS_LANDSCAPE", false);
        firstListEmpty = CollectionUtils2.isEmpty(firstList);
        secondListEmpty = CollectionUtils2.isEmpty(secondList);

        // With nothing to upload the screen finishes at once with RESULT_CANCELED, and
        // uploadRunner stays null.
        if (firstListEmpty && secondListEmpty) {
            //没有要传的资源,直接退出
            setResult(RESULT_CANCELED);
            finishWithAnimation();
            return;
        }

        // If only the second list has items, a fresh list sized for it becomes the merge target.
        if (firstListEmpty) {
            firstList = new ArrayList<>(secondList.size());
        }

        // The upload list is the first items followed by the second; for example, first [A, B] and
        // second [C] give [A, B, C].
        if (!secondListEmpty) {
            firstList.addAll(secondList);
        }

        uploadRunner = new ResourceUploader(firstList, this);

    }

    @Override
    protected void initData() {
        // Views are found before the upload starts, because onPreparing and onProgress write to
        // them.
        percentText = (TextView) findView(R.id.tv_simpleUpload_percent);
        statusText = (TextView) findView(R.id.tv_simpleUpload_text);
        if (uploadRunner != null) {
            uploadRunner.start();
        }
    }

    @Override
    public void onPreparing() {
        percentText.setText("0%");
        statusText.setText("上传准备中...");
    }

    @Override
    public void onProgress(float percent, int currentIndex, int totalCount, boolean compressing, long uploadedBytes, long totalSize) {
        // percent is treated as a fraction: 0.456 becomes 45.6, which is truncated to 45%.
        percentText.setText(String.format("%d%%", (int) (percent * 100F)));
        statusText.setText(String.format("正在上传中... %d/%d", currentIndex, totalCount));
    }

    @Override
    public void onSuccess(List<M_Resource> resources) {
        Intent intent = new Intent();

        // Only one list was sent, so all results go back under that list's key.
        if (secondListEmpty) {
            intent.putExtra(FIRST_ATTACH_LIST_KEY, (Serializable)resources);
        } else if (firstListEmpty) {
            intent.putExtra(SECOND_ATTACH_LIST_KEY, (Serializable)resources);
        } else {
            // Both lists were sent. Each second-list item takes the first result whose path or
            // URL, when non-null on the second-list item, equals its own; that result moves into
            // matchList and is removed from resources, and what remains goes back as the first
            // list. For example, second [C] and results [A', B', C'], where C' shares C's path,
            // give first [A', B'] and second [C']. A second-list item with no match adds nothing.
            int size = secondList.size();
            List<M_Resource> matchList = new ArrayList<>(size);
            for (int i = 0; i < size; i++) {
                M_Resource mResource1 = secondList.get(i);
                for (int i1 = 0; i1 < resources.size(); i1++) {
                    M_Resource mResource2 = resources.get(i1);
                    boolean equalPath = mResource1.getPath() != null && CollectionUtils2.isEqual(mResource1.getPath(), mResource2.getPath());
                    boolean equalUrl = mResource1.getUrl() != null && CollectionUtils2.isEqual(mResource1.getUrl(), mResource2.getUrl());

                    if (equalPath || equalUrl) {
                        matchList.add(mResource2);
                        // The break right after remove ends the scan before the shifted indices
                        // matter; the removal changes the list handed in by the uploader.
                        resources.remove(i1);
                        break;
                    }
                }
            }

            intent.putExtra(FIRST_ATTACH_LIST_KEY, (Serializable)resources);
            intent.putExtra(SECOND_ATTACH_LIST_KEY, (Serializable)matchList);
        }

        setResult(RESULT_OK, intent);
        finishWithAnimation();
    }

    @Override
    public void onFail() {
        // When isActivityAlive reports false, no dialog is built; the failure is shown as a toast
        // on the application context instead.
        if (!isActivityAlive()) {
            ToastUtils.showBottomToast(AppContext.getApplication(), "上传失败");
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View view = View.inflate(this, R.layout.alert_upload, null);
        TextView textView1 = (TextView) view.findViewById(R.id.android_alert_text);
        textView1.setVisibility(View.VISIBLE);
        textView1.setText("上传失败，是否重试");

        TextView textView2 = (TextView) view.findViewById(R.id.android_alert_title);
        textView2.setText("提醒");

        TextView cancelBtn = (TextView) view.findViewById(R.id.android_alert_negative_btn);
        cancelBtn.setText("取消");
        // Declining the retry ends the screen as cancelled.
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finishWithAnimation();
            }
        });

        TextView confirmBtn = (TextView) view.findViewById(R.id.android_alert_positive_btn);
        confirmBtn.setText("确认");
        // Not cancelable, so the user must pick a button; the dialog is created before the confirm
        // listener so that listener can dismiss it.
        final AlertDialog alertDialog = builder.setView(view).setCancelable(false).create();
        confirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                if (uploadRunner != null) {
                    // A retry reuses the same uploader and its merged list.
                    uploadRunner.start();
                }
            }
        });

        alertDialog.show();
    }

    @Override
    public void onAlert(String msg) {
        ToastUtils.showBottomToast(this, msg);
    }

    /**
     * finish comes first, then overridePendingTransition replaces the exit animation with the fade
     * pair.
     */
    private void finishWithAnimation() {
        finish();
        overridePendingTransition(R.anim.view_alpha_in, R.anim.view_alpha_out);
    }

    /**
     * super.onBackPressed is never called, so back only leaves through this dialog's confirm
     * button.
     */
    @Override
    public void onBackPressed() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View view = View.inflate(this, R.layout.alert_upload, null);
        TextView textView1 = (TextView) view.findViewById(R.id.android_alert_text);
        textView1.setVisibility(View.VISIBLE);
        textView1.setText("正在上传中，确定离开吗");

        TextView textView2 = (TextView) view.findViewById(R.id.android_alert_title);
        textView2.setText("提醒");

        TextView cancelBtn = (TextView) view.findViewById(R.id.android_alert_negative_btn);
        cancelBtn.setText("取消");

        TextView confirmBtn = (TextView) view.findViewById(R.id.android_alert_positive_btn);
        confirmBtn.setText("确认");

        final AlertDialog alertDialog = builder.setView(view).setCancelable(false).create();
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel only closes the dialog; the upload keeps going.
                alertDialog.cancel();
            }
        });

        confirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (uploadRunner != null) {
                    // The upload is cancelled before the screen finishes with RESULT_CANCELED.
                    uploadRunner.cancel();
                }
                setResult(RESULT_CANCELED);
                finishWithAnimation();
            }
        });
        alertDialog.show();
    }

    /**
     * Starter for this screen: callers set one or both lists, and putLandscapeExtra writes them
     * into the launch intent next to the base class's extras.
     */
    public static class IntentBuilder extends ActivityStarter {

        private List<M_Resource> firstList, secondList;

        public IntentBuilder(Fragment fragment) {
            super(fragment);
        }

        public IntentBuilder(Activity activity) {
            super(activity);
        }

        @Override
        protected Class<? extends Activity> defaultTargetClass() {
            return SimpleUploadActivity.class;
        }

        public IntentBuilder setFirstList(List<M_Resource> firstList) {
            this.firstList = firstList;
            return this;
        }

        /**
         * Wraps one resource in a single-item list; null clears the list so it is not sent.
         */
        public IntentBuilder setFirstResource(M_Resource resource) {
            if (resource == null) {
                this.firstList = null;
                return this;
            }

            this.firstList = new ArrayList<>(1);
            this.firstList.add(resource);
            return this;
        }

        public IntentBuilder setSecondList(List<M_Resource> secondList) {
            this.secondList = secondList;
            return this;
        }

        public IntentBuilder setSecondResource(M_Resource resource) {
            if (resource == null) {
                this.secondList = null;
                return this;
            }

            this.secondList = new ArrayList<>(1);
            this.secondList.add(resource);
            return this;
        }

        @Override
        protected void putLandscapeExtra(Intent intent) {
            super.putLandscapeExtra(intent);
            // Empty or null lists are left out, and initView reads that back as empty. Lists are
            // cast to ArrayList, so lists given to setFirstList or setSecondList must be ArrayList
            // instances, or a ClassCastException is thrown.
            if (!CollectionUtils2.isEmpty(firstList)) {
                intent.putExtra(FIRST_ATTACH_LIST_KEY, (ArrayList<M_Resource>) firstList);
            }
            if (!CollectionUtils2.isEmpty(secondList)) {
                intent.putExtra(SECOND_ATTACH_LIST_KEY, (ArrayList<M_Resource>) secondList);
            }
        }
    }
}
