/*
 * Plays an audio file from a URL on this screen, with a play/pause button and an elapsed-time
 * readout, or hands it to a background service. The activity registers itself as the
 * PlaybackListener of the shared MediaPlayerManager and starts playback in onCreate. The listener
 * callbacks then flip the prepared flag, swap the button icon and update the time. Leaving the
 * screen pauses playback in onPause and releases the shared player in onDestroy.
 */
package net.fenrezo.android.media.audio;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NotificationManagerCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import net.fenrezo.android.common.audio.MediaPlayerManager;
import net.fenrezo.android.common.base.XLBaseActivity;
import net.fenrezo.android.common.tools.AlertPopup;
import net.fenrezo.android.common.tools.NotificationUtil;
import net.fenrezo.android.common.tools.ToastUtils;
import net.fenrezo.android.media.R;
import net.fenrezo.android.media.audio.background.AudioBackgroundService;

public class AudioPreviewActivity extends XLBaseActivity implements View.OnClickListener, MediaPlayerManager.PlaybackListener {
    private static final String FILE_NAME_PARAM = "PARAM_FILE_NAME";
    private static final String FILE_URL_PARAM = "PARAM_FILE_URL";
    private TextView timeView;
    private ImageButton playButton;

    private String fileName;
    private String fileUrl;
    private boolean prepared = false;

    public static void start(Context context, String fileName, String fileUrl) {
        Intent intent = new Intent(context, AudioPreviewActivity.class);
        // With FLAG_ACTIVITY_CLEAR_TOP, if this activity is already in the task, the activities
        // above it are closed instead of a second preview being stacked on top.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra(FILE_NAME_PARAM, fileName);
        intent.putExtra(FILE_URL_PARAM, fileUrl);
        context.startActivity(intent);
    }

    @Override
    protected void initView() {
        Intent intent = getIntent();
        fileName = intent.getStringExtra(FILE_NAME_PARAM);
        if (!TextUtils.isEmpty(fileName)) {
            // Strips the last extension for the title: "lesson.mp3" becomes "lesson" and "a.b.mp3"
            // becomes "a.b", while ".mp3" (dot at index 0) or a name with no dot is kept whole.
            int i = fileName.lastIndexOf('.');
            if (i > 0) {
                fileName = fileName.substring(0, i);
            }
        }
        fileUrl = intent.getStringExtra(FILE_URL_PARAM);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_preview_audio);
        setStatusBarOrangeDark();

        MediaPlayerManager.getInstance().setListener(this);
        // fileUrl is assigned only in initView, so it must already hold the intent value here, or
        // play receives null.
        MediaPlayerManager.getInstance().play(fileUrl);
    }

    @Override
    public void initData() {
        playButton = (ImageButton) findClickableView(R.id.btn);
        timeView = (TextView) findView(R.id.time);
        if (!TextUtils.isEmpty(fileName)) {
            TextView view = (TextView) findViewById(R.id.title_text);
            view.setText(String.format("试听 %s", fileName));
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.z8) {
            setResult(RESULT_CANCELED);
            finish();
        } else if (id == R.id.title_right_image) {
            // The title's right image switches to background listening; an empty URL only shows a
            // snackbar and the screen stays.
            if (TextUtils.isEmpty(fileUrl)) {
                ToastUtils.createSnackbar("无效音频地址");
                return;
            }
            checkNotificationAndPlay();
        } else if (id == R.id.btn) {
            // Taps are ignored until onPrepared, because play or pause on an unprepared player
            // has nothing to act on.
            if (!prepared) {
                showToast("还在加载中");
                return;
            }
            // Toggles on the manager's real playing state, not on the icon, so a pause made
            // elsewhere, such as in onPause, is picked up on the next tap.
            if (!MediaPlayerManager.getInstance().isPlaying()) {
                startPlayback();
            } else {
                pausePlayback();
            }

        }
    }

    private void checkNotificationAndPlay() {
        // With notifications on, playback moves to the background at once. With them off, a dialog
        // offers either the settings screen (positive, which does not start playback) or
        // background playback anyway (negative).
        if (NotificationManagerCompat.from(this).areNotificationsEnabled()) {
            //判断通知权限
            playInBackground();
        } else {
            new AlertPopup.AlertBuilder(this, getContentView())
                    .setTitle("试听提示")
                    .setContent("小云姐姐发现您关闭了通知，这样将无法显示试听进度，建议您打开！")
                    .setNegativeText("知道了")
                    .setPositiveText("去打开")
                    .setButtonListener(new AlertPopup.ButtonClickListener() {
                        @Override
                        public void onButtonClick(View view, boolean positive) {
                            if (positive) {
                                //去打开
                                NotificationUtil.openNotificationSettings(AudioPreviewActivity.this);
                            } else {
                                //知道了
                                playInBackground();
                            }
                        }
                    }).build().show();
        }
    }


    private void playInBackground() {
        // The service gets the extension-stripped name and the URL; finish then leads to
        // onDestroy, which releases this screen's player.
        AudioBackgroundService.start(this, fileName, fileUrl);
        ToastUtils.createActionSnackbar("已切换到后台试听");
        finish();
    }

    void startPlayback() {
        MediaPlayerManager.getInstance().playOrResume(fileUrl);
        // The pause icon is set right away; onPlayStarted sets it again when the manager reports
        // that playback began.
        playButton.setImageResource(R.drawable.ic_audio_pause_big);
    }

    void pausePlayback() {
        MediaPlayerManager.getInstance().pause();
        playButton.setImageResource(R.drawable.ic_audio_play_big);
    }

    @Override
    protected void onDestroy() {
        // The player is a shared singleton, so this screen releases it when it goes away.
        MediaPlayerManager.getInstance().releasePlayer();
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The icon is not changed here, because onPaused does nothing.
        MediaPlayerManager.getInstance().pause();
    }

    @Override
    public void onPreparing() {
        prepared = false;
    }

    @Override
    public void onPrepared() {
        prepared = true;
    }

    @Override
    public void onPlayStarted() {
        playButton.setImageResource(R.drawable.ic_audio_pause_big);
    }

    @Override
    public void onPaused() {

    }

    @Override
    public void onProgress(int current, int duration) {
        // current is in milliseconds. For example, 3725000 gives 3725 s, which is formatted as
        // "01:02:05" (hours padded to two digits, then minutes and seconds).
        String hours = "" + (current / 1000) / 60 / 60;

        // Only one-digit hours get a leading zero; 100 or more hours print in full.
        if (hours.length() == 1) {
            hours = "0" + hours;
        }
        // Integer division drops the milliseconds, and % 60 keeps minutes and seconds within 0 to
        // 59.
        long minutes = (current / 1000) / 60 % 60;
        long seconds = (current / 1000) % 60;

        String time = String.format("%s:%02d:%02d", hours, minutes, seconds);
        timeView.setText(time);

    }

    @Override
    public void onPlayStopped() {
        // Shows the play icon once playback stops, so the next tap goes to startPlayback.
        playButton.setImageResource(R.drawable.ic_audio_play_big);
    }
}
