/*
 * An image button that starts and stops audio recording on the shared AudioRecorder singleton. A
 * click re-registers this view as the recorder's listener and either stops recording or, if the
 * RecordListener allows, prepares and starts a new one at recordPath. The recorder's callbacks
 * then swap the start and stop icons, set the recording flag and forward ticks, start and finish
 * events to the RecordListener. Recordings are capped at 39 seconds, a warning appears when about
 * 10 seconds remain, and recordings shorter than one second are cleared and reported as failed.
 */
package net.fenrezo.android.media.audio.widget;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Toast;

import java.io.File;

import net.fenrezo.android.common.tools.DateUtil;
import net.fenrezo.android.common.tools.ToastUtils;
import net.fenrezo.android.core.file.FileHelper;
import net.fenrezo.android.core.file.StorageLocation;
import net.fenrezo.android.media.R;
import net.fenrezo.android.media.audio.AudioRecorder;

/**
 * 点击录音
 */
public class RecordButtonView extends AppCompatImageView implements AudioRecorder.AudioRecorderListener {

    /**
     * Changed only through showStopIcon and showStartIcon, that is, by recorder callbacks and not
     * directly by a click.
     */
    private boolean recording;

    private AudioRecorder recordUtil;
    private RecordListener listener;

    public interface RecordListener {
        void onTick(int db);

        /**
         * 录音结束
         *
         * @param recordPath 录音的路径
         * @param failed     录音过短或出错时为true
         */
        void onRecordFinished(String recordPath, boolean failed);

        /**
         * Lets the listener refuse a start; it is not consulted when stopping.
         */
        boolean canStartRecord();

        void onRecordStarted();
    }

    public RecordButtonView(Context context) {
        super(context);
        initView();
    }


    public RecordButtonView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RecordButtonView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        // The recorder is a shared singleton, so the listener and maximum duration are set again
        // on every click, making the clicked button the one that receives callbacks.
        recordUtil = AudioRecorder.getInstance();
        // Computes the default temp-file path once; later recordings reuse that same path unless
        // setRecordPath is called again.
        setRecordPath(null);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same 39-second limit that onDurationChanged counts down from.
                recordUtil.setMaxDuration(39000L);
                recordUtil.setListener(RecordButtonView.this);
                if (recording) {
                    recordUtil.stop();
                } else {
                    // With no listener, starting is always allowed.
                    if (listener == null || listener.canStartRecord()) {
                        // Order matters: the target path is set and preparation requested before
                        // the permission-checked start.
                        recordUtil.prepareFromPath(recordPath);
                        recordUtil.requestPrepare();
                        recordUtil.startWithPermission(RecordButtonView.this);
                    }
                }
            }
        });
    }

    private String recordPath;

    public void setRecordPath(String path) {
        // Null or empty input yields the temp storage directory plus a timestamp and ".mp3"; any
        // other string is used unchanged.
        recordPath = TextUtils.isEmpty(path) ? new File(String.format("%s/%s%s", FileHelper.getDirPath(StorageLocation.Temp), DateUtil.getTimeStamp(), ".mp3")).getPath() : path;
    }

    public long getRecordTime() {
        return recordUtil.getRecordedDuration();
    }

    /**
     * Only asks the recorder to stop; the icon and listener update arrive later through the
     * STOPPING status.
     */
    public void stopRecording() {
        if (recording) {
            recordUtil.stop();
        }
    }

    private void showStopIcon() {
        recording = true;
        setImageResource(R.mipmap.ic_record_stop);
    }

    private void showStartIcon() {
        recording = false;
        setImageResource(R.mipmap.ic_record_start);
    }

    public boolean isRecording() {
        return recording;
    }

    public AudioRecorder getMediaRecordUtil() {
        return recordUtil;
    }


    @Override
    public void onStatusChanged(AudioRecorder.RecordStatus status) {
        boolean tooShort = false;
        switch (status) {
            case STARTED:
                showStopIcon();
                if (listener != null) {
                    listener.onRecordStarted();
                }
                break;
            case STOPPING:
                showStartIcon();
                // Under 1000 ms the file path is cleared before the listener is notified, so
                // onRecordFinished receives the cleared path together with failed = true.
                if (recordUtil.getRecordedDuration() < 1000) {
                    Toast.makeText(getContext(), "录音时间过短", Toast.LENGTH_SHORT).show();
                    recordUtil.clearFilePath();
                    tooShort = true;
                }
                if (listener != null) {
                    listener.onRecordFinished(recordUtil.getFilePath(), tooShort);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onVolumeChanged(int db) {
        if (listener != null) {
            listener.onTick(db);
        }
    }

    @Override
    public void onError(int error) {
        showStartIcon();
        // Only ERROR_NOT_READY shows a toast; every error resets the icon and reports failure.
        if (error == AudioRecorder.ERROR_NOT_READY) {
            Toast.makeText(getContext(), "录音还在准备中,请稍等", Toast.LENGTH_SHORT).show();
        }

        if (listener != null) {
            listener.onRecordFinished(recordUtil.getFilePath(), true);
        }
    }

    @Override
    public void onDurationChanged(long recordedMillis) {
        // Remaining time is floored to whole seconds, so the toast appears for every duration
        // callback while 10000 to 10999 ms remain; e.g. 28200 ms recorded leaves 10800 ms, which
        // counts as 10.
        long unRecord = 39000L - recordedMillis;
        if (unRecord / 1000 == 10) {
            ToastUtils.showToast(getContext(), "还可以再说10秒");
        }
    }


    public void setListener(RecordListener listener) {
        this.listener = listener;
    }
}
