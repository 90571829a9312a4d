/*
 * Steps a set of MultiRoundRectWaveView frames in a loop driven by a Handler. Each message sets
 * every view to currentPos, advances currentPos with wrap-around at frameCount, and schedules the
 * next message frameDelay later. start and show begin the loop; stop and hide end it by removing
 * the pending message.
 */
package net.fenrezo.xuelec2.view;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;
import android.view.View;

public class WaveAnimator {

    private final static int WHAT_WAVE = 3300;

    private int currentPos;
    private int frameCount;
    private int frameDelay;

    private MultiRoundRectWaveView[] waveViews;

    /**
     * The Handler binds to the looper of the thread that constructs this object.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == WHAT_WAVE) {
                for (MultiRoundRectWaveView view : waveViews) {
                    view.setCurPos(currentPos);
                }
                currentPos++;
                if (currentPos >= frameCount) {
                    currentPos = 0;
                }
            }

            sendEmptyMessageDelayed(WHAT_WAVE, frameDelay);
        }
    };

    public WaveAnimator(int frameCount, int frameTime, MultiRoundRectWaveView... waveViews) {
        this.frameCount = frameCount;
        // Per-frame delay in whole milliseconds: frameTime 1000 over 30 frames gives 33.
        this.frameDelay = (int) (frameTime * 1.0f / frameCount);
        this.waveViews = waveViews;
    }

    public void start() {
        // Clearing the pending message first keeps repeated start calls from running two loops at
        // once.
        handler.removeMessages(WHAT_WAVE);
        handler.sendEmptyMessage(WHAT_WAVE);
    }

    public void stop() {
        handler.removeMessages(WHAT_WAVE);
    }

    public void show() {
        for (MultiRoundRectWaveView view : waveViews) {
            view.setVisibility(View.VISIBLE);
        }
        start();
    }

    public void hide() {
        for (MultiRoundRectWaveView view : waveViews) {
            view.setVisibility(View.GONE);
        }
        stop();
    }
}
