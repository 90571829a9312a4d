/*
 * Builds ACTION_VIEW intents that point at a local file through a file URI; the named variants
 * differ only in the MIME type they pass. NotificationUtil takes these intents and replaces their
 * data with a shareable URI.
 */
package net.fenrezo.android.common.tools;

import android.content.Intent;
import android.net.Uri;

import java.io.File;

/**
 * ACTION_VIEW intents that hand a local file to another app by its MIME type.
 */
public class FileIntents {

    public static Intent createViewIntent(File file, String mimeType) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // NEW_TASK lets a non-activity context start the intent, and the read grant covers the
        // case where the data is later replaced by a content URI.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.setDataAndType(Uri.fromFile(file), mimeType);
        return intent;
    }

    public static Intent createApkIntent(File file) {
        return createViewIntent(file, "application/vnd.android.package-archive");
    }

    public static Intent createFlashIntent(File file) {
        return createViewIntent(file, "application/x-shockwave-flash");
    }

    public static Intent createWordIntent(File file) {
        return createViewIntent(file, "application/msword");
    }

    public static Intent createPptIntent(File file) {
        return createViewIntent(file, "application/vnd.ms-powerpoint");
    }

    public static Intent createPdfIntent(File file) {
        return createViewIntent(file, "application/pdf");
    }

    public static Intent createTextIntent(File file) {
        return createViewIntent(file, "text/plain");
    }

    public static Intent createOtherIntent(File file) {
        return createViewIntent(file, "*/*");
    }
}
