/*
 * Status overlay for a list: a FrameLayout holding three stacked state views, one each for empty,
 * error and loading. At most one of them is visible, and the whole overlay is hidden while content
 * shows. Only the Builder can create it. build makes each state view from a custom layout when one
 * was given, else from an icon or a spinner above a text, adds it to the frame and starts in the
 * content state. The states are also exposed as RecyclerView.ViewHolders, and a tap on the error
 * view calls whatever reload listener is set at that moment.
 */
package net.fenrezo.android.extension.recycler;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import net.fenrezo.android.extension.recycler.ui.StatusView;

/**
 * The status area of XLRecyclerView: one of an error, empty or loading view, or nothing while the
 * content shows. Each state uses the layout given to the builder, else an icon (or a spinner for
 * loading) above a text. Tapping the error view calls the reload listener.
 */
public class IndicatorView extends FrameLayout implements StatusView {

    /**
     * Marks paddingTop as unset so build leaves the default padding; a top padding of exactly -1
     * therefore cannot be requested.
     */
    public static final int UNSET_PADDING = -1;

    /**
     * Builder.build sets all three holders before returning the view, so the show methods use them
     * without null checks.
     */
    private StateHolder emptyHolder;
    private StateHolder errorHolder;
    private StateHolder loadingHolder;
    private ReloadListener reloadListener;

    private IndicatorView(Context context) {
        super(context);
    }

    public RecyclerView.ViewHolder getEmptyViewHolder() {
        return emptyHolder;
    }

    public RecyclerView.ViewHolder getErrorViewHolder() {
        return errorHolder;
    }

    public RecyclerView.ViewHolder getLoadingViewHolder() {
        return loadingHolder;
    }

    @Override
    public void showError(Drawable icon, @Nullable CharSequence errorMessage) {
        // The holder is bound before it is shown; a null icon or message keeps what it already
        // shows, e.g. the builder's default text.
        errorHolder.bind(icon, errorMessage);
        show(errorHolder);
    }

    @Override
    public void showEmpty(Drawable icon, @Nullable CharSequence errorMessage) {
        emptyHolder.bind(icon, errorMessage);
        show(emptyHolder);
    }

    @Override
    public void showLoading() {
        // The loading view is never rebound, so it keeps the text given to the builder.
        show(loadingHolder);
    }

    @Override
    public void showContent() {
        // Null matches no holder, so all three state views hide and the overlay itself becomes
        // GONE.
        show(null);
    }

    @Override
    public void setErrorReLoadListener(ReloadListener listener) {
        this.reloadListener = listener;
    }

    /**
     * Makes exactly one holder visible, or none for null, and hides the whole overlay only when
     * none is shown.
     */
    private void show(@Nullable StateHolder holder) {
        emptyHolder.itemView.setVisibility(holder == emptyHolder ? VISIBLE : GONE);
        errorHolder.itemView.setVisibility(holder == errorHolder ? VISIBLE : GONE);
        loadingHolder.itemView.setVisibility(holder == loadingHolder ? VISIBLE : GONE);
        setVisibility(holder == null ? GONE : VISIBLE);
    }

    /**
     * One state's view. icon and text are null when the view comes from a custom layout.
     */
    static class StateHolder extends RecyclerView.ViewHolder {
        final ImageView icon;
        final TextView text;

        StateHolder(View itemView, ImageView icon, TextView text) {
            super(itemView);
            this.icon = icon;
            this.text = text;
        }

        /**
         * Null arguments are ignored, and holders built from a custom layout have null views, so
         * binding those changes nothing.
         */
        void bind(Drawable drawable, CharSequence message) {
            if (icon != null && drawable != null) {
                icon.setImageDrawable(drawable);
            }
            if (text != null && message != null) {
                text.setText(message);
            }
        }
    }

