/*
 * Counts elapsed time upward, calling onTick about every interval with the elapsed milliseconds
 * minus paused time, snapped to the nearest tick when within SNAP_TOLERANCE_MS. start() resets the
 * count and ticks 0 at once. pause() stops ticks and records when they stopped, and resume() adds
 * the paused span to totalPaused before ticking again. The Handler runs on the Looper of the
 * creating thread and shares all state with the control methods under the Stopwatch lock.
 */
package net.fenrezo.android.common.tools;

import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;

/**
 * 简单计时器，按Tick间隔回调已计时长，并对齐到最近的Tick点
 */
public abstract class Stopwatch {

    private final long interval;

    private long startTime;   // 计时开始的时间戳
    /**
     * 0 means not paused; resume() adds to totalPaused only when this is non-zero.
     */
    private long pausedAt;

    // 标记计时已停止，已在队列中的Tick消息将被忽略
    private boolean stopped = false;

    /**
     * For example, started at 10000 and paused from 12000 to 15000, a tick at 17000 reports 17000
     * - 10000 - 3000 = 4000.
     */
    private long totalPaused;

    private static final int SNAP_TOLERANCE_MS = 30;
    private static final int MSG_TICK = 1;

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            synchronized (Stopwatch.this) {
                if (stopped) {
                    return;
                }

                long tickTime = SystemClock.elapsedRealtime();
                long elapsed = tickTime - startTime - totalPaused;
                long snap = alignElapsed(elapsed);
                onTick(snap);

                long processTime = SystemClock.elapsedRealtime() - tickTime;

                // With interval 1000 and 1400 ms spent in onTick, delay goes -400, then 600.
                long delay = interval - processTime;
                while (delay < 0) {
                    delay += interval;
                }

                sendMessageDelayed(obtainMessage(MSG_TICK), delay);
            }
        }
    };

    /**
     * @param interval Tick间隔时间
     */
    public Stopwatch(long interval) {
        this.interval = interval;
    }

    public Stopwatch() {
        // The default interval is 1000 ms.
        this(1000);
    }


    /**
     * 停止计时，预埋的Tick消息将被清理，如需再开始执行相同功能，调用{@code start}
     */
    public final synchronized void stop() {
        stopped = true;
        handler.removeMessages(MSG_TICK);
    }

    /**
     * 开始或重新开始计时
     */
    public final synchronized Stopwatch start() {
        stopped = false;
        handler.removeMessages(MSG_TICK);
        onTick(0);
        handler.sendMessageDelayed(handler.obtainMessage(MSG_TICK), interval);
        startTime = SystemClock.elapsedRealtime();
        pausedAt = 0;
        totalPaused = 0;
        return this;
    }

    /**
     * 暂停计时。内部会调用{@code stop}接口
     */
    public final synchronized void pause() {
        // Only a running stopwatch records a pause; calling pause twice keeps the first pausedAt.
        if (!stopped) {
            stop();
            pausedAt = SystemClock.elapsedRealtime();
        }
    }

    /**
     * 恢复计时。如果需要重新计时，调用{@code start}方法
     */
    public final synchronized void resume() {
        // Does nothing while running. After stop() without pause(), pausedAt is 0, so the stopped
        // span is not subtracted and counts as elapsed time.
        if (stopped) {
            if (pausedAt != 0) {
                totalPaused += (SystemClock.elapsedRealtime() - pausedAt);
            }
            pausedAt = 0;

            stopped = false;
            handler.removeMessages(MSG_TICK);
            // The first tick after resume waits a full interval, not the rest of the interrupted
            // one.
            handler.sendMessageDelayed(handler.obtainMessage(MSG_TICK), interval);
        }
    }


    /**
     * Callback fired on regular interval.
     *
     * @param millisElapsed The time elapsed since the timer started.
     */
    public abstract void onTick(long millisElapsed);


    /**
     * Search the nearest tick point
     *
     * @param millisSinceStart The elapsed time when the tick is invoked
     * @return The snapped value
     */
    private long alignElapsed(long millisSinceStart) {
        // The same rounding as CountdownTimer: with interval 1000, 2990 becomes 3000, 3025 becomes
        // 3000, and 3500 stays unchanged.
        long snap = millisSinceStart % interval;
        if (snap > 0) {
            if (snap <= SNAP_TOLERANCE_MS) {
                millisSinceStart -= snap;
            } else if (snap >= interval - SNAP_TOLERANCE_MS) {
                millisSinceStart += interval - snap;
            }
        }

        return millisSinceStart;
    }
}
