/*
 * Links one view to RedPointManager. It holds the view's keys and its own copy of the latest
 * nodes. An empty key set disables it, so the view is neither registered nor shown.
 */
package net.fenrezo.android.common.redpoint;

import android.support.annotation.NonNull;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.fenrezo.android.common.tools.CollectionUtils2;

public class RedPointTracker {

    private Set<String> keys = new HashSet<>();

    private List<RE_FindRedNodes.RedNodeItem> nodes = new ArrayList<>();

    public void setKeys(String... keys) {

        // Old keys are cleared first, so a null or empty argument leaves the tracker disabled.
        this.keys.clear();

        if (keys == null || keys.length == 0) {
            return;
        }

        this.keys.addAll(Arrays.asList(keys));
    }

    public void registerObserver(RedPointObserver observer) {

        // With no keys the observer is not added, and it will not receive updates.
        if (isEnabled()) {
            RedPointManager.getInstance().addObserver(observer);
        }
    }

    public void unregisterObserver(RedPointObserver observer) {
        RedPointManager.getInstance().removeObserver(observer);
    }

    public void setNodes(@NonNull List<RE_FindRedNodes.RedNodeItem> nodes) {
        this.nodes.clear();
        this.nodes.addAll(nodes);
    }

    public boolean hasVisibleNode() {
        if (isEnabled()) {
            for (RE_FindRedNodes.RedNodeItem node : nodes) {
                // For example, keys {"R_WORK"} with nodes whose redIds are "R_EXAM" and "R_WORK"
                // gives true on the second node.
                if (keys.contains(node.redId)) {
                    return true;
                }
            }
        }
        return false;
    }

    private boolean isEnabled() {
        return !CollectionUtils2.isEmpty(keys);
    }
}
