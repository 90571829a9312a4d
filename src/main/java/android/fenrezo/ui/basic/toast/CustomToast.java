/*
 * Shows a short message, either as a platform Toast or by adding that Toast's view straight to the
 * window. In the window case it slides the view in from the left and slides it out after a timer.
 * A builder collects text, colors, type and duration, and build() creates the toast and shows it
 * on the current looper thread, or posts the show to the main looper. One Toast, Timer and
 * TimerTask live in static fields shared by all instances. So a new toast reuses a visible view,
 * updates its text and colors, and replaces the previous hide timer.
 */
package android.fenrezo.ui.basic.toast;

import android.animation.Animator;
import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import android.fenrezo.ui.basic.ResourceIds;

import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;

public class CustomToast implements Animator.AnimatorListener {
    private final Context context;
    private final WindowManager windowManager;
    private final CustomToast.ToastHandler handler;

    /**
     * Automatic durations in milliseconds: 2000 for text up to 15 characters and 3000 beyond that.
     * Any duration above 2000 also picks LENGTH_LONG.
     */
    private static final long shortDuration = 2000L;
    private static final long longDuration = 3000L;
    /**
     * Length of both the slide-in and the slide-out animation.
     */
    private static final long slideDuration = 300L;

    /**
     * The message `what` that triggers the timed hide.
     */
    private static final int hideMessage = 0;

    /**
     * Shared by every instance and null until the first show. hideToast sets it back to null,
     * after which the next show builds and styles a new Toast.
     */
    private static Toast sharedToast;
    /**
     * Held by whichever instance showed last. cancelTimers clears both before each show or
     * dismiss, so at most one timed hide is pending.
     */
    private static TimerTask sharedTimerTask;
    private static Timer sharedTimer;

    private WindowManager.LayoutParams layoutParams;
    /**
     * True after a native show, or after the fallback to one; false once the view was added to the
     * window. dismiss uses it to choose between removing at once and sliding out.
     */
    private boolean showing;


    private final String text;
    private final @ColorInt
    int backgroundColor;
    private final @ColorInt
    int iconColor;
    private final @ColorInt
    int textColor;
    /**
     * Never auto after the constructor has run.
     */
    private ToastType type;


    CustomToast(Application context, String text, int iconColor, int textColor, int backgroundColor, ToastType type,
                Looper looper) {
        this.context = context;
        this.text = text;
        this.iconColor = iconColor;
        this.textColor = textColor;
        this.type = type;
        // auto resolves once here: nativeToast when ViewUtils.isMiuiRom is true, improveToast
        // otherwise.
        if (this.type == ToastType.auto) {
            this.type = ViewUtils.isMiuiRom()?
                    CustomToast.ToastType.nativeToast : CustomToast.ToastType.improveToast;
        }

        this.backgroundColor = backgroundColor;

        windowManager = (WindowManager) this.context.getSystemService(Context.WINDOW_SERVICE);
        // Timed hides run on this looper, the same one build() shows on.
        handler = new ToastHandler(this, looper);
        initLayoutParams();
    }

    public static ToastBuilder with(@NonNull Application context) {
        return new ToastBuilder(context);
    }

    /**
     * Null or empty text shows nothing. A duration of zero or less is chosen from the text length:
     * 20 characters gives 3000 ms, and 15 characters gives 2000 ms.
     */
    void showFor(long duration) {
        if (!TextUtils.isEmpty(text)) {
        	if (duration <= 0) {
		        duration = text.length() > 15? longDuration : shortDuration;
	        }
            cancelTimers();
            showToast(duration);
        }
    }

    private void cancelTimers() {
        if (sharedTimer != null) {
            sharedTimer.cancel();
            sharedTimer = null;
        }
        if (sharedTimerTask != null) {
            sharedTimerTask.cancel();
            sharedTimerTask = null;
        }
    }

    /**
     * Each call starts a new Timer thread. After duration ms its task sends hideMessage, so the
     * dismiss itself runs on the handler's looper rather than on the timer thread.
     */
    private void scheduleHide(long duration) {
        sharedTimer = new Timer();
        sharedTimerTask = new TimerTask() {
            @Override
            public void run() {
                handler.sendEmptyMessage(hideMessage);
            }
        };
        sharedTimer.schedule(sharedTimerTask, duration);
    }

