package com.tencent.msdk.dns;

import android.util.Log;

/**
 * Stand-in for Tencent HTTPDNS Logger (no registry serves it): debug lines to logcat.
 */
public class Logger {
    public static void d(String message) {
        Log.d("HttpDns", message);
    }
}
