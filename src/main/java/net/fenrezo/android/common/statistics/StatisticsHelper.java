package net.fenrezo.android.common.statistics;

/**
 * Analytics events by id. Analytics is a plain stand-in here: events are handed to
 * {@link StatisticsManager}, which sends them nowhere.
 */
public final class StatisticsHelper {

    private StatisticsHelper() {
    }

    public static void onEvent(String eventId) {
        StatisticsManager.getInstance().onEvent(eventId, 1);
    }
}
