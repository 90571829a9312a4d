package com.core;

/**
 * Stand-in for the speech-scoring SDK's EngineCallback (not served by any registry): the answer of
 * the NdsClient address lookup.
 */
public interface EngineCallback {
    void onNdsIpReceived(String ip);

    void onNdsFailed();
}
