/*
 * Counts started activities so that the idle countdown in IdlePopupManager runs only while the app
 * has a started activity. onActivityStarted creates and starts the manager on the first start. It
 * restarts the countdown when the count was zero, and otherwise asks for a pending popup.
 * onActivityStopped stops the countdown once the count falls to zero, and onActivityResumed gives
 * a timed-out popup another chance to appear.
 */
package net.fenrezo.xuelec2.idlepopup;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

public class ActivityLifecycleTracker implements Application.ActivityLifecycleCallbacks{
    private int activityCount = 0;
    private IdlePopupManager popupManager = null;
    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {

    }

    @Override
    public void onActivityStarted(Activity activity) {
        if(popupManager == null) {
            popupManager = new IdlePopupManager();
            popupManager.start();
        }
        else if(hasNoStartedActivities()){
            popupManager.start();
        }
        else {
            popupManager.showPopupIfAllowed();
        }

        // Incremented after the branch, so the zero check above sees the count from before this
        // start.
        ++activityCount;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        popupManager.showPopupIfAllowed();
    }

    @Override
    public void onActivityPaused(Activity activity) {

    }

    @Override
    public void onActivityStopped(Activity activity) {
        --activityCount;
        if(hasNoStartedActivities()) {
            popupManager.stop();
        }
    }

    private boolean hasNoStartedActivities() {
        return activityCount <= 0;
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {

    }
}
