/*
 * Inline audio bar that plays one source through its own AudioPlayer and shows a loading or
 * playing indicator, elapsed and total time, and a draggable seek bar. play() resets any running
 * playback, starts the new source and makes the bar visible. The player reports back through the
 * PlaybackListener callbacks, which update the indicators and the seek bar. Closing, from the
 * close button or when playback stops, notifies the optional MediaCallback, hides the bar and
 * resets it; release() frees the player itself.
 */
package net.fenrezo.xuelec2.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import net.fenrezo.android.common.audio.AudioPlayer;
import net.fenrezo.android.common.audio.MediaPlayerManager;
import net.fenrezo.android.common.tools.DateUtil;
import net.fenrezo.xuelec2.R;

public class AudioPlayHorizontalProgressLayout extends LinearLayout implements View.OnClickListener, SeekBar.OnSeekBarChangeListener, MediaPlayerManager.PlaybackListener {

    private TextView timeText;
    private SeekBar seekBar;
    private View loadingView;
    private View playingView;

    private AudioPlayer player;

    /**
     * Optional hook for the host: onPreparing fires when the player starts preparing, and onStop
     * fires when the bar closes.
     */
    public interface MediaCallback {

        void onPreparing();

        void onStop();
    }

    private MediaCallback mediaCallBack;

    public AudioPlayHorizontalProgressLayout(Context context) {
        super(context);
        initView(context, null);
    }

    public AudioPlayHorizontalProgressLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    public AudioPlayHorizontalProgressLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs);
    }

    private void initView(Context context, @Nullable AttributeSet attrs) {
        LayoutInflater.from(context).inflate(R.layout.b7, this);
        setOrientation(LinearLayout.HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);

        findViewById(R.id.hb).setOnClickListener(this);
        player = new AudioPlayer(this);
        timeText = (TextView) findViewById(R.id.a08);
        seekBar = (SeekBar) findViewById(R.id.hd);
        loadingView = findViewById(R.id.a7l);
        playingView = findViewById(R.id.t6);

    }

    public void setMediaCallBack(MediaCallback mediaCallBack) {
        this.mediaCallBack = mediaCallBack;
    }

    public void play(String source) {
        if (TextUtils.isEmpty(source)) {
            return;
        }
        // A visible bar means a previous source may still be playing, so it is stopped before the
        // new one starts.
        if (getVisibility() == VISIBLE) {
            reset();
        }
        // The seek listener is attached only while a source is active; reset removes it, so drags
        // on an idle bar never reach seekTo.
        seekBar.setOnSeekBarChangeListener(this);
        player.setSource(source);
        player.play();
        setVisibility(VISIBLE);
    }

    public void reset() {
        player.stop();
        seekBar.setOnSeekBarChangeListener(null);
        seekBar.setProgress(0);
        timeText.setText("00:00/00:00");
    }

    public void close() {
        if (mediaCallBack != null) {
            mediaCallBack.onStop();
        }
        setVisibility(GONE);
        reset();
    }

    public void release() {
        player.release();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.hb) {
            close();
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Progress units match the player's own, because onProgress sets the bar's max to the
        // total duration.
        player.seekTo(seekBar.getProgress());
    }

    @Override
    public void onPrepared() {
        playingView.setVisibility(VISIBLE);
        loadingView.setVisibility(GONE);
    }

    @Override
    public void onPaused() {

    }

    @Override
    public void onPreparing() {
        if (mediaCallBack != null) {
            mediaCallBack.onPreparing();
        }
        playingView.setVisibility(GONE);
        loadingView.setVisibility(VISIBLE);
    }

    @Override
    public void onPlayStarted() {

    }

    @Override
    public void onProgress(int currentDuration, int totalDuration) {
        String currentDurationString = DateUtil.formatMediaTime(currentDuration);
        String totalDurationString = DateUtil.formatMediaTime(totalDuration);
        timeText.setText(String.format("%s/%s", currentDurationString, totalDurationString));
        // Max is set before progress so the new progress is not clamped by an older, smaller max;
        // e.g. total 90000 and current 45000 put the thumb halfway.
        seekBar.setMax(totalDuration);
        seekBar.setProgress(currentDuration);
    }

    @Override
    public void onPlayStopped() {
        // Playback ending closes the bar the same way as the close button, including the onStop
        // callback.
        close();
    }
}
