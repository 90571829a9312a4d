/*
 * The response of the red-node query: a list of items, each holding a count, a label and the id
 * that views match against their keys.
 */
package net.fenrezo.android.common.redpoint;

import java.util.List;

import net.fenrezo.android.core.http.RE_Result;

public class RE_FindRedNodes extends RE_Result {

    public List<RedNodeItem> wrapper;

    public static class RedNodeItem {

        public int count;
        public String label;
        public String redId;
    }
}
