package net.fenrezo.android.common.compress;

/**
 * Progress of an {@link ImageCompressor}, told on the main thread. A run ends with
 * onCompressed then onCompressSuccess, or with onCompressSkipped, or with onCompressError.
 */
public interface CompressListener {
    /**
     * The compressed copy is written.
     */
    void onCompressed();

    /**
     * @param progress 0 to 100
     */
    void onCompressProgress(int progress);

    void onCompressSuccess();

    /**
     * The file is not an image that compresses, or the copy came out no smaller.
     */
    void onCompressSkipped();

    void onCompressError();
}
