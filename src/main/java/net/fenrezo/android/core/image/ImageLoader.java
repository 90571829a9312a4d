/*
 * Static facade over Glide that shows images in ImageViews or delivers bitmaps to an
 * ImageLoadListener. Most entry points lead to bindUrlImage or the listener form of load, which
 * call apply to turn an ImageOption into Glide RequestOptions, with effectOf choosing a
 * transformation from the shared TransformCache. The default ImageOptionProvider is created lazily
 * and shared. The URL-into-ImageView overloads ignore their Context argument and take the context
 * from the view.
 */
package net.fenrezo.android.core.image;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;

import java.io.File;

import net.fenrezo.android.core.image.option.ImageOption;
import net.fenrezo.android.core.image.option.ImageOptionProvider;
import net.fenrezo.android.core.image.transform.TransformCache;

/**
 * 图片加载，基于 Glide
 */
public class ImageLoader {

    /**
     * Created on first use in getDefaultConfig, whose synchronized lock ensures that only one
     * provider is made.
     */
    private static ImageOptionProvider optionProvider;
    /**
     * Shared by all loads; effectOf synchronizes on it, so only one caller uses it at a time.
     */
    private static final TransformCache transformCache = new TransformCache();

    public static synchronized ImageOptionProvider getDefaultConfig() {
        if (optionProvider == null) {
            optionProvider = new ImageOptionProvider();
        }
        return optionProvider;
    }

    public static OptionBuilder optionsBuilder() {
        // Starts from a new ImageOption rather than from the provider's default.
        return new OptionBuilder(new ImageOption());
    }

    public static OptionBuilder getDefaultOption() {
        return new OptionBuilder(getDefaultConfig().getDefaultOption());
    }

    public static void load(ImageView imageView, String url) {
        bindUrlImage(imageView, url, getDefaultConfig().getDefaultOption());
    }

    public static void displayImage(ImageView imageView, String url) {
        bindUrlImage(imageView, url, getDefaultConfig().getDefaultOption());
    }

    public static void load(Context context, ImageView imageView, String url, ImageOption option) {
        bindUrlImage(imageView, url, option);
    }

    public static void bindImage(ImageView imageView, String url, ImageOption option) {
        bindUrlImage(imageView, url, option);
    }

    public static void bindImage(Context context, ImageView imageView, String url) {
        bindUrlImage(imageView, url, getDefaultConfig().getDefaultOption());
    }

    public static void bindImage(Context context, ImageView imageView, String url, ImageOption option) {
        bindUrlImage(imageView, url, option);
    }

    public static void bindImage(Context context, @DrawableRes int resId, ImageView imageView) {
        bindResourceImage(context, resId, imageView);
    }

    public static void bindResourceImage(Context context, @DrawableRes int resId, ImageView imageView) {
        // No ImageOption is applied, so no placeholder, size, animation setting or effect is used.
        Glide.with(context).load(resId).into(imageView);
    }

    public static void bindLocalImage(ImageView imageView, String path) {
        // Uses the provider's local option instead of the default, with the path wrapped in a
        // File.
        apply(imageView.getContext(), Glide.with(imageView).load(new File(path)), getDefaultConfig().getLocalOption())
                .into(imageView);
    }

    public static void bindUrlImage(ImageView imageView, String url, ImageOption option) {
        apply(imageView.getContext(), Glide.with(imageView).load(url), option).into(imageView);
    }

    public static void loadImage(Context context, String url, ImageLoadListener listener) {
        load(context, url, listener, getDefaultConfig().getDefaultOption());
    }

    public static void load(Context context, String url, ImageLoadListener listener) {
        load(context, url, listener, getDefaultConfig().getDefaultOption());
    }

    /**
     * 成功时 onLoadComplete 收到图片；失败时回调 onLoadStart（调用方都在其中显示失败状态）。
     * 已销毁的 Activity 无处显示，Glide 也拒绝为它加载：跳过
     */
    public static void load(final Context context, String url, final ImageLoadListener listener, ImageOption option) {
        if (context instanceof Activity && ((Activity) context).isDestroyed()) {
            return;
        }
        // asBitmap makes Glide decode to a Bitmap; the listener gets both a BitmapDrawable built
        // with the context's resources and the raw bitmap. SimpleTarget without a size loads the
        // original size unless the option sets an override.
        apply(context, Glide.with(context).asBitmap().load(url), option).into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                listener.onLoadComplete(new BitmapDrawable(context.getResources(), resource), resource);
            }

            @Override
            public void onLoadFailed(@Nullable Drawable errorDrawable) {
                listener.onLoadStart();
            }
        });
    }

    private static <T> RequestBuilder<T> apply(Context context, RequestBuilder<T> builder, ImageOption option) {
        // A null option leaves the builder unchanged. Each RequestOptions call returns the updated
        // options, which is why every result is reassigned.
        if (option == null) {
            return builder;
        }
        RequestOptions options = new RequestOptions();
        if (option.getResId() != ImageOption.NO_VALUE) {
            // The same resource serves as both the placeholder and the error image.
            options = options.placeholder(option.getResId()).error(option.getResId());
        }
        // A resize needs both sides positive. For example, 200 by 0 is ignored and Glide sizes the
        // image to the target.
        if (option.getResizeWidth() > 0 && option.getResizeHeight() > 0) {
            options = options.override(option.getResizeWidth(), option.getResizeHeight());
        }
        if (!option.getCrossFade()) {
            options = options.dontAnimate();
        }
        Transformation<Bitmap> effect = effectOf(context, option);
        // With both center crop and an effect, a single transforms call applies both in order,
        // crop first.
        if (option.getCenterCrop() && effect != null) {
            options = options.transforms(new CenterCrop(), effect);
        } else if (option.getCenterCrop()) {
            options = options.centerCrop();
        } else if (effect != null) {
            options = options.transform(effect);
        }
        return builder.apply(options);
    }

    /**
     * Asks the shared cache for the transformation matching the effect's parameters. Effects
     * without a case yield null, so apply adds no transform, and a null effect makes the switch
     * throw NullPointerException.
     */
    private static Transformation<Bitmap> effectOf(Context context, ImageOption option) {
        synchronized (transformCache) {
            switch (option.getEffect()) {
                case Round:
                    return transformCache.roundedTransform(option.getCornerRadius(), option.getCornerType());
                case Circle:
                    return transformCache.circleTransform(option.getBorderWidth(), option.getBorderColor());
                case WaterMark:
                    return transformCache.watermarkTransform(context, option.getWatermarkRes(), option.getWatermarkPosition());
                case ColorFilter:
                    return transformCache.colorFilterTransform(option.getColorRes());
                case WaterMarkColorFilter:
                    return transformCache.watermarkColorFilterTransform(context, option.getWatermarkRes(),
                            option.getWatermarkPosition(), option.getColorRes());
                default:
                    return null;
            }
        }
    }

    /**
     * Holds one ImageOption; build returns that same instance.
     */
    public static class OptionBuilder {
        private final ImageOption option;

        OptionBuilder(ImageOption option) {
            this.option = option;
        }

        public ImageOption build() {
            return option;
        }
    }
}
