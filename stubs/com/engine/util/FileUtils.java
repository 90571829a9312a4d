package com.engine.util;

import android.content.Context;

import java.io.File;
import java.io.IOException;

/**
 * Stand-in for the speech-scoring SDK's FileUtils (not served by any registry): the engine's
 * storage folders under the app's files directory.
 */
public class FileUtils {
    public static File getStorageDir(Context context) {
        File dir = new File(context.getFilesDir(), "ssound");
        dir.mkdirs();
        return dir;
    }

    public static File getResourceDir(Context context) {
        File dir = new File(getStorageDir(context), "resource");
        dir.mkdirs();
        return dir;
    }

    public static String getResourcePath(Context context, String name) {
        return new File(getResourceDir(context), name == null ? "" : name).getPath();
    }

    public static boolean createFile(String path) {
        File file = new File(path);
        try {
            file.getParentFile().mkdirs();
            return file.exists() || file.createNewFile();
        } catch (IOException e) {
            return false;
        }
    }
}
