/*
 * A play/stop button for one recorded audio URL, backed by the shared MediaPlayerManager, that
 * shows a progress bar in place of its icon while the player prepares. A click stops and releases
 * whatever the shared player is playing or preparing, makes this view the listener, and then
 * either ends this view's playback or starts its URL. The playing flag follows the manager's
 * callbacks: onPlayStarted sets it, and onPaused and onPlayStopped clear it. playIcon is shown
 * while playing and pauseIcon otherwise.
 */
package net.fenrezo.android.media.audio.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import net.fenrezo.android.common.audio.MediaPlayerManager;
import net.fenrezo.android.common.tools.ToastUtils;
import net.fenrezo.android.media.R;

public class AudioPlayIconView extends FrameLayout implements MediaPlayerManager.PlaybackListener {

    private ImageView iconView;
    private ProgressBar progressBar;

    private String audioUrl, audioId;
    private PlayListener listener;

    /**
     * hasAudio records whether the last setAudioUrl received a non-empty URL; playing is true
     * between onPlayStarted and onPaused or onPlayStopped.
     */
    private boolean hasAudio, playing;

    private Drawable playIcon, pauseIcon;

    public AudioPlayIconView(Context context) {
        this(context, null, 0);
    }

    public AudioPlayIconView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AudioPlayIconView(final Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initView(context, attrs);
    }

    private void initView(final Context context, AttributeSet attrs) {
        View view = LayoutInflater.from(context).inflate(R.layout.audio_play_icon_view, this, true);

        iconView = (ImageView) view.findViewById(R.id.audioPlay_icon);
        progressBar = (ProgressBar) view.findViewById(R.id.audioPlay_progressBar);

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.AudioPlayIconView);
        playIcon = typedArray.getDrawable(R.styleable.AudioPlayIconView_playIconDrawable);
        pauseIcon = typedArray.getDrawable(R.styleable.AudioPlayIconView_pauseIconDrawable);
        typedArray.recycle();

        setImageDrawable(playIcon, pauseIcon);

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (TextUtils.isEmpty(audioUrl)) {
                    ToastUtils.showToast(context, "无效录音文件");
                } else {
                    // The flag is captured before the shared player is stopped, so the branch
                    // below reflects this view's state at the moment of the click.
                    final boolean wasPlaying = playing;
                    // Playback or preparation on the shared player, whichever view started it, is
                    // stopped and released first, so only one play runs at a time.
                    if (MediaPlayerManager.getInstance().isPlaying() || MediaPlayerManager.getInstance().isPreparing()) {
                        MediaPlayerManager.getInstance().stop();
                        MediaPlayerManager.getInstance().releasePlayer();
                    }
                    MediaPlayerManager.getInstance().setListener(AudioPlayIconView.this);
                    // A click while this view plays acts as stop: the player is released, and
                    // onPlayStopped is called directly to reset the icon and flag.
                    if (wasPlaying) {
                        MediaPlayerManager.getInstance().releasePlayer();
                        onPlayStopped();
                    } else {
                        MediaPlayerManager.getInstance().playOrResume(audioUrl);
                    }
                }
            }
        });
    }

    public void setAudioUrl(String audioUrl) {
        // An empty URL hides the view and keeps the old URL; a non-empty one shows the view and is
        // stored.
        hasAudio = !TextUtils.isEmpty(audioUrl);
        if (!hasAudio) {
            setVisibility(View.GONE);
        } else {
            setVisibility(View.VISIBLE);
            this.audioUrl = audioUrl;
        }
    }

    public void setListener(PlayListener listener) {
        this.listener = listener;
    }

    public void setAudioId(String audioId) {
        this.audioId = audioId;
    }

    /**
     * The icon is redrawn only on a change, with playIcon for true and pauseIcon for false; the
     * player itself is not touched.
     */
    public void setPlaying(boolean playing) {
        if (this.playing != playing) {
            this.playing = playing;
            iconView.setImageDrawable(this.playing ? playIcon : pauseIcon);
        }
    }

    public void setSourceAndIcons(String audioUrl, Drawable playIcon, Drawable pauseIcon) {
        setImageDrawable(playIcon, pauseIcon);
        setAudioUrl(audioUrl);
    }

    /**
     * Returns the view to idle, with the progress bar hidden and pauseIcon shown; the playing flag
     * is left as it was.
     */
    public void setImageDrawable(Drawable playIcon, Drawable pauseIcon) {
        this.playIcon = playIcon;
        this.pauseIcon = pauseIcon;
        progressBar.setVisibility(GONE);
        iconView.setImageDrawable(this.pauseIcon);
    }

    public void pausePlayback() {
        // Pause and resume act only while this view has audio and has seen onPlayStarted.
        if (hasAudio && playing) {
            MediaPlayerManager.getInstance().pause();
        }
    }

    public void resumePlayback() {
        if (hasAudio && playing) {
            MediaPlayerManager.getInstance().resume();
        }
    }

    public void stopPlayback() {
        if (hasAudio) {
            // Releases the shared player whenever this view has audio, even if another view
            // started the playback.
            MediaPlayerManager.getInstance().releasePlayer();
        }
    }

    /**
     * The icon is hidden while preparing. onPrepared and onPlayStopped make it visible again.
     */
    @Override
    public void onPreparing() {
        iconView.setVisibility(GONE);
        progressBar.setVisibility(VISIBLE);
    }

    @Override
    public void onPrepared() {
        // playIcon is shown once the player is prepared, before onPlayStarted arrives.
        iconView.setVisibility(VISIBLE);
        iconView.setImageDrawable(playIcon);
        progressBar.setVisibility(GONE);
    }

    @Override
    public void onPlayStarted() {
        progressBar.setVisibility(GONE);
        iconView.setImageDrawable(playIcon);
        playing = true;
    }

    @Override
    public void onPaused() {
        progressBar.setVisibility(GONE);
        iconView.setImageDrawable(pauseIcon);
        playing = false;
    }

    @Override
    public void onProgress(int progress, int duration) {

    }

    @Override
    public void onPlayStopped() {
        progressBar.setVisibility(GONE);
        iconView.setImageDrawable(pauseIcon);
        iconView.setVisibility(VISIBLE);
        if (playing) {
            playing = false;
        }
    }

    public interface PlayListener {
        void onPlayStateChanged(String audioId, boolean started);
    }
}
