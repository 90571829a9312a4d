/*
 * Extends the quick-adapter view holder with helpers that find a child view by id. They either set
 * its visibility directly or pass it to ImageLoader.bindImage by URL, by URL with an ImageOption,
 * or by drawable resource. Each image call uses the ImageView's own Context. The inherited
 * setVisible and setGone are deprecated pass-throughs, and setViewVisibility is the direct route.
 */
package net.fenrezo.android.extension.recycler;

import android.support.annotation.DrawableRes;
import android.support.annotation.IdRes;
import android.view.View;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseViewHolder;

import net.fenrezo.android.core.image.ImageLoader;
import net.fenrezo.android.core.image.option.ImageOption;

public class RecyclerImageHolder extends BaseViewHolder {


    public RecyclerImageHolder(View view) {
        super(view);
    }

    @Override
    @Deprecated
    public BaseViewHolder setVisible(@IdRes int viewId, boolean checked) {
        return super.setVisible(viewId, checked);
    }

    @Override
    @Deprecated
    public BaseViewHolder setGone(@IdRes int resId, boolean check) {
        return super.setGone(resId, check);
    }

    /**
     * Applies any View visibility constant unchanged and returns this so calls can be chained.
     */
    public BaseViewHolder setViewVisibility(@IdRes int viewId, int visibility) {
        getView(viewId).setVisibility(visibility);
        return this;
    }

    public void loadImage(@IdRes int viewId, String imageUrl) {
        // The id must name an ImageView, because the looked-up view is assigned to an ImageView
        // variable.
        ImageView imageView = getView(viewId);
        ImageLoader.bindImage(imageView.getContext(), imageView, imageUrl);
    }

    public void loadImageWithOption(@IdRes int viewId, String imageUrl, ImageOption option) {
        ImageView imageView = getView(viewId);
        ImageLoader.bindImage(imageView.getContext(), imageView, imageUrl, option);
    }

    public void loadImageResource(@IdRes int viewId, @DrawableRes int imageResourceId) {
        ImageView imageView = getView(viewId);
        ImageLoader.bindImage(imageView.getContext(), imageResourceId, imageView);
    }

}