    public void cancel() {
        dismiss(false);
    }

    public void dismissAnimated() {
        dismiss(true);
    }

    /**
     * A native toast is removed at once, even when animate is true. A window view either slides
     * left by its own width, after which onAnimationEnd removes it, or is removed immediately. The
     * tag is cleared first, so a show during the slide-out starts a fresh slide-in.
     */
    private void dismiss(boolean animate) {
        if (showing) {
            cancelTimers();
            hideToast(true);
        } else if (sharedToast != null) {
            cancelTimers();
            final View view = sharedToast.getView();
            if (view != null) {
                if (animate) {
                    view.setTag(ResourceIds.ToastIds.xt_toast_is_showing, false);
                    view.setTranslationX(0);
                    view.animate().setListener(this);
                    view.animate().translationX(-view.getWidth()).setDuration(slideDuration).start();
                } else {
                    hideToast(true);
                }
            }
        }
    }

    /**
     * With force false, the view is removed only while it sits left of its place. The listener
     * is cleared before a slide-in, so neither the end of a slide-in nor the cut-short end of a
     * slide-out it replaces arrives here.
     */
    private void hideToast(boolean force) {
        if (sharedToast != null) {
            View view = sharedToast.getView();
            if (view != null && (force || view.getTranslationX() < 0)) {
                // removeView is attempted even for views the platform showed natively. The
                // exception that may follow is caught, so the tag reset and the Toast cancel still
                // happen.
                try {
                    view.setVisibility(View.GONE);
                    windowManager.removeView(view);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                view.setTag(ResourceIds.ToastIds.xt_toast_is_showing, false);
                sharedToast.cancel();
                sharedToast = null;
            }
        }
    }

    /**
     * Toast-type window sized to its content, not touchable or focusable, and anchored
     * bottom-start like the Toast gravity set in showToast.
     */
    private void initLayoutParams() {
        layoutParams = new WindowManager.LayoutParams();
        layoutParams.type = WindowManager.LayoutParams.TYPE_TOAST;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.format = PixelFormat.TRANSLUCENT;
        layoutParams.flags = WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON |
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE |
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        layoutParams.gravity = Gravity.START | Gravity.BOTTOM;
    }

    /**
     * Adds the view only when it has no parent, so an already attached view counts as success and
     * is reused with new text. On failure it tries to remove the view, ignoring errors, and
     * returns false so showToast falls back to Toast.show.
     */
    public boolean addViewToWindow(View view) {
        boolean result = false;
        try {
            if (view.getParent() == null) {
                windowManager.addView(view, layoutParams);
            }
            result = true;
        } catch (Exception e) {
            try {
                windowManager.removeView(view);
            } catch (Exception e2) {

            }
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Creates and styles a Toast only when none is shared; colors and text are reapplied on every
     * call. The native type just calls show and schedules no hide. The window type schedules the
     * timed hide and, unless the view is already marked as showing, slides it from minus the text
     * width to 0. For example, a 120-pixel text starts at -120.
     */
    @SuppressLint("ShowToast")
    private void showToast(long duration) {
        showing = true;
        if (context != null) {
            if (sharedToast == null) {
                // The length is fixed only when the Toast is created; a reused Toast keeps its
                // first length.
                sharedToast = Toast.makeText(context, text, duration > shortDuration? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
                sharedToast.setGravity(Gravity.START | Gravity.BOTTOM, 0, 0);
                applyStyle();
            }
            applyColors();
            sharedToast.setText(text);
            if (type == ToastType.nativeToast) {
                sharedToast.show();
            } else {
                View view = sharedToast.getView();
                if (view != null) {
                    if (!addViewToWindow(view)) {
                        sharedToast.show();
                    } else {
                        scheduleHide(duration);
                        // false marks the window path for dismiss, even though the view is now
                        // visible.
                        showing = false;
                        Object showTag = view.getTag(ResourceIds.ToastIds.xt_toast_is_showing);
                        if (!Boolean.TRUE.equals(showTag)) {
                            view.setTag(ResourceIds.ToastIds.xt_toast_is_showing, true);
                            view.animate().setListener(null);
                            view.setTranslationX(-measureTextWidth());
                            view.animate().translationX(0).setDuration(slideDuration).start();
                        }
                    }
                }
            }
        }
    }

    /**
     * Uses the xt_toast_enter_start_x dimension if measuring throws. It returns 0 when there is no
     * TextView, in which case the slide-in starts in place.
     */
    private float measureTextWidth() {
        float width = 0;
        TextView textView = getTextView();
        if (textView != null) {
            try {
                width = textView.getPaint().measureText(text);
            } catch (Exception e) {
                e.printStackTrace();
                width = textView.getResources().getDimensionPixelSize(ResourceIds.Dimens.xt_toast_enter_start_x);
            }
        }
        return width;
    }

    /**
     * Applied only when the Toast view is a ViewGroup. The outer view loses its background,
     * padding and margins. The text gets a 14 sp size, padding p, p, 2p, p (for p = 8 that is 8,
     * 8, 16, 8) and a bottom margin of p.
     */
    private void applyStyle() {
        View toastView = sharedToast.getView();
        if (toastView != null && toastView instanceof ViewGroup) {

            int padding = toastView.getResources().getDimensionPixelOffset(ResourceIds.Dimens.xt_toast_padding);

            toastView.setBackgroundColor(Color.TRANSPARENT);
            toastView.setPadding(0, 0, 0, 0);
            ViewUtils.setMargins(toastView, 0, 0, 0, 0);

            TextView textView = getTextView();
            if (textView != null) {
                ViewUtils.setMargins(textView, 0, 0, 0, padding);
                textView.setTextSize(14);
                textView.setPadding(padding, padding, padding * 2, padding);
                textView.setLineSpacing(
                        textView.getResources().getDimensionPixelSize(ResourceIds.Dimens.xt_toast_line_space_extra), 1);
                textView.setCompoundDrawablePadding(padding);
            }
        }
    }

    /**
     * Returns the first child of the Toast's view only when the Toast exists, its view is a
     * ViewGroup with children, and that child is a TextView; otherwise it returns null.
     */
    private TextView getTextView() {
        TextView result = null;
        if (sharedToast == null) {
            return null;
        }
        if (sharedToast.getView() == null) {
            return null;
        }

        View toastView = sharedToast.getView();
        if (toastView == null) {
            return null;
        }
        if (!(toastView instanceof ViewGroup)) {
            return null;
        }

        if (((ViewGroup) toastView).getChildCount() <= 0) {
            return null;
        }

        View view = ((ViewGroup) toastView).getChildAt(0);
        if (!(view instanceof TextView)) {
            return null;
        }

        result = (TextView) view;
        return result;
    }

    /**
     * Text color is set every time. Icon and background drawables are rebuilt only when the color
     * stored in the TextView's tag differs, so a reused Toast keeps unchanged drawables.
     */
    private void applyColors() {
        TextView textView = getTextView();
        if (textView != null) {
            textView.setTextColor(textColor);
            if (!ViewUtils.isTagEqual(textView, ResourceIds.ToastIds.xt_toast_icon_color, iconColor)) {
                applyIconColor(textView);
            }
            if (!ViewUtils.isTagEqual(textView, ResourceIds.ToastIds.xt_toast_icon_backGround, backgroundColor)) {
                applyBackground(textView);
            }
        }
    }

    /**
     * Only the right-hand corners are rounded, as built by ViewUtils.createRoundRectDrawable.
     */
    private void applyBackground(TextView textView) {
        textView.setTag(ResourceIds.ToastIds.xt_toast_icon_backGround, backgroundColor);
        int cornerRadius = textView.getResources().getDimensionPixelSize(ResourceIds.Dimens.xt_toast_right_corner);
        textView.setBackgroundDrawable(ViewUtils.createRoundRectDrawable(backgroundColor, cornerRadius));
    }

    /**
     * Ring icon placed left of the text and sized to xt_toast_icon_size. ViewUtils sets its
     * bounds, which setCompoundDrawables needs.
     */
    private void applyIconColor(TextView textView) {
        textView.setTag(ResourceIds.ToastIds.xt_toast_icon_color, iconColor);
        int bounds = textView.getResources().getDimensionPixelOffset(ResourceIds.Dimens.xt_toast_icon_size);
        int strokeWidth = textView.getResources().getDimensionPixelSize(ResourceIds.Dimens.xt_toast_icon_stroke_width);
        textView.setCompoundDrawables(
                ViewUtils.createCircleStrokeDrawable(iconColor, bounds, strokeWidth), null, null, null);
    }


    @Override
    public void onAnimationStart(Animator animation) {

    }

    /**
     * Fires for the slide-out; hideToast(false) keeps a view at translation 0.
     */
    @Override
    public void onAnimationEnd(Animator animation) {
        hideToast(false);
    }

    @Override
    public void onAnimationCancel(Animator animation) {

    }

    @Override
    public void onAnimationRepeat(Animator animation) {

    }


    /**
     * Defaults are auto type, a duration of -1 so showFor picks one from the text, a dark gray
     * background, and a white icon and text. Each setter returns the builder for chaining.
     */
    public static class ToastBuilder {
        private final Application application;
        private String text;
        private ToastType type = ToastType.auto;
        private long duration = -1L;
        private int backgroundColor = 0xFF212121;
        private int iconColor = 0xFFFFFFFF;
        private int textColor = 0xFFFFFFFF;

        public ToastBuilder(Application application) {
            this.application = application;
        }

        public ToastBuilder setText(@NonNull String text) {
            this.text = text;
            return this;
        }

        public ToastBuilder setTextRes(@StringRes int resId) {
            text = application.getString(resId);
            return this;
        }

        public CustomToast.ToastBuilder setIconColor(@ColorInt int iconColor) {
            this.iconColor = iconColor;
            return this;
        }

        /**
         * Changes only the icon color; background and text stay as they were set.
         */
        public CustomToast.ToastBuilder setDarkStyle() {
            iconColor = 0xFF19CAAD;
            return this;
        }

        public CustomToast.ToastBuilder setBackgroundColor(@ColorInt int backgroundColor) {
            this.backgroundColor = backgroundColor;
            return this;
        }

        public CustomToast.ToastBuilder setTextColor(@ColorInt int textColor) {
            this.textColor = textColor;
            return this;
        }

        public CustomToast.ToastBuilder setType(CustomToast.ToastType type) {
            this.type = type;
            return this;
        }

        public ToastBuilder setDuration(long duration) {
            this.duration = duration;
            return this;
        }

        /**
         * Creates the toast and shows it immediately. On a thread with a looper, the handler uses
         * that looper and showFor runs now. Otherwise the handler uses the main looper and showFor
         * is posted there, so the show happens later on the main thread.
         */
        public CustomToast build() {
            final CustomToast toast;
            final Looper looper = Looper.myLooper();
            final boolean fromLooper = looper != null;
            toast = new CustomToast(application, text, iconColor, textColor, backgroundColor, type
                    , fromLooper ? looper : Looper.getMainLooper());
            if (fromLooper) {
                toast.showFor(duration);
            } else {
                toast.handler.post(new Runnable() {
                    @Override
                    public void run() {
                        toast.showFor(duration);
                    }
                });
            }
            return toast;
        }
    }

    /**
     * auto is resolved in the constructor. nativeToast uses Toast.show, and improveToast adds the
     * view to the window with slide animations.
     */
    public enum ToastType {
        auto, nativeToast, improveToast
    }

    public static class ToastHandler extends Handler {
        /**
         * Weak, so a hide that arrives after the toast was garbage-collected does nothing.
         */
        final WeakReference<CustomToast> toastRef;

        ToastHandler(CustomToast toast, Looper looper) {
            super(looper);
            toastRef = new WeakReference<>(toast);
        }

        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);
            // Only hideMessage triggers a dismiss, and that dismiss is always animated.
            if (message.what == hideMessage && toastRef.get() != null) {
                toastRef.get().dismiss(true);
            }
        }
    }
}
