/*
 * Responds to result errors from the HTTP interceptor by showing one non-cancelable alert on the
 * top activity. When the user confirms, it runs onBeforeRelogin, finishes every activity in
 * ActivityStack, and starts the target activity in a fresh task. lastActivityName is set when an
 * alert is shown and cleared when it is dismissed, so repeated errors do not stack alerts on the
 * same activity.
 */
package net.fenrezo.android.common.base;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;

import net.fenrezo.android.common.tools.ActivityStack;
import net.fenrezo.android.common.tools.ActivityUtils;
import net.fenrezo.android.common.tools.CollectionUtils2;
import net.fenrezo.android.core.http.interceptor.ResultInterceptor;
import net.fenrezo.android.core.ui.AppContext;

public abstract class LoginExpiredHandler implements DialogInterface.OnDismissListener, ResultInterceptor.ResultListener {
    /**
     * Holds toString() of the activity that currently shows the alert, or null when no alert is
     * open; reset only in onDismiss.
     */
    private String lastActivityName;

    public abstract Class<?> getTargetActivityClass();

    public abstract void onBeforeRelogin();

    @Override
    public void onError(String errorMsg) {
        Activity currentActivity = ActivityStack.getTopActivity();
        // An alert is shown only when the top activity is alive, is not already the target
        // activity, and is not the one already showing an alert (compared through
        // CollectionUtils2.isSameName).
        if (ActivityUtils.isActivityAlive(currentActivity)
                && !currentActivity.getClass().equals(getTargetActivityClass())
                && !CollectionUtils2.isSameName(currentActivity.toString(), lastActivityName)) {
            lastActivityName = currentActivity.toString();
            final String message;
            // Null or empty errorMsg falls back to the built-in message; three newlines are
            // appended in both cases.
            if (TextUtils.isEmpty(errorMsg)) {
                message = "您的登录信息已过期，请重新登录。\n\n\n";
            } else {
                message = errorMsg + "\n\n\n";
            }
            new AlertDialog.Builder(currentActivity)
                    .setTitle((CharSequence) null)
                    .setOnDismissListener(this)
                    .setMessage(message)
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // onBeforeRelogin runs before the activities are finished, while the
                            // current screen still exists.
                            onBeforeRelogin();
                            ActivityStack.finishAll();
                            Context context = AppContext.getApplication();
                            Class<?> cls = getTargetActivityClass();
                            // If either the application context or the target class is null, the
                            // activities are still finished but nothing new is started.
                            if (context != null && cls != null) {
                                Intent intent = new Intent(context, cls);
                                // The application context is not an activity, so NEW_TASK is
                                // required to start from it; CLEAR_TASK makes the target the only
                                // activity in that task.
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                context.startActivity(intent);
                            }
                        }
                    })
                    .setCancelable(false)
                    .create()
                    .show();
        }

    }

    @Override
    public void onUsable(String message) {

    }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        // Clearing the name here re-enables the alert for the next error.
        lastActivityName = null;
    }
}
