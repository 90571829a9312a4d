/*
 * A tappable icon that plays a PCM audio URL through the shared PcmAudioPlayer and animates a
 * ripple while playing. A tap runs togglePlay. With no URL or while buffering, togglePlay only
 * shows a toast; otherwise it either stops current playback or requests playback with this view as
 * listener and stops the AudioRecorder. The buffering and playing flags follow one request from
 * togglePlay through the player's onStart or onError callback. Those callbacks post STATE_PLAYING
 * or STATE_IDLE to StateHandler, which swaps the two drawables and starts or stops the ripple on
 * the thread that built the view.
 */
package net.fenrezo.android.media.audio.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.lang.ref.WeakReference;

import net.fenrezo.android.common.audio.PcmAudioPlayer;
import net.fenrezo.android.common.tools.ToastUtils;
import net.fenrezo.android.common.widget.RippleBackground;
import net.fenrezo.android.media.R;
import net.fenrezo.android.media.audio.AudioRecorder;

public class AudioImageIconView extends FrameLayout implements PcmAudioPlayer.PlayListener {

    private RippleBackground rippleBackground;
    private ImageView imageView;

    /**
     * Both drawables come from XML attributes and may be null; a null drawable leaves the current
     * image in place.
     */
    private Drawable idleDrawable, playingDrawable;
    private static final int STATE_IDLE = 1, STATE_PLAYING = 2;
    private StateHandler handler;
    private String audioUrl;
    /**
     * Passed to play as stored; it stays 0 until setAudioUrl or setAudioUrlWithSpeed stores a URL.
     */
    private float speed;
    /**
     * buffering is true from the play request until onStart or onError; playing is true from
     * onStart until stopIfPlaying or onError.
     */
    private boolean buffering, playing;

    private ViewClickListener recordListener;

    public AudioImageIconView(Context context) {
        this(context, null, 0);
    }

