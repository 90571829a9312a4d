package net.fenrezo.android.common.statistics;

import android.util.Log;

/**
 * Analytics: a plain stand-in that only logs each event; no analytics service is reached.
 */
public class StatisticsManager {
    private static final String TAG = "StatisticsManager";
    private static final StatisticsManager INSTANCE = new StatisticsManager();

    public static StatisticsManager getInstance() {
        return INSTANCE;
    }

    /**
     * @param type the kind of counter the event belongs to, as the caller defines it
     */
    public void onEvent(String eventId, int type) {
        Log.d(TAG, "event " + eventId + " type " + type);
    }
}
