/*
 * Thin static wrappers over android.util.Log at debug, verbose, info, warn and error levels.
 * Methods without a tag parameter use the fixed tag "XL". The throwable variants pass the
 * throwable to Log so its stack trace is printed, with an empty string, the caller's message or
 * the throwable's string form as the text.
 */
package net.fenrezo.android.core.ui;

import android.util.Log;

/**
 * 日志输出
 */
public class Logger2 {

    private static final String TAG = "XL";

    public static void d(String tag, Throwable t) {
        Log.d(tag, "", t);
    }

    public static void debug(String tag, String message) {
        Log.d(tag, message);
    }

    public static void debugMessage(String message) {
        Log.d(TAG, message);
    }

    public static void debugError(String tag, Throwable t) {
        Log.d(tag, String.valueOf(t), t);
    }

    public static void debugMessageError(String message, Throwable t) {
        Log.d(TAG, message, t);
    }

    public static void verbose(String tag, String message) {
        Log.v(tag, message);
    }

    public static void verboseThrowable(Throwable t) {
        Log.v(TAG, String.valueOf(t), t);
    }

    public static void info(String tag, String message) {
        Log.i(tag, message);
    }

    public static void warn(String tag, String message) {
        Log.w(tag, message);
    }

    public static void error(String tag, String message) {
        Log.e(tag, message);
    }

    public static void errorMessage(String message) {
        Log.e(TAG, message);
    }
}
