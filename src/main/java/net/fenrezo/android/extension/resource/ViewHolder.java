/*
 * Wraps one inflated item view for adapter-style lists that reuse convertView. The constructor
 * inflates the layout and stores itself in the view's tag, so that get() can hand back the same
 * holder when the view is recycled. getView finds each child once and caches it by id in a
 * SparseArray. All the setters go through that cache and return this, so calls can be chained.
 */
package net.fenrezo.android.extension.resource;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.util.Linkify;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.Checkable;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;

import net.fenrezo.android.core.image.ImageLoader;

/**
 * Holds an inflated item view, caches its child views by id and offers chained setters for them.
 */
public class ViewHolder {

    /**
     * Child views cached by id; it starts with room for 8 and grows as needed.
     */
    private SparseArray<View> views;

    /**
     * Updated by get() on every reuse, so it tracks the latest bound row.
     */
    private int position;

    /**
     * Fixed at creation; get() does not compare it on reuse, so callers must pass a convertView
     * built from the same layout.
     */
    private int layoutId;

    private View convertView;

    private Context context;

    /**
     * Creating a holder inflates a new view; get() is the entry point that reuses an old one.
     */
    public ViewHolder(Context context, ViewGroup parent, int layoutId, int position) {
        this.context = context;
        this.layoutId = layoutId;
        this.position = position;
        this.views = new SparseArray<View>(8);
        // attachToRoot is false, so the parent's layout params apply but the adapter, not this
        // class, adds the view to the list.
        convertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
        // get() relies on this tag to find the holder again, so the root view's tag must not be
        // replaced.
        convertView.setTag(this);
    }

    /**
     * A recycled convertView whose tag is not a ViewHolder throws ClassCastException here.
     */
    public static ViewHolder get(Context context, View convertView, ViewGroup parent, int layoutId, int position) {
        if (convertView == null) {
            return new ViewHolder(context, parent, layoutId, position);
        } else {
            ViewHolder holder = (ViewHolder) convertView.getTag();
            holder.position = position;
            return holder;
        }
    }

    public int getPosition() {
        return position;
    }

    public int getLayoutId() {
        return layoutId;
    }

    // 类型转换问题在这里已经做好了
    @SuppressWarnings("unchecked")
    public <T extends View> T getView(int viewId) {
        // A missing id is stored as null, so the next call searches the view tree again.
        View view = views.get(viewId);
        if (view == null) {
            view = convertView.findViewById(viewId);
            views.put(viewId, view);
        }
        // Unchecked cast: a mismatch with the caller's expected type throws ClassCastException
        // where the result is assigned.
        return (T) view;
    }

    public View getConvertView() {
        return convertView;
    }

    //----------------------view操作区域--------------------------
    public ViewHolder setText(int viewId, String text) {
        TextView view = getView(viewId);
        view.setText(text);
        return this;
    }

    public ViewHolder setImageUrl(int viewId, String url) {
        ImageView view = getView(viewId);
        // Loading is handed to ImageLoader, so any async loading or caching belongs to it.
        ImageLoader.displayImage(view, url);
        return this;
    }

    public ViewHolder setImageResource(int viewId, int resId) {
        ImageView view = getView(viewId);
        view.setImageResource(resId);
        return this;
    }

    public ViewHolder setImageBitmap(int viewId, Bitmap bm) {
        ImageView view = getView(viewId);
        view.setImageBitmap(bm);
        return this;
    }

    public ViewHolder setImageDrawable(int viewId, Drawable drawable) {
        ImageView view = getView(viewId);
        view.setImageDrawable(drawable);
        return this;
    }

    public ViewHolder setBackgroundColor(int viewId, int color) {
        View view = getView(viewId);
        view.setBackgroundColor(color);
        return this;
    }

    public ViewHolder setBackgroundResource(int viewId, int resId) {
        View view = getView(viewId);
        view.setBackgroundResource(resId);
        return this;
    }

    public ViewHolder setTextColor(int viewId, int color) {
        TextView view = getView(viewId);
        view.setTextColor(color);
        return this;
    }

    public ViewHolder setTextColorRes(int viewId, int textColorRes) {
        TextView view = getView(viewId);
        // textColorRes is a color resource id resolved through Resources, not a raw ARGB value.
        // Use setTextColor for a raw value.
        view.setTextColor(context.getResources().getColor(textColorRes));
        return this;
    }

