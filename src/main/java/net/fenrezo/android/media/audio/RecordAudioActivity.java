/*
 * Records a voice clip, plays it back and returns it to the caller. A local RecordState drives the
 * single main button: RECORD starts the shared AudioRecorder, RECORD_ING stops it, RECORD_COMPLETE
 * plays the file through PlayerManager and RECORD_PLAY stops playback. The screen enters
 * RECORD_ING and leaves it through the recorder's onStatusChanged callbacks, not through the taps
 * themselves, and clips under one second are discarded. Upload returns the file path and duration
 * with RESULT_FIRST_USER. An optional maximum length, given in seconds, stops recording
 * automatically and triggers a warning ten seconds before the end.
 */
package net.fenrezo.android.media.audio;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;

import net.fenrezo.android.common.audio.MediaPlayerWrapper;
import net.fenrezo.android.common.audio.PlayerManager;
import net.fenrezo.android.common.base.XLBaseActivity;
import net.fenrezo.android.common.file.FileUtils;
import net.fenrezo.android.common.permission.PermissionRequester;
import net.fenrezo.android.common.tools.DateUtil;
import net.fenrezo.android.common.tools.StatusBarUtil;
import net.fenrezo.android.common.tools.ToastUtils;
import net.fenrezo.android.core.file.FileHelper;
import net.fenrezo.android.core.file.StorageLocation;
import net.fenrezo.android.media.R;

public class RecordAudioActivity extends XLBaseActivity implements MediaPlayerWrapper.PlayerCallback, AudioRecorder.AudioRecorderListener {

    public static final int REQUEST_CODE = 22;
    public static final String PATH_EXTRA = "ARG_PATH";
    public static final String TIME_EXTRA = "ARG_TIME";
    public static final String MAX_TIME_EXTRA = "PARAM_MAX_TIME";

    /**
     * Read from the "canselect" extra; it only decides whether the select button is shown.
     */
    private boolean canSelect = false;


    enum RecordState {
        RECORD,
        RECORD_ING,
        RECORD_COMPLETE,
        RECORD_PLAY
    }

    private TextView selectButton;
    private ImageButton actionButton;
    private ImageView iconView;
    private TextView hintView;
    private TextView timeView;
    private View actionLayout;

    /**
     * Maximum length in seconds from MAX_TIME_EXTRA; 0 means no limit.
     */
    private long maxDuration;
    private RecordState state = RecordState.RECORD;
    private File recordFile = null;

    private AudioRecorder recorder;
    /**
     * Length in ms of the last kept recording, returned with TIME_EXTRA.
     */
    private long recordedDuration = 0;
    private Toast toast;

    public static void startForFragment(Fragment fragment, int requestCode, boolean canSelect) {
        Intent intent = new Intent();
        intent.putExtra("canselect", canSelect);
        intent.setClass(fragment.getActivity(), RecordAudioActivity.class);
        fragment.startActivityForResult(intent, requestCode);
    }

    public static void startForActivity(Activity activity, int requestCode, boolean canSelect) {
        Intent intent = new Intent();
        intent.putExtra("canselect", canSelect);
        launchActivityForResult(activity, requestCode, intent, RecordAudioActivity.class);
    }

    public static void startWithMaxTime(Activity activity, int requestCode, boolean canSelect, long maxTime) {
        Intent intent = new Intent();
        intent.putExtra("canselect", canSelect);
        intent.putExtra(MAX_TIME_EXTRA, maxTime);
        launchActivityForResult(activity, requestCode, intent, RecordAudioActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.setTranslucentStatus(this);
        setContentView(R.layout.ac_record_audio);
        initRecorder();
        resetRecording();
    }

    @Override
    protected void initView() {
        canSelect = getIntent().getBooleanExtra("canselect", false);
        maxDuration = getIntent().getLongExtra(MAX_TIME_EXTRA, 0);
    }


    @Override
    protected void initData() {
        findClickableView(R.id.rl_record_all);

        selectButton = (TextView) findClickableView(R.id.select_audio);

        actionButton = (ImageButton) findClickableView(R.id.btn);
        iconView = (ImageView) findView(R.id.image);
        hintView = (TextView) findView(R.id.text);

        timeView = (TextView) findClickableView(R.id.time);
        findClickableView(R.id.close);
        findClickableView(R.id.reset);
        findClickableView(R.id.upload);

        findView(R.id.info_pan);
        actionLayout = findView(R.id.action_view);

        selectButton.setVisibility(canSelect ? View.VISIBLE : View.GONE);

        // Requests the audio permission up front with no callback; recording itself still goes
        // through startWithPermission.
        PermissionRequester.requestAudio(selectButton, null);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.reset) {
            resetRecording();
        } else if (id == R.id.btn) {
            // handleMainAction itself does not change the state for RECORD or RECORD_ING; that
            // happens in onStatusChanged.
            handleMainAction();
            updateViews();
        } else if (id == R.id.select_audio) {


        } else if (id == R.id.close) {
            finish();
        } else if (id == R.id.upload) {
            // Only an existing file is returned; its path and recordedDuration go back with
            // RESULT_FIRST_USER.
            if (FileUtils.fileExists(recordFile.getPath())) {
                Intent intent = new Intent();
                intent.putExtra(PATH_EXTRA, recordFile.getPath());
                intent.putExtra(TIME_EXTRA, recordedDuration);
                setResult(RESULT_FIRST_USER, intent);
                finish();
            } else {
                showToast("请先录音");
            }

        } else if (id == R.id.rl_record_all) {
            finish();
        }

    }

