/*
 * Records microphone audio to an MP3 file through one shared MP3Recorder and reports progress to a
 * single listener. A recording moves through prepare (INITIALIZED), requestPrepare (PREPARED),
 * startWithPermission (STARTED once the audio permission is granted) and stop (STOPPING).
 * requestPrepare, startRecording and stop check the current status and report an error code
 * instead of acting when it does not fit. While recording, one Timer reports the elapsed time each
 * second and can stop at maxDuration, and another reports the input level every 100 ms. reset
 * returns to IDLE from any state.
 */
package net.fenrezo.android.media.audio;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;

import com.czt.mp3recorder.MP3Recorder;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;

import net.fenrezo.android.common.permission.PermissionRequester;

public class AudioRecorder {

    public enum RecordStatus {
        IDLE,
        INITIALIZED,
        PREPARED,
        STARTED,
        PAUSEED,
        STOPPING
    }

    /**
     * Error codes are distinct bits, 1 and 2, passed to onError.
     */
    public static final int ERROR_NOT_READY = 1;
    public static final int ERROR_NOT_RECORDING = 1 << 1;

    /**
     * Time of the last accepted requestPrepare; 0 means none since creation or the last reset.
     */
    private long lastPrepareTime;

    private static AudioRecorder INSTANCE = new AudioRecorder();

    private RecordStatus status = RecordStatus.IDLE;
    /**
     * Created when the class loads; prepare recreates it only if it is null.
     */
    private MP3Recorder mp3Recorder = new MP3Recorder();

    private Timer elapsedTimer;
    private long startTime;
    private long stopTime;
    private long elapsed;
    private String filePath = "";
    private long maxDuration;

    /**
     * Held weakly, so the listener must be referenced elsewhere; once it is collected, callbacks
     * stop with no error.
     */
    private WeakReference<AudioRecorderListener> listenerRef;
    public Timer levelTimer;
    private Handler handler = new Handler(Looper.getMainLooper());


    private AudioRecorder() {
    }

    public static AudioRecorder getInstance() {
        return INSTANCE;
    }

    public void prepare(File audioFile) {
        if (mp3Recorder == null) {
            mp3Recorder = new MP3Recorder();
        }
        mp3Recorder.setRecordFile(audioFile.getPath());
        filePath = audioFile.getPath();
        setStatus(RecordStatus.INITIALIZED);
    }

    public void prepareFromPath(String filePath) {
        prepare(new File(filePath));
    }

    public void requestPrepare() {

        // The call is rejected if the last accepted prepare was under a second ago, or if the
        // status is neither INITIALIZED nor STOPPING. Example: accepted at t=5000 ms, a call at
        // t=5600 gives 600 < 1000 and ERROR_NOT_READY; a call at t=6200 passes if the status
        // allows.
        if ((lastPrepareTime != 0 && System.currentTimeMillis() - lastPrepareTime < 1000)
                || (status != RecordStatus.INITIALIZED && status != RecordStatus.STOPPING)) {
            //限制录音频率
            if (hasListener()) {
                listenerRef.get().onError(ERROR_NOT_READY);
            }
            Log.d("MediaRecordUtil", "prepare error , now status" + status);

            return;
        }
        lastPrepareTime = System.currentTimeMillis();
        setStatus(RecordStatus.PREPARED);
    }

    private boolean hasListener() {
        return listenerRef != null && listenerRef.get() != null;
    }

    public synchronized void startWithPermission(View view) {
        // Recording starts only inside the permission callback, and only if permission was
        // granted; a denial leaves the status PREPARED and reports no error.
        PermissionRequester.requestAudio(view, new PermissionRequester.PermissionCallback() {
            @Override
            public void onResult(boolean permitted) {
                if (permitted) {
                    startRecording();
                }
            }
        });
    }

    private synchronized void startRecording() {
        if (status != RecordStatus.PREPARED) {
            if (hasListener()) {
                listenerRef.get().onError(ERROR_NOT_RECORDING);
            }
            Log.d("MediaRecordUtil", "start error , now status" + status);

            return;
        }
        // Setting stopTime equal to startTime makes getRecordedDuration read 0 until stop records
        // the real end time.
        stopTime = startTime = System.currentTimeMillis();
        try {
            // A false return from start reports ERROR_NOT_READY and leaves the status PREPARED.
            if (!mp3Recorder.start()) {
                if (hasListener()) {
                    listenerRef.get().onError(ERROR_NOT_READY);
                }
                return;
            }
            startElapsedTimer();
            setStatus(RecordStatus.STARTED);
            startLevelTimer();

        } catch (Exception exp) {
            exp.printStackTrace();
            // On an exception both timers are cancelled, so no ticks are reported for a failed
            // start.
            stopElapsedTimer();
            stopLevelTimer();
            if (hasListener()) {
                listenerRef.get().onError(ERROR_NOT_READY);
            }
        }
    }

