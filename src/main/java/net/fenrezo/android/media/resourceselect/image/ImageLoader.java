/*
 * Contract for filling an ImageView from a drawable resource, a local path, a URL or a video's
 * thumbnail.
 */
package net.fenrezo.android.media.resourceselect.image;

import android.content.Context;
import android.support.annotation.DrawableRes;
import android.widget.ImageView;

public interface ImageLoader {

    void loadResource(Context context, ImageView imageView, @DrawableRes int resId);

    void loadPath(ImageView imageView, String imagePath);

    void loadUrl(ImageView imageView, String imageUrl);

    void loadVideoThumbnail(ImageView imageView, String videoPath);
}