    private void handleMainAction() {
        switch (state) {
            case RECORD:
                startRecording();
                break;
            case RECORD_ING:
                stopRecording();
                break;
            case RECORD_COMPLETE:
                startPlayback();
                break;
            case RECORD_PLAY:
                stopPlayback();
                break;
        }
    }

    /**
     * This stops the player only; the recorder is stopped through stopRecording.
     */
    private void stopPlayback() {
        PlayerManager.getInstance().stop();
        state = RecordState.RECORD_COMPLETE;
        updateViews();
    }


    private void startPlayback() {
        // The listener is set before prepare so that onPreparing and onPrepared reach this
        // activity; playback actually begins in onPrepared.
        PlayerManager.getInstance().setListener(this);
        PlayerManager.getInstance().prepare(recordFile.getPath());
        state = RecordState.RECORD_PLAY;
        updateViews();
    }


    private void stopRecording() {
        recorder.stop();
    }

    private void startRecording() {
        if (!Environment.getExternalStorageDirectory().exists()) {
            Toast.makeText(this, "No SDCard", Toast.LENGTH_LONG).show();
        } else {
            // Each take gets a new file in the cache "records" folder, named from
            // DateUtil.formatNow with an .mp3 suffix.
            recordFile = new File(FileHelper.getStoragePath(StorageLocation.Cache, "records", DateUtil.formatNow() + ".mp3"));
            // The order matters. prepare sets INITIALIZED, the limit must be set before the start
            // reads it, requestPrepare moves to PREPARED, and only then can startWithPermission
            // begin. Seconds become ms: 90 gives 90000.
            recorder.prepare(recordFile);
            recorder.setMaxDuration(maxDuration * 1000);
            recorder.requestPrepare();
            recorder.startWithPermission(iconView);
        }
    }

    private void resetRecording() {
        PlayerManager.getInstance().stop();
        // Deletes the previous take from disk; recordFile still points at it, so an upload after a
        // reset finds no file.
        if (recordFile != null && recordFile.exists()) {
            recordFile.delete();
        }
        state = RecordState.RECORD;
        updateViews();

    }

    private void releaseRecorder() {
        recorder.reset();
    }

    private void updateViews() {
        switch (state) {
            case RECORD:
                actionButton.setImageResource(R.drawable.ic_audio_record);

                iconView.setVisibility(View.GONE);
                timeView.setVisibility(View.GONE);
                actionLayout.setVisibility(View.GONE);

                hintView.setText("点击录音");
                hintView.setVisibility(View.VISIBLE);
                showElapsed(0);
                break;
            case RECORD_ING:
                actionButton.setImageResource(R.drawable.ic_audio_stop);
                hintView.setVisibility(View.GONE);
                timeView.setVisibility(View.VISIBLE);
                actionLayout.setVisibility(View.GONE);

                break;
            case RECORD_COMPLETE:
                timeView.setVisibility(View.VISIBLE);
                actionButton.setImageResource(R.drawable.ic_audio_start);
                actionLayout.setVisibility(View.VISIBLE);

                // Shows the full recorded length, for example 12000 ms as "00:00:12".
                showElapsed(recordedDuration);
                break;
            case RECORD_PLAY:
                timeView.setVisibility(View.VISIBLE);
                actionButton.setImageResource(R.drawable.ic_audio_stop);
                actionLayout.setVisibility(View.VISIBLE);

                break;
        }
    }


