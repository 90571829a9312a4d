/*
 * Reuses Glide bitmap transformations so that repeated requests with the same parameters get the
 * same instance. Each factory method builds a string key from a type prefix followed by its
 * parameters and looks that key up. When no live instance is found, it constructs a new
 * transformation and stores it under the key. Entries are held through weak references, so an
 * instance that nothing else references can be collected, and the next request then builds a new
 * one.
 */
package net.fenrezo.android.core.image.transform;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.annotation.ColorInt;
import android.support.annotation.DrawableRes;

import com.bumptech.glide.load.Transformation;

import java.lang.ref.WeakReference;
import java.util.HashMap;

public class TransformCache {
    private static final String ROUND_KEY="ROUND";
    private static final String CIRCLE_KEY="CIRCLE";
    private static final String WATERMARK_KEY="WATER_MARK_KEY";
    private static final String COLOR_FILTER_KEY ="COLOR_FILTER_KEY";
    private static final String WATERMARK_COLOR_FILTER_KEY="WATER_MARK_COLOR_FILTER_KEY";
    /**
     * Maps each key to a weak reference. Entries are never removed, so a collected transformation
     * leaves its key in the map until putCached overwrites it.
     */
    private HashMap<String,WeakReference<Transformation<Bitmap>>> cache=new HashMap<>(5);

    public Transformation<Bitmap> circleTransform(int size,int borderColor){
        // The parameters are joined as decimal text with no separator, so size 48 with borderColor
        // -1 gives the key CIRCLE48-1.
        String key=CIRCLE_KEY+size+borderColor;
        Transformation<Bitmap> transform=getCached(key);
        if (transform==null){
            transform=new CircleTransformation(size,borderColor);
            putCached(key,transform);
        }
        return transform;
    }
    public Transformation<Bitmap> roundedTransform(int cornerRadius, RoundedTransformation.CornerType cornerType) {
        String key=ROUND_KEY+cornerRadius+cornerType;
        Transformation<Bitmap> transform=getCached(key);
        if (transform==null){
            // The second constructor argument is always 0 here, so only radius and corner type
            // vary between cached instances.
            transform=new RoundedTransformation(cornerRadius,0,cornerType);
            putCached(key,transform);
        }
        return transform;
    }
    public Transformation<Bitmap> watermarkTransform(Context context, @DrawableRes int watermark, int watermarkPosition) {
        // The context is not part of the key, so a later call with the same resource and position
        // gets the instance built with the first call's context.
        String key=WATERMARK_KEY+watermarkPosition+watermark;
        Transformation<Bitmap> transform=getCached(key);
        if (transform==null){
            transform=new WatermarkTransformation(context, watermark, watermarkPosition);
            putCached(key,transform);
        }
        return transform;
    }
    public Transformation<Bitmap> colorFilterTransform(@ColorInt int filterColor){
        // The color is written as a signed decimal int, so an opaque color, whose alpha byte sets
        // the sign bit, gives a negative number in the key.
        String key= COLOR_FILTER_KEY +filterColor;
        Transformation<Bitmap> transform=getCached(key);
        if (transform==null){
            transform=new ColorFilterTransformation(filterColor);
            putCached(key,transform);
        }
        return transform;
    }
    public Transformation<Bitmap> watermarkColorFilterTransform(Context context, @DrawableRes int watermarkRes, int watermarkPosition,@ColorInt int filterColor){
        // The filter color is part of this key, so the same watermark tinted with two colors gives
        // two separate cache entries.
        String key= WATERMARK_COLOR_FILTER_KEY +watermarkPosition+watermarkRes+filterColor;
        Transformation<Bitmap> transform=getCached(key);
        if (transform==null){
            transform=new WatermarkColorFilterTransformation(context,watermarkRes,watermarkPosition,filterColor);
            putCached(key,transform);
        }
        return transform;
    }

    // returns null when the entry is missing or its transformation has been collected
    private Transformation<Bitmap> getCached(String key){
        return cache.containsKey(key)&&cache.get(key).get()!=null?
                cache.get(key).get():
                null;
    }
    /**
     * Overwrites any earlier entry for the key, including one whose reference has already been
     * cleared.
     */
    private void putCached(String key,Transformation<Bitmap> transform){
        cache.put(key,new WeakReference<>(transform));
    }

}
