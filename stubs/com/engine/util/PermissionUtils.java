package com.engine.util;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Stand-in for the speech-scoring SDK's PermissionUtils (not served by any registry).
 */
public class PermissionUtils {
    public static boolean hasPermission(Context context, String permission) {
        return context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }
}