    public static class Builder {
        private final Context context;
        private Drawable emptyIcon;
        private Drawable errorIcon;
        private CharSequence emptyText;
        private CharSequence errorText;
        private CharSequence loadingText;
        /**
         * A value of -1 means no custom layout, in which case createHolder builds the default
         * icon-and-text view.
         */
        private int emptyLayout = -1;
        private int errorLayout = -1;
        private int loadingLayout = -1;
        private int textColor;
        /**
         * Records whether setTextColor was called, since any int, including 0, is a valid color.
         */
        private boolean hasTextColor;
        private int paddingTop = UNSET_PADDING;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setEmptyIcon(Drawable emptyIcon) {
            this.emptyIcon = emptyIcon;
            return this;
        }

        public Builder setEmptyText(CharSequence emptyText) {
            this.emptyText = emptyText;
            return this;
        }

        public Builder setErrorIcon(Drawable errorIcon) {
            this.errorIcon = errorIcon;
            return this;
        }

        public Builder setErrorText(CharSequence errorText) {
            this.errorText = errorText;
            return this;
        }

        public Builder setLoadingText(CharSequence loadingText) {
            this.loadingText = loadingText;
            return this;
        }

        public Builder setLoadingLayout(@LayoutRes int loadingLayout) {
            this.loadingLayout = loadingLayout;
            return this;
        }

        public Builder setErrorLayout(@LayoutRes int errorLayout) {
            this.errorLayout = errorLayout;
            return this;
        }

        public Builder setEmptyLayout(@LayoutRes int emptyLayout) {
            this.emptyLayout = emptyLayout;
            return this;
        }

        public Builder setTextColor(int textColor) {
            this.textColor = textColor;
            this.hasTextColor = true;
            return this;
        }

        public Builder setPadding(int paddingTop) {
            this.paddingTop = paddingTop;
            return this;
        }

        public IndicatorView build() {
            final IndicatorView view = new IndicatorView(context);
            if (paddingTop != UNSET_PADDING) {
                // Only top padding is applied; the other three sides are set to 0.
                view.setPadding(0, paddingTop, 0, 0);
            }
            view.emptyHolder = createHolder(view, emptyLayout, emptyIcon, emptyText, false);
            view.errorHolder = createHolder(view, errorLayout, errorIcon, errorText, false);
            view.loadingHolder = createHolder(view, loadingLayout, null, loadingText, true);
            // The listener is read at tap time, so setErrorReLoadListener can still be called
            // after build.
            view.errorHolder.itemView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (view.reloadListener != null) {
                        view.reloadListener.onReloadFromError();
                    }
                }
            });
            // The view starts hidden, with all three state views gone.
            view.showContent();
            return view;
        }

        private StateHolder createHolder(IndicatorView parent, int layout, Drawable icon, CharSequence text, boolean loading) {
            StateHolder holder;
            // A custom layout is inflated without attaching; the addView below places it with its
            // own params, which replace those from the layout's root.
            if (layout != -1) {
                holder = new StateHolder(LayoutInflater.from(context).inflate(layout, parent, false), null, null);
            } else {
                LinearLayout container = new LinearLayout(context);
                container.setOrientation(LinearLayout.VERTICAL);
                container.setGravity(Gravity.CENTER_HORIZONTAL);
                ImageView iconView = null;
                // The loading state shows a spinner instead of an icon, so its holder has no icon
                // view and bind never sets one.
                if (loading) {
                    container.addView(new ProgressBar(context));
                } else {
                    iconView = new ImageView(context);
                    iconView.setImageDrawable(icon);
                    container.addView(iconView);
                }
                TextView textView = new TextView(context);
                if (hasTextColor) {
                    textView.setTextColor(textColor);
                }
                textView.setText(text);
                container.addView(textView);
                holder = new StateHolder(container, iconView, textView);
            }
            // Each state view spans the frame's width and sits at the top, centered horizontally,
            // so all three occupy the same place.
            parent.addView(holder.itemView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL));
            return holder;
        }
    }
}
