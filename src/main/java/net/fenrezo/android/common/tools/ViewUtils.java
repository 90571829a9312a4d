package net.fenrezo.android.common.tools;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.DrawableRes;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.RecyclerView;
import android.text.Layout;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import net.fenrezo.android.common.R;
import net.fenrezo.android.common.model.M_Resource;

import java.io.File;

/**
 * View helpers: backgrounds, geometry, measuring and the contexts behind views.
 */
public class ViewUtils {
    static boolean navigationBarBackgroundRecorded;

    /**
     * The transparent background that turns gray while pressed (transparent_gray_selector).
     */
    public static void setTransparentGrayBackground(View... views) {
        setBackgroundsCompat(R.drawable.transparent_gray_selector, views);
    }

    public static void setBackgroundCompat(View view, @DrawableRes int resId) {
        if (view != null) {
            view.setBackgroundResource(resId);
        }
    }

    public static void setBackgroundsCompat(@DrawableRes int resId, View... views) {
        if (views == null) {
            return;
        }
        for (View view : views) {
            setBackgroundCompat(view, resId);
        }
    }

    /**
     * The theme's selectableItemBackground; the caller recycles the array.
     */
    public static TypedArray getSelectableBackground(Context context) {
        return context.obtainStyledAttributes(new int[]{android.R.attr.selectableItemBackground});
    }

    public static void setBackgroundFromArray(View view, TypedArray array) {
        if (view != null && array != null) {
            ViewCompat.setBackground(view, array.getDrawable(0));
        }
    }

    /**
     * The activity the view lives in when there is one, else the view's own context.
     */
    public static Context getViewContext(View view) {
        Activity activity = ActivityUtils.getActivity(view.getContext());
        return activity != null ? activity : view.getContext();
    }

    public static Activity getActivity(View view) {
        return view == null ? null : ActivityUtils.getActivity(view.getContext());
    }

    /**
     * The view's bounds in screen coordinates; null for no view (nothing to animate from).
     */
    public static Rect getScreenRect(View view) {
        if (view == null) {
            return null;
        }
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        return new Rect(location[0], location[1], location[0] + view.getWidth(), location[1] + view.getHeight());
    }

    /**
     * Lets the popup lay out over the status bar (API 22 and up).
     */
    public static void setLayoutInScreen(PopupWindow popupWindow, boolean inScreen) {
        if (popupWindow != null && Build.VERSION.SDK_INT >= 22) {
            popupWindow.setLayoutInScreenEnabled(inScreen);
        }
    }

    public static void disableItemAnimator(RecyclerView recyclerView) {
        if (recyclerView != null) {
            recyclerView.setItemAnimator(null);
        }
    }

    /**
     * The resource's local thumbnail or source, or its URL.
     */
    public static void setResourceImage(ImageView imageView, M_Resource resource, boolean animate) {
        if (imageView == null || resource == null) {
            return;
        }
        String path = resource.getAvailablePathOrUrl();
        RequestOptions options = animate ? new RequestOptions() : new RequestOptions().dontAnimate();
        Glide.with(imageView.getContext()).load(path).apply(options).into(imageView);
    }

    /**
     * A frame of a local video file.
     */
    public static void loadVideoThumbnail(ImageView imageView, String path) {
        if (imageView == null) {
            return;
        }
        if (TextUtils.isEmpty(path)) {
            imageView.setImageDrawable(null);
            return;
        }
        Glide.with(imageView.getContext()).load(Uri.fromFile(new File(path))).into(imageView);
    }

    public static void setTopMargin(View view, int topMargin) {
        if (view != null && view.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
            lp.topMargin = topMargin;
            view.setLayoutParams(lp);
        }
    }

    /**
     * The bottom, inside the text view, of the line holding the character at offset; 0 before the
     * first layout.
     */
    public static int getLineBottom(TextView textView, int offset) {
        Layout layout = textView.getLayout();
        if (layout == null) {
            return 0;
        }
        int line = layout.getLineForOffset(Math.max(0, Math.min(offset, textView.length())));
        return layout.getLineBottom(line) + textView.getTotalPaddingTop();
    }

    public static void measureUnspecified(View view) {
        int spec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        view.measure(spec, spec);
    }

    /**
     * Shrinks the longer side about the centre so the rectangle becomes a square.
     */
    public static void makeSquare(RectF rect) {
        float size = Math.min(rect.width(), rect.height());
        float cx = rect.centerX();
        float cy = rect.centerY();
        rect.set(cx - size / 2f, cy - size / 2f, cx + size / 2f, cy + size / 2f);
    }

    /**
     * Gives the view and its children their own background drawables, so changing one row's
     * background leaves the other rows that share the drawable alone.
     */
    public static void prepareViews(View view) {
        if (view == null) {
            return;
        }
        Drawable background = view.getBackground();
        if (background != null) {
            background.mutate();
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                prepareViews(group.getChildAt(i));
            }
        }
    }

    /**
     * Calls back with the view's size at once when it is laid out, else after its first layout.
     */
    public static void onSizeReady(final View view, final SizeCallback callback) {
        if (view.getWidth() > 0 && view.getHeight() > 0) {
            callback.onSize(view.getWidth(), view.getHeight());
            return;
        }
        view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (view.getWidth() > 0 && view.getHeight() > 0) {
                    view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    callback.onSize(view.getWidth(), view.getHeight());
                }
            }
        });
    }

    /**
     * What NavigationUtils.recordNavigationBarBackground last saw: a visible navigation bar at
     * the bottom of the window.
     */
    public static boolean isNavigationBarBackgroundRecorded() {
        return navigationBarBackgroundRecorded;
    }

    public interface ActionListener2 {
        void onConfirmToggle(String key, boolean value);

        void onConfirmText(String key, String value);

        void onConfirm();
    }

    public interface IndexCallback {
        void onSelected(int index);
    }

    public interface SizeCallback {
        void onSize(int width, int height);
    }
}
