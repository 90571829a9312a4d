package net.fenrezo.android.common.tools;

import android.text.TextPaint;
import android.view.View;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * Guards against repeated clicks: a per-view busy mark (ThrottledClickListener) and a per-view
 * minimum interval (allowClick, SingleClickListener).
 */
public class ClickUtils {
    private static final long MIN_CLICK_INTERVAL = 1000;

    private static final Map<View, Boolean> disabledViews = new WeakHashMap<>();
    private static final Map<View, Long> lastClickTimes = new WeakHashMap<>();

    public static void setSingleClickEnabled(View view, boolean enabled) {
        if (view == null) {
            return;
        }
        if (enabled) {
            disabledViews.remove(view);
        } else {
            disabledViews.put(view, Boolean.TRUE);
        }
    }

    /**
     * True unless the view has been marked busy with setSingleClickEnabled(view, false).
     */
    public static boolean isSingleClickEnabled(View view) {
        return view == null || !disabledViews.containsKey(view);
    }

    /**
     * True for the first click on a view and for each later click at least one second after the
     * last allowed one.
     */
    public static boolean allowClick(View view) {
        long now = System.currentTimeMillis();
        Long last = lastClickTimes.get(view);
        if (last != null && now - last < MIN_CLICK_INTERVAL) {
            return false;
        }
        lastClickTimes.put(view, now);
        return true;
    }

    /**
     * Returns title + extraSuffix when it fits into width; otherwise title is cut until the cut
     * title + suffix + extraSuffix fits.
     */
    public static String ellipsizeText(TextPaint paint, int width, String title, String extraSuffix, String suffix) {
        if (title == null) {
            title = "";
        }
        if (extraSuffix == null) {
            extraSuffix = "";
        }
        if (suffix == null) {
            suffix = "";
        }
        if (paint.measureText(title + extraSuffix) <= width) {
            return title + extraSuffix;
        }
        int end = title.length();
        while (end > 0 && paint.measureText(title.substring(0, end) + suffix + extraSuffix) > width) {
            end--;
        }
        return title.substring(0, end) + suffix + extraSuffix;
    }

    /**
     * Passes a click on only when allowClick lets it through.
     */
    public static class SingleClickListener implements View.OnClickListener {
        private final View.OnClickListener listener;

        public SingleClickListener(View.OnClickListener listener) {
            this.listener = listener;
        }

        @Override
        public void onClick(View v) {
            if (listener != null && allowClick(v)) {
                listener.onClick(v);
            }
        }
    }
}
