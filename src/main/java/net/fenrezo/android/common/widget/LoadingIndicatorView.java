/*
 * Overlays a screen with one of three panels (loading, empty or error) inflated into this
 * FrameLayout at construction, and toggles registered hook views that belong to the loaded
 * content. Callers register hook views and a RetryListener, then drive the view through the show
 * methods. Each show method reaches showState, which records the state and sets the visibility of
 * the indicator, the hook views and the panels. Click handlers read the recorded state when
 * clicked, so retry follows whatever state was shown last. Panel texts come from XML attributes
 * with string-resource fallbacks and are re-applied each time a panel is toggled.
 */
package net.fenrezo.android.common.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.support.annotation.DrawableRes;
import android.support.annotation.IntDef;
import android.support.annotation.LayoutRes;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import net.fenrezo.android.common.R;

public class LoadingIndicatorView extends FrameLayout {
    /**
     * Container selectors passed to inflateLayout to choose which panel's children are replaced.
     */
    private static final int TYPE_LOADING = 0;
    private static final int TYPE_EMPTY = 1;
    private ViewGroup loadingContainer;
    private ViewGroup emptyContainer;
    private View errorContainer;
    private TextView loadingTextView;
    private TextView emptyTextView;
    private TextView errorTextView;
    private ImageView iconView;
    private ImageView errorIconView;
    private TextView errorButton;
    private String loadingText;
    private String emptyText;
    private boolean emptyTextIsHtml;
    private String errorText;
    private RetryListener refreshListener;

    private int textColor;

    /**
     * Starts as loading even though the view stays GONE until a show method runs; the click
     * listeners compare against this value.
     */
    private LoadingState state = LoadingState.loading;

    @IntDef(value = {TYPE_EMPTY, TYPE_LOADING})
    @Retention(RetentionPolicy.SOURCE)
    public @interface ContainerType {
    }

    /**
     * showState records network_error but changes no visibility for it.
     */
    public enum LoadingState {
        loading,
        empty,
        error,
        network_error,
        success,
    }

    //加载成功时显示、其他状态时隐藏的视图
    private SparseArray<View> hookViews = new SparseArray<>(2);

