package com.engine.cloud;

import android.content.Context;

import com.core.EngineCallback;

/**
 * Stand-in for the speech-scoring SDK's NdsClient (not served by any registry), which asks the
 * vendor's directory for the address of a scoring server. There is no such directory here, so
 * every lookup answers onNdsFailed and the engine builds its scorer locally.
 */
public class NdsClient {
    public static final String[] HOSTS = {"localhost"};

    private EngineCallback callback;

    public NdsClient(Context context, String appKey, String serviceId) {
    }

    public void setCallback(EngineCallback callback) {
        this.callback = callback;
    }

    public void requestIp() {
        if (callback != null) {
            callback.onNdsFailed();
        }
    }

    public void refreshIp() {
        requestIp();
    }
}
