/*
 * Sync response that LoginSyncCache.sync stores per user; a null openTime makes it drop the saved
 * window, and only the today bounds are kept.
 */
package net.fenrezo.android.common.login.model;

import java.util.ArrayList;

import net.fenrezo.android.core.http.RE_Result;

public class RE_SyncInfo extends RE_Result {

    public OpenTime openTime;

    public long serverTime;

    public int spaceSize;


    public static class OpenTime {
        public long todayFrom;
        public long todayTo;
        public long tomorrowFrom;
        public long tomorrowTo;
    }

    public ArrayList<String> limitCode;

    public int verified;

}
