/*
 * Adapts the picker's ImageLoader contract to the app's core image loader and to ViewUtils, with
 * one delegating call per source kind. One lazily built instance is shared through getInstance,
 * and ImageLoaderProvider uses it as its default.
 */
package net.fenrezo.android.media.resourceselect.image;

import android.content.Context;
import android.support.annotation.DrawableRes;
import android.widget.ImageView;

import net.fenrezo.android.common.tools.ViewUtils;


class DefaultImageLoader implements ImageLoader {
    private static DefaultImageLoader instance;

    /**
     * The inner null check stops a second instance from being made when two threads both pass the
     * outer check before either assigns.
     */
    public static DefaultImageLoader getInstance() {
        if (instance == null) {
            synchronized (DefaultImageLoader.class) {
                if (instance == null) {
                    instance = new DefaultImageLoader();
                }
            }
        }
        return instance;
    }

    @Override
    public void loadResource(Context context, ImageView imageView, @DrawableRes int resId) {
        net.fenrezo.android.core.image.ImageLoader.bindResourceImage(context, resId, imageView);
    }

    @Override
    public void loadPath(ImageView imageView, String imagePath) {
        net.fenrezo.android.core.image.ImageLoader.bindLocalImage(imageView, imagePath);
    }

    @Override
    public void loadUrl(ImageView imageView, String imageUrl) {
        // URL loads use the display option taken from the core loader's default config.
        net.fenrezo.android.core.image.ImageLoader.bindUrlImage(imageView, imageUrl, net.fenrezo.android.core.image.ImageLoader.getDefaultConfig().getDefaultOption());
    }

    @Override
    public void loadVideoThumbnail(ImageView imageView, String videoPath) {
        ViewUtils.loadVideoThumbnail(imageView, videoPath);
    }
}
