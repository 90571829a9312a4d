package net.fenrezo.android.common.compress;

import java.io.File;

import net.fenrezo.android.core.ui.AppContext;

/**
 * Where compressed copies of images live: one file per source path in the cache folder.
 */
public final class CompressUtils {
    private static final String DIR_NAME = "compress";

    private CompressUtils() {
    }

    /**
     * The compressed copy's path for an image; the same source path always gives the same copy.
     */
    public static String getCompressPath(String path) {
        File dir = new File(AppContext.getApplication().getCacheDir(), DIR_NAME);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        String name = new File(path).getName();
        return new File(dir, Integer.toHexString(path.hashCode()) + "_" + name).getPath();
    }
}
