package net.fenrezo.android.common.tools;

import android.text.TextUtils;

import net.fenrezo.android.common.security.Md5Utils;

public class UrlUtils {
    private static final String FILE_CACHE_PREFIX = "file_md5_";

    /**
     * A cache key for a local path or URL; empty input gives an empty key.
     */
    public static String buildFileCacheKey(String path) {
        if (TextUtils.isEmpty(path)) {
            return "";
        }
        return FILE_CACHE_PREFIX + Md5Utils.md5(path);
    }
}
