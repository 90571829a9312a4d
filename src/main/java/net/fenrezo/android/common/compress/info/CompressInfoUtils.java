package net.fenrezo.android.common.compress.info;

import java.io.File;

import net.fenrezo.android.common.compress.CompressUtils;
import net.fenrezo.android.common.file.FileTypes;

/**
 * Which files get compressed before upload, and whether a compressed copy is current.
 */
public final class CompressInfoUtils {
    /**
     * Files up to this size are uploaded whole, so they are not compressed first.
     */
    private static final long COMPRESS_MIN_SIZE = 10L * 1024 * 1024;

    private CompressInfoUtils() {
    }

    /**
     * Images only; a gif would lose its frames.
     */
    public static boolean isCompressible(String path) {
        return FileTypes.isImage(path) && !"gif".equalsIgnoreCase(FileTypes.getExtension(path));
    }

    public static boolean needsCompression(String path) {
        return new File(path).length() > COMPRESS_MIN_SIZE;
    }

    public static String getCompressedPath(String path) {
        return CompressUtils.getCompressPath(path);
    }

    /**
     * Whether the copy exists, is not empty and was written after the source last changed.
     */
    public static boolean isCompressedOf(String sourcePath, String compressedPath) {
        File compressed = new File(compressedPath);
        return compressed.exists() && compressed.length() > 0
                && compressed.lastModified() >= new File(sourcePath).lastModified();
    }
}
