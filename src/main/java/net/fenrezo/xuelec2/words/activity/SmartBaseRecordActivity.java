/*
 * Provides a base for activities that record the user reading English aloud and have it scored. A
 * SpeechEvaluator is built and initialised off the UI thread in initRecorder, and its events are
 * forwarded to abstract hooks through recordListener. Subclasses call startEvaluation and
 * stopRecording only after onRecordSuccess; before that, or on bad input, these calls report
 * onRecordError instead. The recorder field is replaced and released under the activity's monitor,
 * so a background initialisation that finishes after onDestroy cannot leave an engine behind.
 */
package net.fenrezo.xuelec2.words.activity;

import android.support.annotation.Nullable;
import android.text.TextUtils;

import net.fenrezo.android.common.base.XLBaseActivity;
import net.fenrezo.android.common.permission.PermissionRequester;
import net.fenrezo.android.common.tools.ToastUtils;
import net.fenrezo.android.common.widget.LoadingIndicatorView;
import net.fenrezo.android.core.concurrent.XLTask;
import net.fenrezo.android.core.ui.Logger2;
import net.fenrezo.android.evaluation.EvalListener;
import net.fenrezo.android.evaluation.SpeechEvaluator;
import net.fenrezo.xuelec2.R;

import org.json.JSONObject;

public abstract class SmartBaseRecordActivity extends XLBaseActivity {
    protected SpeechEvaluator recorder;
    /**
     * Set while an initialisation task runs and cleared on success, error or cancellation. A
     * second initRecorder call during that time shows loading but starts no new task.
     */
    private boolean isRecognizing = false;
    /**
     * The single listener every evaluator created here receives. It routes start, score and error
     * events to the subclass hooks.
     */
    protected final EvalListener recordListener = new EvalListener() {
        @Override
        public void onStart() {
            onRecordStart();
        }

        @Override
        public void onScore(int score, JSONObject result) {
            onScoreResult(score, result);
        }

        @Override
        public void onError() {
            onRecordError();
        }
    };

    @Override
    protected void initView() {
        PermissionRequester.requestAudio(getContentView(), new PermissionRequester.PermissionCallback() {
            @Override
            public void onResult(boolean granted) {
                if (!granted) {
                    ToastUtils.createSnackbar("请开启录音、麦克风权限");
                }
            }
        });
    }

    protected abstract void onRecordStart();

    protected abstract void onScoreResult(int score, JSONObject result);

    protected abstract void onRecordSuccess();

    protected abstract void onRecordError();

    protected void initRecorder() {
        if (getLoadingView() != null) {
            getLoadingView().showLoading();
        }
        if (!isRecognizing) {
            isRecognizing = true;
            new XLTask() {

                @Override
                protected Object doInBackground() throws Throwable {
                    return initRecorderIfAlive();
                }

                @Override
                protected void onPostExecute(Object o) {
                    onCheckResult((Boolean) o);
                }

                @Override
                protected void onError(Throwable e) {
                    isRecognizing = false;
                    showLoadError();
                    Logger2.verboseThrowable(e);
                }

                @Override
                protected void onCancelled() {
                    isRecognizing = false;
                    showLoadError();
                }

                protected Boolean initRecorderIfAlive() {
                    boolean res = false;
                    if (isActivityAlive()) {
                        // Any earlier engine is finished before a new one is built. initEngine
                        // runs outside the lock, so a slow start does not block onDestroy.
                        releaseRecorder();
                        SpeechEvaluator created = new SpeechEvaluator(SmartBaseRecordActivity.this, recordListener);
                        res = created.initEngine();
                        // onDestroy releases under the same lock, after isDestroyed() turns true.
                        synchronized (SmartBaseRecordActivity.this) {
                            recorder = created;
                            // releaseRecorder is synchronized on the same activity object, so
                            // calling it inside this block re-enters the lock that is already
                            // held.
                            if (!isActivityAlive()) {
                                releaseRecorder();
                                res = false;
                            }
                        }
                    }
                    // The result is false when the activity was not alive at the start, when
                    // initEngine fails, or when the activity died during setup. All three cases
                    // end in showLoadError.
                    return res;
                }

                protected void onCheckResult(Boolean aBoolean) {
                    isRecognizing = false;
                    if (aBoolean) {
                        if (getLoadingView() != null) {
                            getLoadingView().showSuccess();
                        }
                        onRecordSuccess();
                    } else {
                        showLoadError();
                    }
                }

                private void showLoadError() {
                    if (getLoadingView() != null) {
                        getLoadingView().showErrorMessage(getString(R.string.bh));
                    }
                }
            }.executeWith(this);
        }
    }

    @Nullable
    protected abstract LoadingIndicatorView getLoadingView();

    /**
     * 停止录音
     */
    public void stopRecording() {
        // With no recorder, or when stop throws, the subclass still gets onRecordError, so its
        // recording UI can reset.
        if (recorder == null) {
            recordListener.onError();
        } else {
            try {
                recorder.stop();
            } catch (Exception e) {
                e.printStackTrace();
                recordListener.onError();
            }
        }
    }

    /**
     * 获取录音tag
     *
     * @return
     */
    public String getRecordedText() {
        // Returns the current session id, or an empty string when no recorder exists.
        return recorder != null ? recorder.getSessionId() : "";
    }


    /**
     * 开始评测
     *
     * @param text 文字内容
     */
    public void startEvaluation(String text) {
        // A missing recorder or empty text counts as an error, and no evaluation starts.
        if (recorder == null || TextUtils.isEmpty(text)) {
            recordListener.onError();
            return;
        }

        Logger2.debugMessage("startRecordEnglish: " + text);
        recorder.evaluateEnglish(text);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        releaseRecorder();
    }

    private synchronized void releaseRecorder() {
        // Errors from finishRecording are only logged. The field is cleared in every case, so
        // later calls see no recorder.
        if (recorder != null) {
            try {
                recorder.finishRecording();
            } catch (Throwable e) {
                Logger2.verboseThrowable(e);
            }
            recorder = null;
        }
    }
}
