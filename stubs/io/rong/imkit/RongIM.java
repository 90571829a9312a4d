package io.rong.imkit;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for RongCloud IM RongIM (no registry serves it): a plain stand-in; with no IM service
 * a group chat cannot start, so it only logs.
 */
public class RongIM {
    private static final RongIM INSTANCE = new RongIM();

    public static RongIM getInstance() {
        return INSTANCE;
    }

    public void startGroupChat(Context context, String groupId, String title) {
        Log.w("RongIM", "no IM service: group chat " + groupId + " not started");
    }
}
