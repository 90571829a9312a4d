package com.engine.util;

import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

/**
 * Stand-in for the speech-scoring SDK's Logger2 (not served by any registry): logcat and an
 * optional log file in the engine's folder.
 */
public class Logger2 {
    private static String tag = "Logger2";
    private static String errorTag = "Logger2";
    private static boolean toLogcat;
    private static boolean toFile;
    private static String logDir;

    public static void setTag(String t) {
        tag = t;
    }

    public static void setErrorTag(String t) {
        errorTag = t;
    }

    public static void setOutput(boolean logcat, boolean file) {
        toLogcat = logcat;
        toFile = file;
    }

    public static void setLogDir(String dir) {
        logDir = dir;
    }

    public static void write(String t, String msg) {
        if (toLogcat) {
            Log.i(t, msg);
        }
        append("log.txt", t + ": " + msg);
    }

    public static void writeError(String msg) {
        if (toLogcat) {
            Log.e(errorTag, msg);
        }
        append("error.txt", errorTag + ": " + msg);
    }

    private static synchronized void append(String name, String line) {
        if (!toFile || logDir == null) {
            return;
        }
        try (FileWriter writer = new FileWriter(new File(logDir, name), true)) {
            writer.write(line + "\n");
        } catch (IOException e) {
            Log.w(tag, "log write failed", e);
        }
    }
}
