/*
 * Cancels MuteUpdateManager's pending downloads when the Wi-Fi network reports DISCONNECTED or
 * Wi-Fi is switched off. All other states and actions are ignored.
 */
package net.fenrezo.android.common.mutedownload;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

public class WifiConnectionChangedReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        switch (intent.getAction()) {
            case WifiManager.NETWORK_STATE_CHANGED_ACTION:// wifi连接上与否
                NetworkInfo info = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
                if (info.getState().equals(NetworkInfo.State.DISCONNECTED)) {
                    MuteUpdateManager.getInstance().cancelAll();
                }
                break;
            case WifiManager.WIFI_STATE_CHANGED_ACTION://wifi打开与否
                // The default is WIFI_STATE_DISABLED, so an intent with no state extra also
                // cancels the downloads.
                int wifiState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_DISABLED);
                if (wifiState == WifiManager.WIFI_STATE_DISABLED) {
                    MuteUpdateManager.getInstance().cancelAll();
                }
                break;
        }
    }
}
