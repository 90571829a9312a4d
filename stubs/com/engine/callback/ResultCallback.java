package com.engine.callback;

import com.constraint.ResultBody;

/**
 * Stand-in for the speech-scoring SDK's ResultCallback (not served by any registry).
 */
public interface ResultCallback {
    void onResult(ResultBody body);
}