    /**
     * The other constructors delegate here, so initAttributes runs once, after super, when
     * children can be attached to this layout.
     */
    public LoadingIndicatorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(context, attrs);
    }

    public LoadingIndicatorView(Context context) {
        this(context, null, 0);
    }

    public LoadingIndicatorView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Every text falls back to a string resource when its attribute is missing or empty. Panel
     * views are looked up from the freshly inflated layout, so later setters depend on these ids
     * existing in it.
     */
    void initAttributes(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.LoadingIndicatorView);
        loadingText = a.getString(R.styleable.LoadingIndicatorView_loadingText);
        errorText = a.getString(R.styleable.LoadingIndicatorView_errorText);
        emptyText = a.getString(R.styleable.LoadingIndicatorView_emptyText);
        textColor = a.getColor(R.styleable.LoadingIndicatorView_lv_textColor
                , getResources().getColor(R.color.gray_dark));
        // getDimension yields a float pixel value that the cast truncates; the same value pads
        // both top and bottom of the loading container.
        int loadingContainerTopBottomPadding = (int) a.getDimension(R.styleable.LoadingIndicatorView_loadingContainerTopBottomPadding
                , getResources().getDimensionPixelSize(R.dimen.indicator_vertical_padding));
        Drawable emptyIcon = a.getDrawable(R.styleable.LoadingIndicatorView_emptyIcon);
        int topMargin = a.getDimensionPixelSize(R.styleable.LoadingIndicatorView_emptyMarginTop, 0);
        // Every attribute is read before recycle, because the TypedArray must not be used
        // afterwards.
        a.recycle();
        if (TextUtils.isEmpty(loadingText)) {
            loadingText = context.getString(R.string.notify_Loading);
        }
        if (TextUtils.isEmpty(emptyText)) {
            emptyText = context.getString(R.string.notify_loading_empty);
        }
        if (TextUtils.isEmpty(errorText)) {
            errorText = context.getString(R.string.notify_loading_fail_retry);
        }
        // With attachToRoot true, inflate returns this view, so the findViewById calls below
        // search the whole indicator.
        View contentView = LayoutInflater.from(context).inflate(R.layout.loading_indicator_view, this, true);
        loadingContainer = (ViewGroup) contentView.findViewById(R.id.loadingIndicator_loadingContainer);
        emptyContainer = (ViewGroup) contentView.findViewById(R.id.loadingIndicator_emptyContainer);
        errorContainer = contentView.findViewById(R.id.loadingIndicator_errorContainer);
        errorButton = (TextView) contentView.findViewById(R.id.tv_reload);
        errorIconView = (ImageView) contentView.findViewById(R.id.iv_error);
        iconView = (ImageView) contentView.findViewById(R.id.loadingIndicator_icon);
        if (emptyIcon != null) {
            iconView.setImageDrawable(emptyIcon);
        } else {
            iconView.setImageResource(R.mipmap.empty_icon_normal);
        }

        loadingTextView = (TextView) contentView.findViewById(R.id.loadingIndicator_loading);
        emptyTextView = (TextView) contentView.findViewById(R.id.loadingIndicator_empty);
        errorTextView = (TextView) contentView.findViewById(R.id.loadingIndicator_error);

        loadingTextView.setText(loadingText);
        emptyTextView.setText(emptyText);
        errorTextView.setText(errorText);

        loadingContainer.setPadding(0, loadingContainerTopBottomPadding, 0,
                loadingContainerTopBottomPadding);

        if (topMargin > 0) {
            // The cast requires the empty container's parent in the layout to be a FrameLayout;
            // the margin is applied only when positive.
            ViewGroup.MarginLayoutParams params = (FrameLayout.LayoutParams) emptyContainer.getLayoutParams();
            params.setMargins(0, topMargin, 0, 0);
            emptyContainer.setLayoutParams(params);
        }

        emptyTextView.setTextColor(textColor);
        errorTextView.setTextColor(textColor);
        loadingTextView.setTextColor(textColor);
        // Hidden until the first show method; setHookViewVisible then makes it visible for every
        // state except success.
        setVisibility(GONE);
    }

    /**
     * Null entries are skipped, and the listener is set even when no views are given. Example:
     * views with ids 5, 5 and 7 leave two entries, because the second id-5 view replaces the
     * first.
     */
    public void addHookViews(RetryListener l, View... hookViews) {
        for (int i = 0; i < hookViews.length; i++) {
            View hookView = hookViews[i];
            if (hookView == null) {
                continue;
            }
            addHookView(hookView);
        }
        setErrorRefreshListener(l);
    }

    /**
     * Keyed by view id, so views sharing an id, including ones with no id set, overwrite each
     * other.
     */
    public void addHookView(View view) {
        hookViews.put(view.getId(), view);
    }

    // The names below are the ones screens call; each is addHookViews or showLoading.
    public void bindViews(RetryListener l, View... hookViews) {
        addHookViews(l, hookViews);
    }

    public void attach(RetryListener l, View... hookViews) {
        addHookViews(l, hookViews);
    }

    public void attachPager(RetryListener l, View... hookViews) {
        addHookViews(l, hookViews);
    }

    public void setRetryListener(RetryListener l, View... hookViews) {
        addHookViews(l, hookViews);
    }

    public void setupHooks(RetryListener l, View... hookViews) {
        addHookViews(l, hookViews);
    }

    public void init(RetryListener l, View... hookViews) {
        addHookViews(l, hookViews);
    }

    public void setup(RetryListener l, View... hookViews) {
        addHookViews(l, hookViews);
    }

    public void startLoading() {
        showLoading();
    }

    /**
     * Returns the panel container, not the inflated child, because inflateLayout attaches to the
     * container.
     */
    public View inflateEmptyLayout(@LayoutRes int layoutId) {
        return inflateLayout(layoutId, TYPE_EMPTY);
    }

    public View inflateLoadingLayout(@LayoutRes int layoutId) {
        return inflateLayout(layoutId, TYPE_LOADING);
    }

    public void setEmptyIcon(@DrawableRes int emptyIconResId) {
        if (iconView != null) {
            iconView.setImageResource(emptyIconResId);
        }
    }

    public void setErrorIconVisible(int visibility) {
        if (errorIconView != null) {
            errorIconView.setVisibility(visibility);
        }
    }

    public void setErrorIcon(int resId) {
        errorIconView.setImageResource(resId);
    }

    public void setErrorButtonVisible(int visibility) {
        if (errorButton != null) {
            errorButton.setVisibility(visibility);
        }
    }

    public TextView getErrorButton() {
        return errorButton;
    }

    /**
     * Replaces any click listener on the indicator, including one set by
     * setErrorEmptyRefreshListener, since a view holds one OnClickListener. The state is checked
     * at click time, so clicks while loading or empty are ignored.
     */
    public void setErrorRefreshListener(RetryListener refreshListener) {
        this.refreshListener = refreshListener;
        LoadingIndicatorView.this.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (state == LoadingState.error && LoadingIndicatorView.this.refreshListener != null) {
                    LoadingIndicatorView.this.refreshListener.onRetry();
                }
            }
        });
    }

    /**
     * Same as setErrorRefreshListener, but clicks in the empty state also trigger onRetry.
     */
    public void setErrorEmptyRefreshListener(RetryListener retryListener) {
        this.refreshListener = retryListener;
        LoadingIndicatorView.this.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if ((state == LoadingState.error || state == LoadingState.empty) && LoadingIndicatorView.this.refreshListener != null) {
                    LoadingIndicatorView.this.refreshListener.onRetry();
                }
            }
        });
    }

    /**
     * The listener goes on the returned empty container and fires in any state, reading
     * refreshListener at click time so it may be set later.
     */
    public View inflateClickableEmptyLayout(@LayoutRes int layoutId) {
        View view = inflateEmptyLayout(layoutId);
        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (refreshListener != null) {
                    refreshListener.onRetry();
                }
            }
        });
        return view;
    }

    public void showSuccess() {
        showState(LoadingState.success);
    }

    public void showLoading() {
        showState(LoadingState.loading);
    }

    public void showEmpty() {
        showState(LoadingState.empty);
    }

    public void showError() {
        showState(LoadingState.error);
    }

    public void showErrorMessage(String message) {
        // showError first resets the text to errorText, so the message must be set after it or it
        // would be overwritten. errorText is unchanged, so the next showError restores the
        // default.
        showError();
        if (TextUtils.isEmpty(message)) {
            // Null or empty messages get this built-in fallback instead of errorText.
            message = "加载失败，轻触重试";
        }
        errorTextView.setText(message);
    }

    /**
     * An unknown type returns null. removeAllViews drops the default text and icon views, and
     * later text setters keep updating those detached views.
     */
    private View inflateLayout(@LayoutRes int layout, @ContainerType int type) {
        ViewGroup container = null;
        switch (type) {
            case TYPE_LOADING:
                container = loadingContainer;
                break;
            case TYPE_EMPTY:
                container = emptyContainer;
                break;
        }
        if (container != null) {
            container.removeAllViews();
            return LayoutInflater.from(getContext()).inflate(layout, container, true);
        }
        return null;
    }

    private void showState(LoadingState loadingState) {
        // Stored before any visibility change so click handlers and getCurrentState see the new
        // state.
        state = loadingState;
        switch (loadingState) {
            case loading:
                setHookViewVisible(false);
                setLoadingViewVisible(true);
                setEmptyViewVisible(false);
                setErrorViewVisible(false);
                break;
            case success:
                // Only the hook views and the indicator itself change; the panels keep their
                // previous visibility, which is hidden along with the indicator.
                setHookViewVisible(true);
                break;
            case error:
                setHookViewVisible(false);
                setLoadingViewVisible(false);
                setEmptyViewVisible(false);
                setErrorViewVisible(true);
                break;
            case empty:
                // Execution continues into the network_error case, whose break adds nothing.
                setHookViewVisible(false);
                setLoadingViewVisible(false);
                setEmptyViewVisible(true);
                setErrorViewVisible(false);
            case network_error:
                break;
        }
    }

    private void setErrorViewVisible(boolean visible) {
        int visibility = visible ? VISIBLE : GONE;
        errorContainer.setVisibility(visibility);
        // Text is re-applied on every toggle, so text set directly on errorTextView, rather than
        // through setErrorText, is replaced at the next show.
        errorTextView.setText(errorText);
    }

    private void setLoadingViewVisible(boolean visible) {
        int visibility = visible ? VISIBLE : GONE;
        loadingContainer.setVisibility(visibility);
        loadingTextView.setText(loadingText);
    }

    private void setEmptyViewVisible(boolean visible) {
        int visibility = visible ? VISIBLE : GONE;
        emptyContainer.setVisibility(visibility);
        // emptyTextIsHtml, set by the two empty-text setters, decides whether the stored text is
        // parsed as HTML on each toggle.
        emptyTextView.setText(emptyTextIsHtml ? Html.fromHtml(emptyText) : emptyText);
    }

    private void setHookViewVisible(boolean visible) {
        // The indicator's own visibility is always the opposite of the hook views' visibility.
        setVisibility(visible ? GONE : VISIBLE);
        int size = hookViews.size();
        if (size == 0) {
            return;
        }
        for (int i = 0; i < size; i++) {
            View view = hookViews.valueAt(i);
            if (view == null) {
                hookViews.removeAt(i);
                continue;
            }
            view.setVisibility(visible ? VISIBLE : GONE);
        }
    }

    public void setEmptyText(String emptyText) {
        this.emptyText = emptyText;
        // Clears the HTML flag so later toggles render this text plainly.
        this.emptyTextIsHtml = false;
        if (emptyTextView != null) {
            emptyTextView.setText(emptyText);
        }
    }

    public void setEmptyHtmlText(String emptyHtmlText) {
        this.emptyText = emptyHtmlText;
        // Sets the flag so each later toggle re-parses the stored text with Html.fromHtml.
        this.emptyTextIsHtml = true;
        if (emptyTextView != null) {
            emptyTextView.setText(Html.fromHtml(emptyHtmlText));
        }
    }

    public void setLoadingText(String loadingText) {
        this.loadingText = loadingText;
        loadingTextView.setText(loadingText);
    }

    public void setErrorText(String errorText) {
        this.errorText = errorText;
        errorTextView.setText(errorText);
    }

    /**
     * Returns the error TextView itself, not the stored error string.
     */
    public TextView getErrorText() {
        return errorTextView;
    }


    /**
     * The state last passed to showState, or loading before any show method has run.
     */
    public LoadingState getCurrentState() {
        return state;
    }

    public interface RetryListener {
        void onRetry();
    }
}
