package com.j;

import android.app.Activity;
import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the speech-scoring SDK's concrete engine (not served by any registry):
 * BaseSingEngine with its results handed on, realtime
 * details as the extra result, the final score as the result, error answers as errors.
 */
public class SingEngine extends BaseSingEngine {
    /**
     * The SDK version; BaseSingEngine reports the same through getVersion().
     */
    private static final String VERSION = "1.0.8";

    protected SingEngine(Context context) {
        super(context);
    }

    public static SingEngine newInstance(Activity activity) {
        return new SingEngine(activity);
    }

    public static String getVersion(Context context) {
        return VERSION;
    }

    @Override
    protected void onResultJson(String result) {
        JSONObject json;
        try {
            json = new JSONObject(result);
        } catch (JSONException e) {
            onErrorWithLog(70011, "bad result: " + result);
            return;
        }
        if (json.optInt("errId") != 0 || json.optJSONObject("result") == null) {
            handleErrorCode(result);
            handleCloudResult(result);
        } else if (json.optJSONObject("result").has("realtime_details")) {
            notifyExtraResult(json);
        } else {
            notifyResult(json);
            if (resultCallback != null) {
                resultCallback.onResult(parseResultBody(result));
            }
        }
    }
}
