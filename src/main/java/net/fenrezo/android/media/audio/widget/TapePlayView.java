/*
 * A horizontal pill-shaped layout that plays one audio url through the shared MediaPlayerManager,
 * showing an icon, a loading spinner and a duration label. A click registers this view as the
 * player's listener and either releases the player or plays or resumes the url, also stopping any
 * recording on the shared AudioRecorder. The player's callbacks then swap the icon and spinner and
 * keep the playing flag in step. showProgressRatio can size the view's width in proportion to the
 * clip length, waiting for the parent's layout when its width is not known yet.
 */
package net.fenrezo.android.media.audio.widget;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import net.fenrezo.android.common.audio.MediaPlayerManager;
import net.fenrezo.android.common.tools.ScreenUtils;
import net.fenrezo.android.media.R;
import net.fenrezo.android.media.audio.AudioRecorder;

/**
 * 声音播放View
 */

public class TapePlayView extends LinearLayout implements MediaPlayerManager.PlaybackListener {
    private String url;

    private ImageView icon;
    private ProgressBar loadingBar;
    private TextView contentText;
    /**
     * Becomes true only in onPlayStarted; stopping, pausing or a click while playing reset it.
     */
    private boolean playing;
    /**
     * Lower bound on the width set by applyProgressWidth, 80dp converted to pixels in initView.
     */
    private int minWidth;

    public TapePlayView(Context context) {
        this(context, null, 0);
    }

    public TapePlayView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TapePlayView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public void setText(String text) {
        contentText.setText(text);
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setContent(String text, String url) {
        setContentAndPlay(text, url, false);
    }

    /**
     * The label shows whole seconds followed by a double quote: 3500 ms gives 3", anything under a
     * second gives 1", and zero or negative gives an empty label.
     */
    public void setDuration(long duration, String url) {
        setText(duration > 0 ? toSeconds((int) duration) + "\"" : "");
        setUrl(url);
        updateIcon();
    }

    /**
     * Autoplay calls play directly without registering this view as the player's listener; only a
     * click does that.
     */
    public void setContentAndPlay(String text, String url, boolean autoPlay) {
        setText(text);
        setUrl(url);
        updateIcon();
        if (autoPlay) {
            MediaPlayerManager.getInstance().play(url);
        }
    }

    public void setDurationAndPlay(int duration, String url, boolean autoPlay) {
        setContentAndPlay(duration > 0 ? toSeconds(duration) + "\"" : "", url, autoPlay);
    }

    /**
     * Scales against a 60-second maximum, so a 30000 ms clip gets half the available width.
     */
    public void showProgress(int progressInMilliSeconds) {
        showProgressRatio(progressInMilliSeconds, 60000);
    }

    /**
     * The view is hidden until its width is applied. If the parent has not been laid out yet,
     * available width is 0, so sizing is deferred to the next global layout pass.
     */
    public void showProgressRatio(int progress, final int max) {
        int width = getAvailableWidth();
        final float ratio = (float) progress / max;
        setVisibility(View.INVISIBLE);
        if (width == 0) {
            getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // Removed on its first call so the width is applied only once per request.
                    getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    applyProgressWidth(ratio, getAvailableWidth());
                }
            });
        } else {
            applyProgressWidth(ratio, width);
        }
    }

    /**
     * The ratio is capped at 1 and the result raised to minWidth; e.g. width 600 and ratio 0.25
     * give 150, which becomes minWidth if that is larger. Requires LinearLayout.LayoutParams,
     * because of the cast.
     */
    public void applyProgressWidth(float ratio, int width) {
        int targetWidth = (int) (Math.min(ratio, 1) * width);
        targetWidth = Math.max(targetWidth, minWidth);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) getLayoutParams();
        params.width = targetWidth;
        setLayoutParams(params);
        setVisibility(View.VISIBLE);
    }

    /**
     * The parent's inner width minus this view's horizontal margins, never below 0; it is 0 when
     * there is no parent View or the parent has no width yet.
     */
    private int getAvailableWidth() {
        if (!(getParent() instanceof View)) {
            return 0;
        }
        View parent = (View) getParent();
        int width = parent.getWidth() - parent.getPaddingLeft() - parent.getPaddingRight();
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) getLayoutParams();
        return Math.max(width - params.leftMargin - params.rightMargin, 0);
    }

    /**
     * Integer division floors to whole seconds, with 1 as the minimum.
     */
    private int toSeconds(int milliSeconds) {
        return Math.max(milliSeconds / 1000, 1);
    }

    /**
     * Inflating with attachToRoot true adds the layout's children to this view and returns this
     * view, so the lookups below search its own children.
     */
    void initView(Context context) {
        setBackgroundResource(R.drawable.circle_blue_selector);
        setGravity(Gravity.CENTER_VERTICAL);
        setOrientation(LinearLayout.HORIZONTAL);
        minWidth = ScreenUtils.dpToPx(80);
        int leftPadding = ScreenUtils.dpToPx(12);
        int rightPadding = ScreenUtils.dpToPx(6);
        int tbPadding = ScreenUtils.dpToPx(4);
        setPadding(leftPadding, tbPadding, rightPadding, tbPadding);
        View containerView = LayoutInflater.from(context).inflate(R.layout.view_tap_play, this, true);
        contentText = (TextView) containerView.findViewById(R.id.textView_tape_play);
        icon = (ImageView) containerView.findViewById(R.id.imageView_tap_play);
        loadingBar = (ProgressBar) containerView.findViewById(R.id.progress_tap_play);
        updateIcon();
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Registering at click time makes this view the target of the shared player's
                // callbacks. When stopping, onPlayStopped is called directly instead of waiting
                // for a callback.
                MediaPlayerManager.getInstance().setListener(TapePlayView.this);
                if (playing) {
                    MediaPlayerManager.getInstance().releasePlayer();
                    onPlayStopped();
                } else {
                    MediaPlayerManager.getInstance().playOrResume(url);
                    AudioRecorder.getInstance().stop();
                }
            }
        });
    }

    /**
     * Always sets the static frame, which also replaces a running playing animation.
     */
    public void updateIcon() {
        icon.setImageResource(R.mipmap.tape_play_animation_3);
    }

    /**
     * Resets the icon and releases the shared player even if this view was not the one playing.
     */
    public void stopPlayback() {
        if (playing) {
            playing = false;
        }
        updateIcon();
        MediaPlayerManager.getInstance().releasePlayer();
    }

    public boolean isPlaying() {
        return playing;
    }


    @Override
    public void onPreparing() {
        icon.setVisibility(View.GONE);
        loadingBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void onPrepared() {
        icon.setVisibility(View.VISIBLE);
        loadingBar.setVisibility(View.GONE);
    }

    @Override
    public void onPlayStarted() {
        // The cast requires sound_playing_animation to be an animation-list drawable.
        icon.setImageResource(R.drawable.sound_playing_animation);
        AnimationDrawable animationDrawable = (AnimationDrawable) icon.getDrawable();
        animationDrawable.start();
        playing = true;
    }

    @Override
    public void onPaused() {
        playing = false;
        updateIcon();
    }

    @Override
    public void onProgress(int currentProgress, int duration) {

    }

    /**
     * Restores the icon, hides the spinner and clears the playing flag, covering a stop that
     * happens while still preparing.
     */
    @Override
    public void onPlayStopped() {
        playing = false;
        icon.setVisibility(View.VISIBLE);
        loadingBar.setVisibility(View.GONE);
        updateIcon();
    }
}
