/*
 * An event that carries the OA counts received from the server to subscribers of the event bus.
 */
package net.fenrezo.android.common.redpoint;

import android.support.annotation.NonNull;

/**
 * 红点事件
 */
public class OaRedNodeEvent {

    @NonNull
    public final RE_OaRedNode.OaRedNodeItem oaRedNode;

    public OaRedNodeEvent(@NonNull RE_OaRedNode.OaRedNodeItem oaRedNode) {
        this.oaRedNode = oaRedNode;
    }
}
