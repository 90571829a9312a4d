/*
 * Builds file-scheme Uris from files or paths and sets a Uri with its MIME type on an Intent,
 * granting the receiver read permission.
 */
package net.fenrezo.android.core.file;

import android.content.Intent;
import android.net.Uri;

import java.io.File;

/**
 * 本地文件的 Uri
 */
public class FileUris {

    public static Uri toUri(File file) {
        return Uri.fromFile(file);
    }

    public static Uri toUri(String path) {
        return toUri(new File(path));
    }

    public static void setIntentDataAndType(Intent intent, Uri uri, String type) {
        intent.setDataAndType(uri, type);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
    }
}
