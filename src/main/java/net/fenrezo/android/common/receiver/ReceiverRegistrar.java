/*
 * On Android O and newer, the receivers declared in the app's manifest are registered at runtime
 * by ManifestReceivers, using an interceptor that registers them with the app context.
 */
package net.fenrezo.android.common.receiver;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.os.Build;

import net.fenrezo.android.common.receiver.compat.ManifestReceivers;
import net.fenrezo.android.common.receiver.compat.ReceiverInterceptor;

public class ReceiverRegistrar {
    public static void registerAll(Application app) {
        // Below Android O nothing is registered here.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // ManifestReceivers wraps this interceptor in WhitelistInterceptor, so it is only
            // called for receivers that pass the whitelist and have at least one action. The list
            // it returns is not kept.
            ManifestReceivers.loadManifestReceivers(app, new ReceiverInterceptor() {
                @Override
                public boolean register(Context context, BroadcastReceiver receiver, IntentFilter filter, ActivityInfo info) {
                    String receiverPackage = receiver.getClass().getName();
                    // Only receiver classes whose name contains "net.fenrezo" are registered; the
                    // rest are rejected. The returned list is not kept.
                    if(receiverPackage.contains("net.fenrezo")){
                        context.registerReceiver(receiver, filter);
                        return true;
                    }
                    return false;
                }
            });
        }
    }

}
