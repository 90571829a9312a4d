/*
 * Lets a host context run image loads itself and receive each result, with null drawable and
 * bitmap on failure.
 */
package net.fenrezo.android.ui.magictext;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import net.fenrezo.android.core.image.ImageLoadListener;

public interface ImageLoadCallback {
    void onImageLoaded(String url, Drawable drawable, Bitmap bitmap);

    void onImageRequested(String url, ImageLoadListener loadListener);
}
