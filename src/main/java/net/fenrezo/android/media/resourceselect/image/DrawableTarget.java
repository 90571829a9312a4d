/*
 * Single-method callback that receives a Drawable and the ImageView to show it in.
 */
package net.fenrezo.android.media.resourceselect.image;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

public interface DrawableTarget {
    void showDrawable(Drawable drawable, ImageView imageView);
}
