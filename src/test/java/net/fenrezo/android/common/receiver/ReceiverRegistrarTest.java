/*
 * Checks that ReceiverRegistrar.registerAll registers WifiConnectionChangedReceiver with both wifi
 * actions, and that a ManifestReceivers whitelist narrows the actions to those listed.
 * registerAllAndGetWifiFilters snapshots the application's registered receivers before the call,
 * so the counts cover only registrations the call adds, even when registerAll runs more than once
 * in one test.
 */
package net.fenrezo.android.common.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.IntentFilter;
import android.net.wifi.WifiManager;

import net.fenrezo.android.common.mutedownload.WifiConnectionChangedReceiver;
import net.fenrezo.android.common.receiver.compat.ManifestReceivers;
import net.fenrezo.android.core.ui.AppContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ReceiverRegistrarTest {

    /**
     * Filters of the wifi receivers registered by the call, leaving out those already there.
     */
    private static List<IntentFilter> registerAllAndGetWifiFilters(Application app) {
        // Copied into a new list so it still holds the registrations from before the call.
        List<ShadowApplication.Wrapper> before = new ArrayList<>(shadowOf(app).getRegisteredReceivers());
        ReceiverRegistrar.registerAll(app);
        List<IntentFilter> filters = new ArrayList<>();
        for (ShadowApplication.Wrapper wrapper : shadowOf(app).getRegisteredReceivers()) {
            // Only wrappers absent from the snapshot count, and only those for the wifi receiver.
            if (!before.contains(wrapper) && wrapper.getBroadcastReceiver() instanceof WifiConnectionChangedReceiver) {
                filters.add(wrapper.getIntentFilter());
            }
        }
        return filters;
    }

    @Test
    public void manifestReceiversAreRegisteredWithTheirWhitelistedActions() {
        Application app = RuntimeEnvironment.getApplication();
        AppContext.init(app);
        // At start XLApplication has registered its own, beside the one Robolectric takes from the manifest.
        int atStart = 0;
        for (ShadowApplication.Wrapper wrapper : shadowOf(app).getRegisteredReceivers()) {
            if (wrapper.getBroadcastReceiver() instanceof WifiConnectionChangedReceiver) {
                atStart++;
            }
        }
        assertEquals(2, atStart);
        List<IntentFilter> filters = registerAllAndGetWifiFilters(app);
        // Without a whitelist, one new registration carries both wifi actions.
        assertEquals(1, filters.size());
        assertTrue(filters.get(0).hasAction(WifiManager.WIFI_STATE_CHANGED_ACTION));
        assertTrue(filters.get(0).hasAction(WifiManager.NETWORK_STATE_CHANGED_ACTION));

        // With a whitelist, only its actions are kept.
        ManifestReceivers.setWhitelist(WifiManager.WIFI_STATE_CHANGED_ACTION);
        // This second call adds a further registration; only the new one is counted.
        filters = registerAllAndGetWifiFilters(app);
        // Cleared straight after registering and before any assertion, so a failing check cannot
        // leave the whitelist set for other tests.
        ManifestReceivers.setWhitelist();
        assertEquals(1, filters.size());
        // NETWORK_STATE_CHANGED_ACTION has been dropped, leaving just the one whitelisted action.
        assertEquals(1, filters.get(0).countActions());
        assertTrue(filters.get(0).hasAction(WifiManager.WIFI_STATE_CHANGED_ACTION));
    }
}
