/*
 * Decides whether a manifest receiver, with its merged filter and manifest info, is registered; it
 * returns true only if it was.
 */
package net.fenrezo.android.common.receiver.compat;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;

public interface ReceiverInterceptor {
    boolean register(Context context, BroadcastReceiver receiver, IntentFilter filter, ActivityInfo info);
}
