/*
 * Keeps one ImageCompressor per image path in a map guarded by this object's lock. add starts a
 * compressor only when none runs for the path, the file is a compressible image above the size
 * limit and no current copy exists. The compressor's listener removes the entry when it ends, and
 * remove cancels the compressor and drops its entry at once.
 */
package net.fenrezo.android.common.compress;

import java.util.HashMap;
import java.util.Map;

import net.fenrezo.android.common.compress.info.CompressInfoUtils;

/**
 * Compresses picked images ahead of their upload: {@link #add(String)} starts a compression for
 * an image that needs one and has no current copy, {@link #remove(String)} stops it.
 */
public class CompressManager {
    private static final CompressManager INSTANCE = new CompressManager();

    private final Map<String, ImageCompressor> running = new HashMap<>();

    public static CompressManager getInstance() {
        return INSTANCE;
    }

    public synchronized void add(final String path) {
        if (running.containsKey(path) || !CompressInfoUtils.isCompressible(path) || !CompressInfoUtils.needsCompression(path)
                || CompressInfoUtils.isCompressedOf(path, CompressInfoUtils.getCompressedPath(path))) {
            return;
        }
        ImageCompressor compressor = new ImageCompressor(path);
        compressor.setListener(new CompressListener() {
            @Override
            public void onCompressed() {
            }

            @Override
            public void onCompressProgress(int progress) {
            }

            @Override
            public void onCompressSuccess() {
                finished(path);
            }

            @Override
            public void onCompressSkipped() {
                finished(path);
            }

            @Override
            public void onCompressError() {
                finished(path);
            }
        });
        // Put in the map before start, so a second add for the same path returns early.
        running.put(path, compressor);
        compressor.start();
    }

    public synchronized void remove(String path) {
        ImageCompressor compressor = running.remove(path);
        if (compressor != null) {
            // cancel clears the compressor's listener, so its finished call never comes; that is
            // why the entry is removed here, and a later add can start a new compressor for the
            // path.
            compressor.cancel();
        }
    }

    /**
     * Reached from the listener on the main thread; the lock orders it with add and remove.
     */
    private synchronized void finished(String path) {
        running.remove(path);
    }
}
