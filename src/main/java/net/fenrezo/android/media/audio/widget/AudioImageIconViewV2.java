/*
 * A tappable icon that plays an audio URL through the shared MediaPlayerManager singleton and
 * animates a ripple while playing. The view keeps no playback flags of its own: togglePlay asks
 * the manager whether it is playing and either pauses it or calls startPlay. startPlay registers
 * this view as the manager's listener before requesting playback. The manager's onPlayStarted,
 * onPaused and onPlayStopped callbacks then post STATE_PLAYING or STATE_IDLE to StateHandlerV2.
 * StateHandlerV2 swaps the two drawables and starts or stops the ripple on the thread that built
 * the view.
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

import net.fenrezo.android.common.audio.MediaPlayerManager;
import net.fenrezo.android.common.tools.ToastUtils;
import net.fenrezo.android.common.widget.RippleBackground;
import net.fenrezo.android.media.R;
import net.fenrezo.android.media.audio.AudioRecorder;

public class AudioImageIconViewV2 extends FrameLayout implements MediaPlayerManager.PlaybackListener {

    private RippleBackground rippleBackground;
    private ImageView imageView;

    private Drawable idleDrawable, playingDrawable;
    private static final int STATE_IDLE = 1, STATE_PLAYING = 2;
    private StateHandlerV2 handler;
    private String audioUrl;
    private float progressValue;

    private ViewClickListener recordListener;

    public AudioImageIconViewV2(Context context) {
        this(context, null, 0);
    }

    public AudioImageIconViewV2(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AudioImageIconViewV2(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initViews(context);

        // Reuses the AudioImageIconView styleable, so this view reads the same imageResource and
        // playingImageResource attributes.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.AudioImageIconView);
        idleDrawable = typedArray.getDrawable(R.styleable.AudioImageIconView_imageResource);
        playingDrawable = typedArray.getDrawable(R.styleable.AudioImageIconView_playingImageResource);
        typedArray.recycle();

        if (idleDrawable != null) {
            imageView.setImageDrawable(idleDrawable);
        }

        // The handler binds to the looper of the constructing thread; each message posted from a
        // callback updates the views on that thread.
        handler = new StateHandlerV2(this);

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                togglePlay();
            }
        });
    }

    public void togglePlay() {
        // isPlaying reports the shared player, so a tap here pauses playback even when another
        // caller started it.
        if (MediaPlayerManager.getInstance().isPlaying()) {
            pausePlay();
        } else {
            startPlay();
        }
    }

    public void startPlay() {
        if (TextUtils.isEmpty(audioUrl)) {
            ToastUtils.showToast(getContext(), "无效音频文件");
        } else {
            // A prepare in progress on the shared player blocks a new start and shows a toast
            // instead.
            if (MediaPlayerManager.getInstance().isPreparing()) {
                ToastUtils.showToast(getContext(), "正在缓冲中...");
            } else {
                // The listener is set before playOrResume so that the callbacks for this play
                // request reach this view.
                MediaPlayerManager.getInstance().setListener(this);
                MediaPlayerManager.getInstance().seekTo(0);
                MediaPlayerManager.getInstance().playOrResume(audioUrl);
                AudioRecorder.getInstance().stop();
            }
        }
    }

    public void pausePlay() {
        MediaPlayerManager.getInstance().pause();
        // The icon is reset here directly, without waiting for an onPaused callback.
        handler.sendEmptyMessage(STATE_IDLE);
    }

    private void initViews(Context context) {
        View root = LayoutInflater.from(context).inflate(R.layout.ripple_image_view, this, true);
        rippleBackground = (RippleBackground) root.findViewById(R.id.ripple_background);
        imageView = (ImageView) root.findViewById(R.id.ripple_image);
    }

    /**
     * Left and top are the fallbacks: any horizontal value other than CENTER_HORIZONTAL or RIGHT
     * aligns left, and the vertical rules work the same way. For example, NO_GRAVITY (0) sets
     * ALIGN_PARENT_LEFT and ALIGN_PARENT_TOP, while CENTER sets CENTER_HORIZONTAL and
     * CENTER_VERTICAL. All six rules are written on every call, and the cast requires imageView to
     * sit in a RelativeLayout.
     */
    public void setGravity(int gravity) {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) imageView.getLayoutParams();
        int horizontal = gravity & Gravity.HORIZONTAL_GRAVITY_MASK;
        int vertical = gravity & Gravity.VERTICAL_GRAVITY_MASK;
        boolean centerH = horizontal == Gravity.CENTER_HORIZONTAL;
        boolean right = horizontal == Gravity.RIGHT;
        boolean centerV = vertical == Gravity.CENTER_VERTICAL;
        boolean bottom = vertical == Gravity.BOTTOM;
        params.addRule(RelativeLayout.ALIGN_PARENT_LEFT, !centerH && !right ? RelativeLayout.TRUE : 0);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL, centerH ? RelativeLayout.TRUE : 0);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, right ? RelativeLayout.TRUE : 0);
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP, !centerV && !bottom ? RelativeLayout.TRUE : 0);
        params.addRule(RelativeLayout.CENTER_VERTICAL, centerV ? RelativeLayout.TRUE : 0);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, bottom ? RelativeLayout.TRUE : 0);
        imageView.setLayoutParams(params);
    }

    public void setRippleRadius(int radiusInPx) {
        // The radius is applied at once on the calling thread, not through a message.
        handler.applyRippleRadius(radiusInPx);
    }

    /**
     * An empty URL is ignored and the previous one stays in use.
     */
    public void setAudioUrl(String url) {
        if (!TextUtils.isEmpty(url)) {
            this.audioUrl = url;
        }
    }

    public void setRecordListener(ViewClickListener listener) {
        this.recordListener = listener;
    }

    /**
     * Preparing, prepared and progress leave the icon unchanged; only start, pause and stop switch
     * it.
     */
    @Override
    public void onPreparing() {

    }

    @Override
    public void onPrepared() {

    }

    @Override
    public void onPlayStarted() {
        handler.sendEmptyMessage(STATE_PLAYING);
        // recordListener hears of a start through onRecordClick, and of a pause or stop through
        // onPlayClick.
        if (recordListener != null) {
            recordListener.onRecordClick(this);
        }
    }

    @Override
    public void onPaused() {
        handler.sendEmptyMessage(STATE_IDLE);
        if (recordListener != null) {
            recordListener.onPlayClick(this);
        }
    }

    @Override
    public void onProgress(int current, int duration) {

    }

    @Override
    public void onPlayStopped() {
        handler.sendEmptyMessage(STATE_IDLE);
        if (recordListener != null) {
            recordListener.onPlayClick(this);
        }
    }

    /**
     * Static, with a weak reference, so queued messages don't keep the view reachable; once the
     * view is collected, messages are dropped.
     */
    public static class StateHandlerV2 extends Handler {

        WeakReference<AudioImageIconViewV2> viewRef;

        public StateHandlerV2(AudioImageIconViewV2 view) {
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
            AudioImageIconViewV2 view = viewRef.get();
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
