/*
 * Runs one compression on a new thread and hands each outcome to the main thread through a
 * Handler. compress reports progress 0, writes the copy with BitmapUtils and picks the outcome
 * from the result: error when nothing usable was written, skipped when the copy is no smaller than
 * the source, success otherwise. post checks the cancelled flag again on the main thread, since
 * cancel can come after a message is queued.
 */
package net.fenrezo.android.common.compress;

import android.os.Handler;
import android.os.Looper;

import java.io.File;

import net.fenrezo.android.common.compress.info.CompressInfoUtils;
import net.fenrezo.android.common.tools.BitmapUtils;

/**
 * Compresses one image into its copy at {@link CompressInfoUtils#getCompressedPath(String)} on a
 * background thread and tells the listener on the main thread. After {@link #cancel()} the
 * listener hears nothing more.
 */
public class ImageCompressor {
    private final String path;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private CompressListener listener;
    /**
     * Volatile because it is written on the caller's thread and read on the worker and main
     * threads.
     */
    private volatile boolean cancelled;

    public ImageCompressor(String path) {
        this.path = path;
    }

    public void setListener(CompressListener listener) {
        this.listener = listener;
    }

    public void start() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                compress();
            }
        }, "ImageCompressor").start();
    }

    public void cancel() {
        cancelled = true;
        listener = null;
    }

    private void compress() {
        // Reports progress 0 as soon as work begins.
        post(0, -1);
        if (!CompressInfoUtils.isCompressible(path)) {
            post(-1, 2);
            return;
        }
        String compressedPath = CompressInfoUtils.getCompressedPath(path);
        File result;
        try {
            // Any Throwable, including an out-of-memory error while decoding, leaves result null
            // and is reported as an error.
            result = BitmapUtils.compressImageFile(path, compressedPath);
        } catch (Throwable e) {
            result = null;
        }
        // A cancelled run stops with no report, even if the copy was written.
        if (cancelled) {
            return;
        }
        if (result == null || !result.exists() || result.length() == 0) {
            post(-1, 3);
        } else if (result.length() >= new File(path).length()) {
            result.delete();
            post(-1, 2);
        } else {
            post(100, 1);
        }
    }

    /**
     * @param progress progress to tell first, or -1 for none
     * @param end      0 none, 1 success, 2 skipped, 3 error
     */
    private void post(final int progress, final int end) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Read once into a local, since cancel can set the field to null between the check
                // and the calls.
                CompressListener l = listener;
                if (cancelled || l == null) {
                    return;
                }
                if (progress >= 0) {
                    l.onCompressProgress(progress);
                }
                if (end == 1) {
                    l.onCompressed();
                    l.onCompressSuccess();
                } else if (end == 2) {
                    l.onCompressSkipped();
                } else if (end == 3) {
                    l.onCompressError();
                }
            }
        });
    }
}