    @SuppressLint("NewApi")
    public ViewHolder setAlpha(int viewId, float value) {
        // Level 11 is the first level with View.setAlpha; value runs from 0 (transparent) to 1
        // (opaque).
        if (Build.VERSION.SDK_INT >= 11) {
            getView(viewId).setAlpha(value);
        } else {
            // Pre-honeycomb hack to set Alpha value
            AlphaAnimation alpha = new AlphaAnimation(value, value);
            // Duration 0 with fill-after holds the view at the given alpha until the animation is
            // cleared.
            alpha.setDuration(0);
            alpha.setFillAfter(true);
            getView(viewId).startAnimation(alpha);
        }
        return this;
    }

    public ViewHolder setVisible(int viewId, boolean visible) {
        View view = getView(viewId);
        // false gives GONE, not INVISIBLE, so a hidden view takes no space; use setVisibility for
        // INVISIBLE.
        view.setVisibility(visible ? View.VISIBLE : View.GONE);
        return this;
    }

    public ViewHolder setVisibility(int viewId, int visibility) {
        View view = getView(viewId);
        view.setVisibility(visibility);
        return this;
    }

    public ViewHolder addLinks(int viewId) {
        TextView view = getView(viewId);
        // Linkify.ALL turns web addresses, email addresses, phone numbers and map addresses in the
        // current text into links, so call it after setText.
        Linkify.addLinks(view, Linkify.ALL);
        return this;
    }

    /**
     * Applies one typeface to every listed id; passing no ids does nothing.
     */
    public ViewHolder setTypeface(Typeface typeface, int... viewIds) {
        for (int viewId : viewIds) {
            TextView view = getView(viewId);
            view.setTypeface(typeface);
            // The OR keeps the existing paint flags and only adds subpixel text positioning.
            view.setPaintFlags(view.getPaintFlags() | Paint.SUBPIXEL_TEXT_FLAG);
        }
        return this;
    }

    public ViewHolder setProgress(int viewId, int progress) {
        ProgressBar view = getView(viewId);
        view.setProgress(progress);
        return this;
    }

    public ViewHolder setProgressAndMax(int viewId, int progress, int max) {
        ProgressBar view = getView(viewId);
        // Max is set before progress because ProgressBar clamps progress to the current max: with
        // max 100, progress 150 and max 200, setting progress first would leave it at 100.
        view.setMax(max);
        view.setProgress(progress);
        return this;
    }

    public ViewHolder setMax(int viewId, int max) {
        ProgressBar view = getView(viewId);
        // Lowering max below the current progress clamps the progress down to the new max.
        view.setMax(max);
        return this;
    }

    public ViewHolder setRating(int viewId, float rating) {
        RatingBar view = getView(viewId);
        view.setRating(rating);
        return this;
    }

    public ViewHolder setRatingAndMax(int viewId, float rating, int max) {
        RatingBar view = getView(viewId);
        // Max is set before the rating so the rating is applied within the new range.
        view.setMax(max);
        view.setRating(rating);
        return this;
    }

    public ViewHolder setTag(int viewId, Object tag) {
        View view = getView(viewId);
        // Sets the child's tag; using the root view's id here would overwrite the holder tag that
        // get() depends on.
        view.setTag(tag);
        return this;
    }

    public ViewHolder setTagWithKey(int viewId, int key, Object tag) {
        View view = getView(viewId);
        // Android requires key to be an app resource id and throws IllegalArgumentException
        // otherwise.
        view.setTag(key, tag);
        return this;
    }

    public ViewHolder setChecked(int viewId, boolean checked) {
        // The view must implement Checkable, or this cast throws ClassCastException.
        Checkable view = (Checkable) getView(viewId);
        view.setChecked(checked);
        return this;
    }

    public ViewHolder setEnabled(int viewId, boolean enabled) {
        View view = getView(viewId);
        view.setEnabled(enabled);
        return this;
    }

    /**
     * 关于事件的处理
     */
    public ViewHolder setOnClickListener(int viewId, View.OnClickListener listener) {
        // Replaces any earlier click listener on that child.
        View view = getView(viewId);
        view.setOnClickListener(listener);
        return this;
    }

    public ViewHolder setOnTouchListener(int viewId, View.OnTouchListener listener) {
        // Replaces any earlier touch listener on that child.
        View view = getView(viewId);
        view.setOnTouchListener(listener);
        return this;
    }

    public ViewHolder setOnLongClickListener(int viewId, View.OnLongClickListener listener) {
        // Replaces any earlier long-click listener on that child.
        View view = getView(viewId);
        view.setOnLongClickListener(listener);
        return this;
    }
}
