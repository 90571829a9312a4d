/*
 * Speaker icon that plays one audio URL through the shared MediaPlayerManager and mirrors playback
 * state in its own icon. Clicking or calling play() stops any playback in progress, registers this
 * view as the player's listener, and starts the URL. The player then drives the view through the
 * PlaybackListener callbacks: a loading spinner while preparing, the animated playing drawable
 * while playing, and the idle drawable after a pause or stop. The isPlaying flag is set only by
 * these callbacks and decides whether a click starts or stops playback.
 */
package net.fenrezo.xuelec2.words.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import net.fenrezo.android.common.audio.MediaPlayerManager;
import net.fenrezo.android.common.tools.ToastUtils;
import net.fenrezo.xuelec2.R;

public class AudioSpeakerAnimView extends FrameLayout implements MediaPlayerManager.PlaybackListener {

    private ImageView speakerImage;
    /**
     * Must be an AnimationDrawable, because onPlayStarted casts the image drawable to one and
     * starts it.
     */
    private Drawable playingDrawable;
    private Drawable idleDrawable;
    /**
     * Set true only in onPlayStarted and cleared in onPaused and onPlayStopped, so it follows the
     * player's callbacks rather than the click.
     */
    private boolean isPlaying;
    private String audioUrl;
    /**
     * When false, the spinner never replaces the icon during preparation.
     */
    private boolean showLoading;
    private ProgressBar loadingView;

    public AudioSpeakerAnimView(Context context) {
        this(context, null);
    }

    public AudioSpeakerAnimView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AudioSpeakerAnimView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs);
    }

    public void initView(final Context context, @Nullable AttributeSet attrs) {
        View rootView = LayoutInflater.from(context).inflate(R.layout.cw, this, true);
        speakerImage = rootView.findViewById(R.id.ku);
        loadingView = rootView.findViewById(R.id.t7);
        // Styleable index 1 supplies the playing drawable, index 0 the idle one, and index 2 the
        // loading flag, which defaults to true when absent.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.AudioSpeakerAnimView);
        playingDrawable = typedArray.getDrawable(1);
        idleDrawable = typedArray.getDrawable(0);
        showLoading = typedArray.getBoolean(2, true);
        typedArray.recycle();
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (TextUtils.isEmpty(audioUrl)) {
                    ToastUtils.showToast(context, "无效录音文件");
                    return;
                }

                // Captured before the shared player is stopped, so the choice between stopping and
                // starting rests on this view's state at the moment of the click.
                final boolean wasPlaying = isPlaying;
                if (MediaPlayerManager.getInstance().isPlaying() || MediaPlayerManager.getInstance().isPreparing()) {
                    MediaPlayerManager.getInstance().stop();
                    MediaPlayerManager.getInstance().releasePlayer();
                }

                MediaPlayerManager.getInstance().setListener(AudioSpeakerAnimView.this);

                // A second click while playing only stops playback and resets the icon directly;
                // otherwise the URL is started and the callbacks update the icon.
                if (wasPlaying) {
                    MediaPlayerManager.getInstance().releasePlayer();
                    onPlayStopped();
                } else {
                    MediaPlayerManager.getInstance().playOrResume(audioUrl);
                }
            }
        });

        speakerImage.setImageDrawable(idleDrawable);
    }

    public void setAudioUrl(String audioUrl) {
        this.audioUrl = audioUrl;
    }

    @Override
    public void onPreparing() {
        if (showLoading) {
            speakerImage.setVisibility(GONE);
            loadingView.setVisibility(VISIBLE);
        }
    }

    @Override
    public void onPrepared() {
        speakerImage.setVisibility(VISIBLE);
        speakerImage.setImageDrawable(playingDrawable);
        loadingView.setVisibility(GONE);
    }

    @Override
    public void onPlayStarted() {
        isPlaying = true;
        speakerImage.setImageDrawable(playingDrawable);
        ((AnimationDrawable) speakerImage.getDrawable()).start();
        loadingView.setVisibility(GONE);
    }

    @Override
    public void onPaused() {
        isPlaying = false;
        speakerImage.setImageDrawable(idleDrawable);
        loadingView.setVisibility(GONE);
    }

    @Override
    public void onProgress(int curPosition, int totalDuration) {

    }

    @Override
    public void onPlayStopped() {
        loadingView.setVisibility(GONE);
        speakerImage.setImageDrawable(idleDrawable);
        speakerImage.setVisibility(VISIBLE);
        // Clearing the flag lets the next click or play() start playback again instead of stopping
        // it.
        if (isPlaying) {
            isPlaying = false;
        }
    }

    public void play() {
        // Does nothing while this view is already playing; an empty URL shows a snackbar instead
        // of the toast used by clicks.
        if (isPlaying) {
            return;
        }

        if (TextUtils.isEmpty(audioUrl)) {
            ToastUtils.createSnackbar("无效录音文件");
            return;
        }

        if (MediaPlayerManager.getInstance().isPlaying() || MediaPlayerManager.getInstance().isPreparing()) {
            MediaPlayerManager.getInstance().stop();
            MediaPlayerManager.getInstance().releasePlayer();
        }
        MediaPlayerManager.getInstance().setListener(this);
        MediaPlayerManager.getInstance().playOrResume(audioUrl);
    }

    public void pause() {
        if (TextUtils.isEmpty(audioUrl)) {
            return;
        }

        // Pauses the shared player only while this view believes it is playing.
        if (isPlaying) {
            MediaPlayerManager.getInstance().pause();
        }
    }

    public void stop() {
        if (TextUtils.isEmpty(audioUrl)) {
            return;
        }

        // Releases the shared player without calling onPlayStopped here, so the icon resets only
        // if the player reports the stop.
        MediaPlayerManager.getInstance().releasePlayer();
    }
}
