/*
 * An idle countdown that starts with start(), marks the app as timed out after 30 minutes, and
 * then shows a CountDownDialog over the top activity unless that activity's class is in the
 * excluded set. The timed-out flag outlives a refused show, so a later showPopupIfAllowed call
 * from the lifecycle tracker can still show the dialog. stop() cancels the countdown and clears
 * the flag. Dismissing the dialog drops it and calls start() again, which begins a fresh 30-minute
 * countdown.
 */
package net.fenrezo.xuelec2.idlepopup;

import android.app.Activity;
import android.content.DialogInterface;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import net.fenrezo.android.common.tools.ActivityStack;
import net.fenrezo.android.common.tools.ActivityUtils;
import net.fenrezo.android.common.tools.CountdownTimer;
import net.fenrezo.xuelec2.question.activity.C2QuestionAnswerActivity;
import net.fenrezo.xuelec2.view.CountDownDialog;
import net.fenrezo.xuelec2.words.activity.ParagraphSpeakActivity;
import net.fenrezo.xuelec2.words.activity.SmartSentenceLetterActivity;
import net.fenrezo.xuelec2.words.activity.SmartSentenceQuesActivity;
import net.fenrezo.xuelec2.words.activity.SmartTestActivity;
import net.fenrezo.xuelec2.words.activity.SmartWordQuesActivity;
import net.fenrezo.xuelec2.wrongcoach.WrongQuestionActivity;

/**
 * Monitors idle time of the app and shows a dialog on top of all activities except for those excluded ones.
 */
public class IdlePopupManager {
    private static final long IDLE_TIMEOUT_MS = TimeUnit.MINUTES.toMillis(30);
    private CountDownDialog dialog;
    private CountdownTimer timer;

    /**
     * Set only when the timer finishes and cleared only by stop(); showPopupIfAllowed does nothing
     * while it is false.
     */
    private boolean timedOut = false;

    private Set<Class> excludedActivities = new HashSet<>();

    public IdlePopupManager() {
        excludedActivities.add(SmartWordQuesActivity.class);
        excludedActivities.add(SmartTestActivity.class);
        excludedActivities.add(C2QuestionAnswerActivity.class);
        excludedActivities.add(WrongQuestionActivity.class);
        excludedActivities.add(SmartSentenceQuesActivity.class);
        excludedActivities.add(ParagraphSpeakActivity.class);
        excludedActivities.add(SmartSentenceLetterActivity.class);
    }

    public void start() {
        // While a dialog is showing, start() does nothing, so the countdown is not restarted
        // underneath it.
        if (dialog == null || !dialog.isShowing()) {
            if (timer == null) {
                timer = new CountdownTimer(IDLE_TIMEOUT_MS, 1000) {
                    @Override
                    public void onTick(long l, long l1) {

                    }

                    @Override
                    public void onFinish() {
                        timedOut = true;
                        showPopupIfAllowed();
                    }
                };
            }
            // Cancelling first makes each start() reset to the full timeout and clear timedOut,
            // instead of continuing an earlier run.
            stop();
            timer.start();
        }
    }

    public void stop() {
        timer.cancel();
        timedOut = false;
    }

    public void showPopupIfAllowed() {
        if (timedOut) {
            Activity topActivity = ActivityStack.getTopActivity();
            Class topActivityClass = ActivityStack.getTopActivityClass();
            // If the top activity is not alive or is excluded, nothing is shown but timedOut stays
            // true, so the popup appears on the next allowed call.
            if (ActivityUtils.isActivityAlive(topActivity) && !excludedActivities.contains(topActivityClass)) {
                showDialog(topActivity);
            }
        }
    }

    private void showDialog(Activity topActivity) {
        // The dialog is tied to the activity it was first created on and is reused until it is
        // dismissed.
        if (dialog == null) {
            dialog = new CountDownDialog(topActivity);
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    // Clearing the field before start() lets start() pass its dialog check and
                    // restart the countdown.
                    dialog = null;
                    start();
                }
            });
        }

        if (!dialog.isShowing()) {
            dialog.show();
        }
    }

}
