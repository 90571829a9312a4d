/*
 * Callback receiving a map from each XLCall to its RE_Result, with separate methods for success
 * and failure.
 */
package net.fenrezo.android.core.http.callback;

import java.util.Map;

import net.fenrezo.android.core.http.RE_Result;
import net.fenrezo.android.core.http.XLCall;

public interface MergeCallback {
    void onSucceeded(Map<XLCall, RE_Result> results);

    void onFailed(Map<XLCall, RE_Result> results);
}