    public AudioImageIconView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AudioImageIconView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // The views are inflated first because the attribute drawables are applied to imageView.
        initViews(context);

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.AudioImageIconView);
        idleDrawable = typedArray.getDrawable(R.styleable.AudioImageIconView_imageResource);
        playingDrawable = typedArray.getDrawable(R.styleable.AudioImageIconView_playingImageResource);
        typedArray.recycle();

        if (idleDrawable != null) {
            imageView.setImageDrawable(idleDrawable);
        }

        // The handler binds to the looper of the constructing thread, so state changes reported by
        // player callbacks are applied to the views on that thread.
        handler = new StateHandler(this);

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                togglePlay();
            }
        });
    }

    public void togglePlay() {
        if (TextUtils.isEmpty(audioUrl)) {
            ToastUtils.showToast(getContext(), "无效音频文件");
        } else if (buffering) {
            ToastUtils.showToast(getContext(), "正在缓冲中...");
        } else {
            // playing is set true in onStart, so a tap after playback has begun goes through
            // stopIfPlaying. That call releases the track and returns to idle instead of starting
            // another play.
            if (!stopIfPlaying()) {
                buffering = true;
                PcmAudioPlayer.getInstance().play(getContext(), audioUrl, speed, this);
                AudioRecorder.getInstance().stop();
            }
        }
    }

    /**
     * Returns whether playback had started. During buffering, playing is still false, so the call
     * does nothing and returns false.
     */
    public boolean stopIfPlaying() {
        boolean wasPlaying = playing;
        if (wasPlaying) {
            PcmAudioPlayer.getInstance().releaseTrack();
            // The icon reset goes through the handler, the same way as the player callbacks.
            handler.sendEmptyMessage(STATE_IDLE);
            playing = false;
        }
        return wasPlaying;
    }

    private void initViews(Context context) {
        View root = LayoutInflater.from(context).inflate(R.layout.ripple_image_view, this, true);
        rippleBackground = (RippleBackground) root.findViewById(R.id.ripple_background);
        imageView = (ImageView) root.findViewById(R.id.ripple_image);
    }

    /**
     * Each of the six rules is set or cleared on every call, so an earlier gravity leaves nothing
     * behind. For example, RIGHT|CENTER_VERTICAL sets ALIGN_PARENT_RIGHT and CENTER_VERTICAL and
     * clears the other four, and a gravity without horizontal bits clears all three horizontal
     * rules. The cast requires imageView to sit in a RelativeLayout.
     */
    public void setGravity(int gravity) {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) imageView.getLayoutParams();
        int horizontal = gravity & Gravity.HORIZONTAL_GRAVITY_MASK;
        int vertical = gravity & Gravity.VERTICAL_GRAVITY_MASK;
        params.addRule(RelativeLayout.ALIGN_PARENT_LEFT, horizontal == Gravity.LEFT ? RelativeLayout.TRUE : 0);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, horizontal == Gravity.RIGHT ? RelativeLayout.TRUE : 0);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL, horizontal == Gravity.CENTER_HORIZONTAL ? RelativeLayout.TRUE : 0);
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP, vertical == Gravity.TOP ? RelativeLayout.TRUE : 0);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, vertical == Gravity.BOTTOM ? RelativeLayout.TRUE : 0);
        params.addRule(RelativeLayout.CENTER_VERTICAL, vertical == Gravity.CENTER_VERTICAL ? RelativeLayout.TRUE : 0);
        imageView.setLayoutParams(params);
    }

    public void setRippleRadius(int radiusInPx) {
        // The radius is applied at once on the calling thread, not through a message.
        handler.applyRippleRadius(radiusInPx);
    }

    /**
     * speed defaults to 1 and is passed to PcmAudioPlayer.play unchanged.
     */
    public void setAudioUrl(String url) {
        setAudioUrlWithSpeed(url, 1f);
    }

    public void setAudioUrlWithSpeed(String url, float speed) {
        // An empty URL is ignored, so the previous URL and speed stay in use.
        if (!TextUtils.isEmpty(url)) {
            this.audioUrl = url;
            this.speed = speed;
        }
    }

    public void setRecordListener(ViewClickListener listener) {
        this.recordListener = listener;
    }

    @Override
    public void onError() {
        // Both flags are cleared, so the next tap starts a fresh play request instead of hitting
        // the buffering toast.
        playing = false;
        buffering = false;
        handler.sendEmptyMessage(STATE_IDLE);
        // recordListener hears of an error through onPlayClick and of a start through
        // onRecordClick.
        if (recordListener != null) {
            recordListener.onPlayClick(this);
        }
    }

    @Override
    public void onStart() {
        buffering = false;
        playing = true;
        handler.sendEmptyMessage(STATE_PLAYING);
        if (recordListener != null) {
            recordListener.onRecordClick(this);
        }
    }

    /**
     * Static, with a weak reference, so queued messages don't keep the view reachable; once the
     * view is collected, messages are dropped.
     */
    public static class StateHandler extends Handler {
        WeakReference<AudioImageIconView> viewRef;

        public StateHandler(AudioImageIconView view) {
            viewRef = new WeakReference<>(view);
        }

        public void applyRippleRadius(int radiusInPx) {
            if (viewRef == null || viewRef.get() == null) {
                return;
            }
            viewRef.get().rippleBackground.setRippleRadius(radiusInPx);
        }

        @Override
        public void handleMessage(Message msg) {
            AudioImageIconView view = viewRef.get();
            if (view != null) {
                // Message codes other than the two states are ignored.
                switch (msg.what) {
                    case STATE_IDLE:
                        if (view.rippleBackground != null) {
                            view.rippleBackground.stopRippleAnimation();
                        }
                        if (view.idleDrawable != null) {
                            view.imageView.setImageDrawable(view.idleDrawable);
                        }
                        break;
                    case STATE_PLAYING:
                        if (view.rippleBackground != null) {
                            view.rippleBackground.startRippleAnimation();
                        }
                        if (view.playingDrawable != null) {
                            view.imageView.setImageDrawable(view.playingDrawable);
                        }
                        break;
                }
            }
        }
    }
}