    private void initRecorder() {
        recorder = AudioRecorder.getInstance();
        recorder.setListener(this);
    }


    private void showElapsed(long elapsed) {
        // Truncates to whole seconds: 754000 ms gives 754 s, so hour 0, minute 754 / 60 = 12 and
        // sec 754 % 60 = 34, shown as "00:12:34".
        int time = (int) (elapsed / 1000);
        int hour = time / 3600;
        int minute = (time - hour * 3600) / 60;
        int sec = time % 60;
        String text = String.format("%02d:%02d:%02d", hour, minute, sec);
        timeView.setText(text);
    }

    @Override
    protected void onDestroy() {
        // stopPlayback stops the shared player; releaseRecorder stops any recording in progress
        // and leaves the shared recorder IDLE.
        stopPlayback();
        releaseRecorder();
        recorder.setListener(null);
        super.onDestroy();
    }

    @Override
    public void finish() {
        super.finish();
        // The fade transition applies on every exit, since close, upload and result forwarding all
        // go through finish.
        overridePendingTransition(R.anim.view_alpha_in, R.anim.view_alpha_out);
    }


    @Override
    public void onCompletion(MediaPlayerWrapper player) {
        // When playback reaches the end, the screen goes back to RECORD_COMPLETE.
        stopPlayback();
    }

    @Override
    public void onPrepared(MediaPlayerWrapper wrapper) {
        hintView.setText("");
        // Playback starts only once the player reports that it is prepared.
        PlayerManager.getInstance().start();
    }

    @Override
    public void onBufferingUpdate(MediaPlayerWrapper wrapper, int percent) {

    }

    @Override
    public void onSeekComplete(MediaPlayerWrapper wrapper) {

    }

    @Override
    public void onProgress(int position, int duration) {
        // During playback the time view shows the player position in ms, formatted like the
        // recording time.
        showElapsed(position);
    }


    @Override
    public void onPreparing() {
        // While the player prepares, the screen shows RECORD_COMPLETE with the full recorded
        // length.
        state = RecordState.RECORD_COMPLETE;
        showElapsed(recordedDuration);
        updateViews();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // When a child started with REQUEST_CODE answers RESULT_FIRST_USER, its data passes
        // straight back to this activity's caller.
        if (requestCode == REQUEST_CODE && resultCode == RESULT_FIRST_USER) {
            setResult(RESULT_FIRST_USER, data);
            finish();
        }
    }

    private void showSingleToast(String message) {

        // Cancelling the previous toast keeps repeated messages from queueing up.
        if (toast != null) {
            toast.cancel();
        }
        toast = Toast.makeText(this, message, Toast.LENGTH_SHORT);
        toast.show();
    }


    @Override
    public void onStatusChanged(AudioRecorder.RecordStatus status) {
        switch (status) {
            case STARTED:
                state = RecordState.RECORD_ING;
                updateViews();
                break;
            case STOPPING:
                // A take under one second is dropped: at 800 ms the too-short toast shows and the
                // screen returns to RECORD, while 2500 ms moves to RECORD_COMPLETE with
                // recordedDuration 2500. Other statuses are ignored here.
                if (recorder.getRecordedDuration() < 1000) {
                    showSingleToast("录音时间过短");
                    state = RecordState.RECORD;
                    recordedDuration = 0;
                } else {
                    state = RecordState.RECORD_COMPLETE;
                    recordedDuration = recorder.getRecordedDuration();
                }
                updateViews();
                break;
        }
    }

    @Override
    public void onVolumeChanged(int volume) {

    }

    @Override
    public void onError(int error) {
        // Only ERROR_NOT_READY is shown; ERROR_NOT_RECORDING is ignored.
        if (error == AudioRecorder.ERROR_NOT_READY) {
            showSingleToast("录音还未准备完毕，请稍后");
        }
    }

    @Override
    public void onDurationChanged(long elapsed) {
        showElapsed(elapsed);
        if (maxDuration != 0) {
            // Warns when ten whole seconds remain. A 60 s limit is 60000 ms, and at elapsed 50000
            // the difference of 10000 divides to 10. Elapsed moves in 1000 ms steps, so this fires
            // on one tick only.
            if ((maxDuration * 1000 - elapsed) / 1000 == 10) {
                ToastUtils.showToast(this, "还可以再说10秒");
            }
        }
    }
}
