/*
 * Holds the process-wide ImageLoader; the holder class creates the default on first use, and
 * setLoader replaces it for every later getLoader.
 */
package net.fenrezo.android.media.resourceselect.image;

public class ImageLoaderProvider {
    public static ImageLoader getLoader() {
        return DefaultLoaderHolder.loader;
    }

    public static void setLoader(ImageLoader loader) {
        DefaultLoaderHolder.loader = loader;
    }

    private static class DefaultLoaderHolder {
        private static ImageLoader loader = DefaultImageLoader.getInstance();
    }
}
