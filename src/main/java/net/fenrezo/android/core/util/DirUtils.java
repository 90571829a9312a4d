/*
 * Ensures the parent directory of a file path exists; a bare name with no parent counts as
 * success.
 */
package net.fenrezo.android.core.util;

import java.io.File;

public class DirUtils {

    /**
     * 创建文件所在的目录
     */
    public static boolean ensureParentDir(String filePath) {
        File parent = new File(filePath).getParentFile();
        return parent == null || parent.isDirectory() || parent.mkdirs();
    }
}
