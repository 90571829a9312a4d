/*
 * Turns a runtime permission request into an RxJava Observable<Boolean>. requestPermissions either
 * answers true at once or starts ShadowActivity and returns a subject; onPermissionsResult or
 * clear later completes that subject with one value. At most one request is outstanding at a time,
 * held in pending, and all three methods lock the same instance.
 */
package net.fenrezo.android.common.permission;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

import net.fenrezo.android.core.ui.AppContext;

import rx.Observable;
import rx.subjects.PublishSubject;

/**
 * Asks for runtime permissions through the invisible {@link ShadowActivity} and tells the answer
 * as one Boolean: true when every permission is granted. Permissions already granted are answered
 * at once without a screen.
 */
public class PermissionManager {
    private static final PermissionManager INSTANCE = new PermissionManager();

    private PublishSubject<Boolean> pending;

    public static PermissionManager getInstance() {
        return INSTANCE;
    }

    public synchronized Observable<Boolean> requestPermissions(String... permissions) {
        Context context = AppContext.getApplication();
        // With no permissions passed this check succeeds, so the caller gets true without any
        // screen.
        if (isGranted(context, permissions)) {
            return Observable.just(true);
        }
        PublishSubject<Boolean> subject = PublishSubject.create();
        // A newer request supersedes one that is still unanswered: the older subscriber receives
        // false, then completion.
        if (pending != null) {
            pending.onNext(false);
            pending.onCompleted();
        }
        pending = subject;
        Intent intent = new Intent(context, ShadowActivity.class);
        intent.putExtra("permissions", permissions);
        // Needed because the activity is started from the application context, not from an
        // Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        return subject;
    }

    public synchronized void onPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // True only for a non-empty array in which every entry is granted: {GRANTED, DENIED} gives
        // false, and so do null and an empty array.
        boolean granted = grantResults != null && grantResults.length > 0;
        if (grantResults != null) {
            for (int result : grantResults) {
                if (result != PackageManager.PERMISSION_GRANTED) {
                    granted = false;
                }
            }
        }
        // Clearing pending afterwards means a later clear or result cannot emit a second time to
        // the same subscriber.
        if (pending != null) {
            pending.onNext(granted);
            pending.onCompleted();
            pending = null;
        }
    }

    /**
     * The permission screen is gone; a request it never answered counts as denied.
     */
    public synchronized void clear() {
        if (pending != null) {
            pending.onNext(false);
            pending.onCompleted();
            pending = null;
        }
    }

    private static boolean isGranted(Context context, String... permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }
}
