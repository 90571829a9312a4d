/*
 * Round play button that plays one audio URL through the shared MediaPlayerManager and shows
 * progress on a circular bar plus a countdown of the remaining time. A click in IDLE registers
 * this view as the manager's listener and starts playback; a click in any other state releases the
 * player. Manager callbacks drive a small state machine: preparing hides the icon, and start shows
 * the playing icon and runs an animator that fills the bar from 0 to MAX_PROGRESS over the audio's
 * length. Stop returns to IDLE, restoring the title text and an empty bar.
 */
package net.fenrezo.xuelec2.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.fenrezo.android.common.audio.MediaPlayerManager;
import net.fenrezo.android.common.tools.DateUtil;
import net.fenrezo.android.ui.widget.custom.RoundProgressBar;
import net.fenrezo.xuelec2.R;

public class AudioPlayRoundLayout extends LinearLayout implements ValueAnimator.AnimatorUpdateListener, View.OnClickListener, MediaPlayerManager.PlaybackListener {

    private ImageView iconView;
    private TextView timeText;
    private RoundProgressBar progressBar;
    private ValueAnimator progressAnimator;

    private static final int STATE_IDLE = 0;//初始状态
    /**
     * Set while the player prepares; only the icon is hidden, and the text and bar are left as
     * they were.
     */
    private static final int STATE_STOPPED = 1;
    private static final int STATE_PLAYING = 2;//播放中

    /**
     * Shared scale of the round bar and the animator, so the bar fills in proportion to elapsed
     * animation time rather than to player positions.
     */
    private static final int MAX_PROGRESS = 1000;

    private int idleIconRes;//初始图标
    private int playingIconRes;//播放中图标
    private int state;// 标记当前状态
    private String title;

    private String audioUrl;

    public AudioPlayRoundLayout(Context context) {
        super(context);
        initView(context, null);
    }

    public AudioPlayRoundLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    public AudioPlayRoundLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs);
    }

    private void initView(Context context, @Nullable AttributeSet attrs) {
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.b9, this);

        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.AudioPlayRoundLayout);
        // Styleable index 0 is read as the title, and indexes 1 and 2 as the idle and playing
        // icons, each icon with a fallback resource.
        idleIconRes = array.getResourceId(1, R.mipmap.bq);
        playingIconRes = array.getResourceId(2, R.mipmap.ck);
        title = array.getString(0);
        array.recycle();

        if (TextUtils.isEmpty(title)) {
            title = "我的录音";
        }
        iconView = (ImageView) findViewById(R.id.kt);
        progressBar = (RoundProgressBar) findViewById(R.id.w5);
        progressBar.setRange(0, MAX_PROGRESS);
        timeText = (TextView) findViewById(R.id.a09);
        findViewById(R.id.hc).setOnClickListener(this);

        // Duration is set per playback in onPlayStarted from the audio length.
        progressAnimator = new ValueAnimator();
        progressAnimator.setIntValues(0, MAX_PROGRESS);
        progressAnimator.addUpdateListener(this);

        setState(STATE_IDLE);
    }

    public void setAudioUrl(String audioUrl) {
        this.audioUrl = audioUrl;
    }

    private void startPlay() {
        MediaPlayerManager.getInstance().setListener(this);
        MediaPlayerManager.getInstance().playOrResume(audioUrl);
    }

    /**
     * Releases the shared player rather than pausing it. A later click restarts from IDLE only
     * after onPlayStopped resets the state.
     */
    private void pausePlay() {
        MediaPlayerManager.getInstance().releasePlayer();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.hc: {
                // Both STOPPED and PLAYING take the else branch, so a click while the audio is
                // still preparing also releases the player.
                if (state == STATE_IDLE) {
                    startPlay();
                } else {
                    pausePlay();
                }
            }
            break;
        }
    }

    private void setState(int state) {
        this.state = state;
        switch (state) {
            case STATE_IDLE:
                iconView.setVisibility(VISIBLE);
                iconView.setImageResource(idleIconRes);
                timeText.setText(title);
                progressBar.setValue(0);
                // Cancelling here stops the bar animation when playback ends or is released, so
                // later animation updates cannot overwrite the reset value of 0.
                progressAnimator.cancel();
                break;
            case STATE_STOPPED:
                iconView.setVisibility(GONE);
                break;
            case STATE_PLAYING:
                iconView.setVisibility(VISIBLE);
                iconView.setImageResource(playingIconRes);
                progressAnimator.start();
                break;
            default:
                break;
        }
    }


    @Override
    public void onPreparing() {
        setState(STATE_STOPPED);
    }

    @Override
    public void onPaused() {

    }

    @Override
    public void onPlayStarted() {
        setState(STATE_PLAYING);
        long duration = MediaPlayerManager.getInstance().getDuration();
        // ValueAnimator.setDuration throws IllegalArgumentException on a negative value, so a
        // negative length becomes 0.
        duration = Math.max(duration, 0);
        progressAnimator.setDuration(duration);
    }

    @Override
    public void onPrepared() {

    }

    @Override
    public void onProgress(int currentDuration, int totalDuration) {
        // Remaining time; e.g. total 30000 and current 12000 give 18000 for formatCountdown.
        int temp = totalDuration - currentDuration;
        timeText.setText(DateUtil.formatCountdown(temp));
    }

    @Override
    public void onPlayStopped() {
        setState(STATE_IDLE);
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        // The cast holds because the animator was given int values only.
        progressBar.setValue((int) animation.getAnimatedValue());
    }
}
