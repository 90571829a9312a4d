/*
 * Supplies an Html.ImageGetter that turns img sources into drawables for a host view. Sources
 * marked as input placeholders become transparent boxes, sized from stored or parsed widths. Every
 * other source becomes an AdjustableImageView that is filled in asynchronously. Loads go through
 * the context's ImageLoadCallback when the context implements it, otherwise straight to
 * ImageLoader. Finished images are kept so a later setMaxWidth can rescale them, and each load
 * result asks the host view to lay out again so the text is measured anew.
 */
package net.fenrezo.android.ui.magictext;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import net.fenrezo.android.common.tools.CollectionUtils2;
import net.fenrezo.android.common.tools.NumberUtils;
import net.fenrezo.android.common.tools.ScreenUtils;
import net.fenrezo.android.core.image.ImageLoadListener;
import net.fenrezo.android.core.image.ImageLoader;
import net.fenrezo.android.ui.R;
import net.fenrezo.android.ui.widget.AdjustableImageView;

public class HtmlImageHelper {
    private Context context;
    private float density;
    /**
     * The default cap is the screen width less 32dp and applies to both placeholder boxes and
     * loaded images.
     */
    private int maxWidth = ScreenUtils.getScreenWidth() - ScreenUtils.dpToPx(32.0F);//小图最大宽度
    private ImageLoadCallback callback;
    private Drawable loadingDrawable;
    private Drawable errorDrawable;
    /**
     * Placeholder sizes are keyed by the flag part of the source and filled by putImageSize; they
     * take priority over the width written in the source.
     */
    private HashMap<String, ImageSize> imageSizes = new HashMap<>(2);
    /**
     * Holds every listener handed out, so each stays referenced until clearPending is called.
     */
    private HashSet<ImageLoadListener> pendingRequests = new HashSet<>();    //已发起加载的回调
    private List<AdjustableImageView> adjustableViews = new ArrayList<>();  //已加载完成的图片，maxWidth改变时更新

    private View view;

    public HtmlImageHelper(View view) {
        this.view = view;
        context = view.getContext();
        if (context instanceof ImageLoadCallback) {
            callback = (ImageLoadCallback) context;
        }
        density = context.getResources().getDisplayMetrics().density;
        // Densities above 2 are reduced by a fifth, so 3.0 becomes 2.4.
        if (density > 2) {
            density = density * 0.8f;
        }
    }

    public void setLoadingDrawable(Drawable loadingDrawable) {
        if (loadingDrawable != null) {
            this.loadingDrawable = loadingDrawable;
            fitBounds(loadingDrawable);
        }
    }

    public void setErrorDrawable(Drawable errorDrawable) {
        if (errorDrawable != null) {
            this.errorDrawable = errorDrawable;
            fitBounds(this.errorDrawable);
        }
    }

    /**
     * Both helpers load the default resource only when no drawable was set, so a drawable the
     * caller set earlier wins.
     */
    private void showLoading() {
        if (loadingDrawable == null) {
            Resources res = context.getResources();
            setLoadingDrawable(res.getDrawable(R.mipmap.magic_text_image_loading));
        }
    }

    private void showError() {
        if (errorDrawable == null) {
            Resources res = context.getResources();
            setErrorDrawable(res.getDrawable(R.mipmap.magic_text_image_error));
        }
    }

    public Drawable getErrorDrawable() {
        return errorDrawable;
    }

    public void setMaxWidth(int maxWidth) {
        if (maxWidth == this.maxWidth) {
            return;
        }
        this.maxWidth = maxWidth;
        //更新已加载完成的图片的最大宽度
        for (AdjustableImageView view : adjustableViews) {
            view.scaleLoaded(maxWidth);
        }
        // Views are dropped after this pass, so each loaded image is rescaled only by the first
        // width change after it finishes loading.
        adjustableViews.clear();
    }

    public int getMaxWidth() {
        return maxWidth;
    }

    public ImageSize getImageSize(String sf) {
        return imageSizes.get(sf);
    }

    public void clearPending() {
        pendingRequests.clear();
    }

    public Html.ImageGetter getImageGetter() {
        return imageGetter;
    }

    public void putImageSize(String f, int width, int height) {
        ImageSize size = new ImageSize(width, height);
        imageSizes.put(f, size);
    }

    private Html.ImageGetter imageGetter = new Html.ImageGetter() {
        @Override
        public Drawable getDrawable(final String source) {
            Drawable drawable = null;
            if (TextUtils.isEmpty(source)) {
                return null;
            }
            if (source.contains("FENREZOAndroidInput_")) {
                //输入框占位
                final ColorDrawable colorDrawable = new ColorDrawable(Color.TRANSPARENT);
                // These defaults stay unclamped when the source yields no parts.
                int width = MagicTextUtils.DEFAULT_INPUT_WIDTH;
                int height = MagicTextUtils.MEDIUM_SIZE;
                String[] all = MagicTextUtils.splitParts(source);
                if (!CollectionUtils2.isEmpty(all)) {
                    String f = MagicTextUtils.parseFlagPart(all);
                    // Whichever branch supplies the width, it is then capped: 2000 with maxWidth
                    // 1000 gives a 1000-wide box, while 300 stays 300. Height is MEDIUM_SIZE
                    // unless a stored size sets it.
                    if (imageSizes.containsKey(f)) {
                        ImageSize size = imageSizes.get(f);
                        width = size.getWidth();
                        height = size.getHeight();
                    } else {
                        width = NumberUtils.parseRoundedInt(MagicTextUtils.getSecondPart(all));
                        height = MagicTextUtils.MEDIUM_SIZE;
                    }
                    //如果实际宽度大于maxWidth，则默认为maxWidth，实际宽度小于maxWidth，则显示实际宽度
                    width = Math.min(width, maxWidth);
                }
                colorDrawable.setBounds(new Rect(0, 0, width, height));
                drawable = colorDrawable;
            } else {
                final AdjustableImageView imageView = new AdjustableImageView(context);
                // The view itself serves as the span drawable, so it is returned at once in its
                // loading state and updated in place when the listener fires.
                drawable = imageView;
                imageView.showLoading();

                ImageLoadListener loadListener = new ImageLoadListener() {
                    @Override
                    public void onLoadComplete(Drawable drawable, Bitmap bitmap) {
                        imageView.setScaledDrawable(drawable, maxWidth);
                        imageView.showSuccess();
                        adjustableViews.add(imageView);
                        if (callback != null) {
                            callback.onImageLoaded(source, drawable, bitmap);
                        }
                        // requestLayout makes the host measure its text again now that the span's
                        // size has changed.
                        view.requestLayout();
                    }

                    // This path shows the error state and reports a null drawable and bitmap to
                    // the callback.
                    @Override
                    public void onLoadStart() {
                        showError();
                        imageView.showError();
                        if (callback != null) {
                            callback.onImageLoaded(source, null, null);
                        }
                        view.requestLayout();
                    }
                };

                pendingRequests.add(loadListener);
                // With a callback, the host decides how to load and must invoke the listener
                // itself; otherwise ImageLoader is called directly.
                if (callback != null) {
                    callback.onImageRequested(source, loadListener);
                } else {
                    ImageLoader.load(context, source, loadListener);
                }

            }
            return drawable;
        }
    };

    /**
     * Loading and error drawables share the DEFAULT_INPUT_WIDTH x MEDIUM_SIZE box.
     */
    private void fitBounds(Drawable drawable) {
        drawable.setBounds(0, 0, MagicTextUtils.DEFAULT_INPUT_WIDTH, MagicTextUtils.MEDIUM_SIZE);
    }

}
