/*
 * A view that shows a point when any server node matches one of its keys.
 */
package net.fenrezo.android.common.redpoint;

import android.support.annotation.NonNull;

import java.util.List;

public interface RedPointObserver {

    void setRedNodeTypes(String... keys);

    void onRedNodesChanged(@NonNull List<RE_FindRedNodes.RedNodeItem> nodes);

}
