/*
 * The response of the OA red-node query: a single item holding pending and total counts.
 */
package net.fenrezo.android.common.redpoint;

import net.fenrezo.android.core.http.RE_Result;

public class RE_OaRedNode extends RE_Result {

    public OaRedNodeItem wrapper;

    public static class OaRedNodeItem {
        public int pendingCount;
        public int totalCount;
    }
}
