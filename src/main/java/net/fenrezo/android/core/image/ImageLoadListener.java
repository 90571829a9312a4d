package net.fenrezo.android.core.image;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

/**
 * onLoadComplete is called with a loaded image; onLoadStart when the load fails (every
 * implementer shows its failure state there).
 */
public interface ImageLoadListener {
    void onLoadStart();

    void onLoadComplete(Drawable drawable, Bitmap bitmap);
}
