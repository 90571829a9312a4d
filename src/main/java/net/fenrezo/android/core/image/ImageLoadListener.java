package net.fenrezo.android.core.image;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

/**
 * onLoadStart is called before loading and onLoadComplete with the result.
 */
public interface ImageLoadListener {
    void onLoadStart();

    void onLoadComplete(Drawable drawable, Bitmap bitmap);
}