    public MP3Recorder getMp3Recorder() {
        return mp3Recorder;
    }

    private void startElapsedTimer() {
        // An existing timer is kept as it is, so a repeated start does not add a second schedule.
        if (elapsedTimer == null) {
            elapsedTimer = new Timer();
            // maxDuration is in ms: at 60000 a one-shot task fires after 60 s and posts stop to
            // the main thread; at 0 or below no limit is scheduled.
            if (maxDuration > 0) {
                // stop automatically once the maximum duration has passed
                elapsedTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                stop();
                            }
                        });
                    }
                }, maxDuration);
            }
            // elapsed counts ticks rather than reading the clock, so after three ticks it is 3000;
            // the increment and the listener call both run on the main looper.
            elapsed = 0;
            // report the elapsed time once per second on the main thread
            elapsedTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            elapsed += 1000;
                            if (hasListener()) {
                                listenerRef.get().onDurationChanged(elapsed);
                            }
                        }
                    });
                }
            }, 1000, 1000);
        }
    }

    private void stopElapsedTimer() {
        if (elapsedTimer != null) {
            elapsedTimer.cancel();
            elapsedTimer = null;
        }

    }

    public void pause() {
        throw new RuntimeException("pause method is unrealized");
    }

    public void stop() {
        if (status != RecordStatus.STARTED) {
            if (hasListener()) {
                listenerRef.get().onError(ERROR_NOT_RECORDING);

            }
            Log.d("MediaRecordUtil", "stop error , now status" + status);
            return;
        }
        // stopTime is recorded before the STOPPING notification, so a listener reading
        // getRecordedDuration then gets the final length.
        stopTime = System.currentTimeMillis();
        mp3Recorder.stop();
        stopElapsedTimer();
        stopLevelTimer();
        setStatus(RecordStatus.STOPPING);
    }

    public long getRecordedDuration() {
        return stopTime - startTime;
    }

    public void reset() {
        // The listener is dropped first, so the stop below and the change to IDLE are not reported
        // to it.
        listenerRef = null;
        if (status == RecordStatus.STARTED) {
            stop();
        }

        filePath = null;
        // Zeroing lastPrepareTime lifts the one-second limit for the next requestPrepare.
        startTime = stopTime = lastPrepareTime = 0;
        setStatus(RecordStatus.IDLE);
    }

    public void setListener(AudioRecorderListener listener) {
        if (listener == null) {
            listenerRef = null;
        } else {
            listenerRef = new WeakReference<AudioRecorderListener>(listener);
        }
    }


    private void setStatus(RecordStatus status) {
        this.status = status;
        if (hasListener()) {
            listenerRef.get().onStatusChanged(status);
        }
    }

    private void startLevelTimer() {
        if (levelTimer == null) {
            levelTimer = new Timer();
            // This task is not posted to the main looper, so onVolumeChanged runs on the Timer's
            // own thread, first at once and then every 100 ms.
            levelTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    if (hasListener()) {
                        listenerRef.get().onVolumeChanged(getAmplitude());
                    }
                }
            }, 0, 100);
        }
    }

    public String getFilePath() {
        return filePath;
    }

    public void clearFilePath() {
        // Sets an empty string, whereas reset sets the path to null.
        filePath = "";
    }

    public int getAmplitude() {
        return mp3Recorder.getVolume();
    }

    private void stopLevelTimer() {
        if (levelTimer != null) {
            levelTimer.cancel();
            levelTimer = null;
        }
    }

    public long getMaxDuration() {
        return maxDuration;
    }

    public void setMaxDuration(long maxDuration) {
        this.maxDuration = maxDuration;
    }

    public interface AudioRecorderListener {
        void onStatusChanged(RecordStatus status);

        void onVolumeChanged(int amplitude);

        void onDurationChanged(long millSeconds);

        void onError(int error);
    }
}
