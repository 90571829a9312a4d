/*
 * Shows an alert-style PopupWindow that fills the screen, with an optional icon, title, scrollable
 * plain or HTML content, an optional custom content layout and up to two buttons. AlertBuilder
 * collects the settings, and build() passes them to the private constructor, which inflates the
 * window at once through buildPopup(). show() centers that same window over the anchor's window,
 * but only while the context is still alive. A button tap dismisses the window first and then
 * reports which side was tapped through ButtonClickListener. Icon, title and content become
 * visible only when they are set, and a button is hidden when its text is empty.
 */
package net.fenrezo.android.common.tools;

import android.content.Context;
import android.support.annotation.DrawableRes;
import android.support.annotation.LayoutRes;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import net.fenrezo.android.common.R;


public class AlertPopup {
    private final Context context;
    private final View anchor;

    private final CharSequence title;
    private final CharSequence content;
    private final CharSequence positiveText;
    private final CharSequence negativeText;
    private final boolean dismissOnTouch;
    private final int iconRes;
    private final int contentLayoutRes;
    private final ContentInflater contentInflater;
    private final ButtonClickListener buttonListener;
    private final PopupWindow.OnDismissListener dismissListener;

    private boolean isHtml;
    /**
     * The window built in the constructor; show() rebuilds it only when null, so repeated
     * show/dismiss cycles reuse the same window and views.
     */
    private PopupWindow popup;


    private AlertPopup(Context context, View anchor, CharSequence title, CharSequence content,
                       CharSequence positiveText, CharSequence negativeText, boolean dismissOnTouch, int iconRes,
                       int contentLayoutRes, boolean isHtml, ContentInflater contentInflater,
                       ButtonClickListener buttonListener, PopupWindow.OnDismissListener dismissListener) {

        this.context = context;
        this.anchor = anchor;
        this.title = title;
        this.content = content;
        this.positiveText = positiveText;
        this.negativeText = negativeText;
        this.dismissOnTouch = dismissOnTouch;
        this.iconRes = iconRes;
        this.contentLayoutRes = contentLayoutRes;
        this.isHtml = isHtml;
        this.contentInflater = contentInflater;
        this.buttonListener = buttonListener;
        this.dismissListener = dismissListener;

        // Building eagerly means inflation and all listener wiring happen during build(), on the
        // calling thread.
        popup = buildPopup();
    }

    public void show() {
        if (popup == null) {
            popup = buildPopup();
        }

        // When ActivityUtils reports the context as no longer alive, show() returns quietly and
        // the window stays hidden.
        if (ActivityUtils.isContextAlive(context)) {
            // Any exception thrown while showing is printed and swallowed, so show() never throws
            // to its caller.
            try {
                // With zero offsets and a window that is MATCH_PARENT both ways, the alert covers
                // the anchor's whole window.
                popup.showAtLocation(anchor, Gravity.CENTER, 0, 0);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void dismiss() {
        if (popup != null) {
            popup.dismiss();
        }
    }

    private PopupWindow buildPopup() {
        // Inflated with a null parent, so the XML root's layout params are ignored and the
        // PopupWindow arguments decide the size.
        View root = LayoutInflater.from(context).inflate(R.layout.alert_android_style_new, null);
        // The final true makes the window focusable, so it receives key events such as back.
        final PopupWindow popupWindow = new PopupWindow(root, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT,
                true);
        popupWindow.setAnimationStyle(R.style.xlWindowAlphaAnimation);

        // With dismissOnTouch, a tap that reaches the root closes the window without calling
        // buttonListener; taps consumed by a child such as a button do not reach the root.
        if (dismissOnTouch) {
            root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popupWindow.dismiss();
                }
            });
        }

        if (dismissListener != null) {
            popupWindow.setOnDismissListener(dismissListener);
        }

        // The custom layout goes last, so contentInflater sees the root with the icon, title,
        // content and buttons already bound and can adjust them.
        applyIcon(root);
        applyTitle(root);
        applyContent(root);
        applyButtons(root, popupWindow);
        applyCustomLayout(root);

        // Passes true for this screen-filling variant; CustomPopup.showAtGravity passes false.
        ViewUtils.setLayoutInScreen(popupWindow, true);


        return popupWindow;
    }

    private void applyIcon(View root) {
        // 0 means no icon, and the image view keeps the visibility the layout gives it.
        if (iconRes != 0) {
            ImageView ivIcon = (ImageView) root.findViewById(R.id.android_alert_image);
            ivIcon.setVisibility(View.VISIBLE);
            ivIcon.setImageDrawable(context.getResources().getDrawable(iconRes));
        }
    }

    private void applyTitle(View root) {
        // TextUtils.isEmpty skips both null and empty titles.
        if (!TextUtils.isEmpty(title)) {
            TextView tvTitle = (TextView) root.findViewById(R.id.android_alert_title);
            tvTitle.setVisibility(View.VISIBLE);
            tvTitle.setText(title);
        }
    }

    private void applyContent(View root) {
        if (!TextUtils.isEmpty(content)) {
            TextView tvContent = (TextView) root.findViewById(R.id.android_alert_content);
            tvContent.setVisibility(View.VISIBLE);
            // Lets long content scroll inside the TextView itself.
            tvContent.setMovementMethod(new ScrollingMovementMethod());
            if (isHtml) {
                // Parsing starts from content.toString(), so any spans already on the CharSequence
                // are dropped before the HTML is read.
                tvContent.setText(Html.fromHtml(content.toString()));
            } else {
                tvContent.setText(content);
            }
        }
    }

    private void applyCustomLayout(View root) {
        if (contentLayoutRes != 0) {
            // ViewStub.inflate replaces the stub and works only once per stub; that holds here
            // because each buildPopup inflates a fresh root.
            ViewStub viewStub = (ViewStub) root.findViewById(R.id.android_alert_content_layout);
            viewStub.setLayoutResource(contentLayoutRes);
            viewStub.inflate();
        }
        // Runs even when contentLayoutRes is 0, so it can also tweak the standard views; it
        // receives the whole alert root, not just the inflated stub.
        if (contentInflater != null) {
            contentInflater.onContentInflated(root);
        }
    }

    private void applyButtons(final View root, final PopupWindow popupWindow) {
        TextView tvNegative = (TextView) root.findViewById(R.id.android_alert_negative_btn);
        TextView tvPositive = (TextView) root.findViewById(R.id.android_alert_positive_btn);

        // Both buttons use the same binder; the final flag is the value later reported as
        // positive.
        bindButton(root, popupWindow, tvNegative, negativeText, false);
        bindButton(root, popupWindow, tvPositive, positiveText, true);
    }

    private void bindButton(final View root, final PopupWindow popupWindow, TextView button, CharSequence text, final boolean positive) {
        // An empty or null label hides the button with GONE. With no negative text only the
        // positive button shows; if setPositiveText(null) is also called, neither shows, and only
        // dismissOnTouch or back can close the alert.
        if (TextUtils.isEmpty(text)) {
            button.setVisibility(View.GONE);
        } else {
            button.setVisibility(View.VISIBLE);
            button.setText(text);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The window is dismissed before the listener is told, so onButtonClick runs
                    // while the alert is already closing.
                    popupWindow.dismiss();
                    if (buttonListener != null) {
                        // root is passed so the listener can read views from a custom layout, such
                        // as an input field.
                        buttonListener.onButtonClick(root, positive);
                    }
                }
            });
            ViewUtils.setTransparentGrayBackground(button);
        }
    }

    //
    // Builder
    //
    public static class AlertBuilder {
        private Context context;
        private View anchor;

        private CharSequence title;
        private CharSequence content;
        private CharSequence positiveText;
        private CharSequence negativeText;
        /**
         * Defaults to false: taps outside the buttons do not close the alert.
         */
        private boolean dismissOnTouch;
        private int iconRes;
        private int contentLayoutRes;
        /**
         * Defaults to false, so content is shown as given.
         */
        private boolean html;

        private ContentInflater contentInflater;
        private ButtonClickListener buttonListener;
        private PopupWindow.OnDismissListener dismissListener;

        public AlertBuilder(Context context, View anchor) {
            this.context = context;
            this.anchor = anchor;
            // The positive label defaults to a preset non-empty text, so a fresh builder already
            // yields one visible positive button.
            this.positiveText = "确定";
        }

        public AlertBuilder setTitle(CharSequence title) {
            this.title = title;
            return this;
        }

        public AlertBuilder setContent(CharSequence content) {
            this.content = content;
            return this;
        }

        public AlertBuilder setPositiveText(CharSequence positiveText) {
            this.positiveText = positiveText;
            return this;
        }

        public AlertBuilder setNegativeText(CharSequence negativeText) {
            this.negativeText = negativeText;
            return this;
        }

        public AlertBuilder setDismissOnTouch(boolean dismissOnTouch) {
            this.dismissOnTouch = dismissOnTouch;
            return this;
        }

        public AlertBuilder setIconRes(@DrawableRes int iconRes) {
            this.iconRes = iconRes;
            return this;
        }

        /**
         * Both values are stored as given; either may be 0 or null on its own.
         */
        public AlertBuilder setContentLayout(@LayoutRes int contentLayoutRes, ContentInflater contentInflater) {
            this.contentLayoutRes = contentLayoutRes;
            this.contentInflater = contentInflater;
            return this;
        }

        public AlertBuilder setButtonListener(ButtonClickListener buttonListener) {
            this.buttonListener = buttonListener;
            return this;
        }

        public AlertBuilder setOnDismissListener(PopupWindow.OnDismissListener dismissListener) {
            this.dismissListener = dismissListener;
            return this;
        }

        public AlertBuilder setHtml(boolean html) {
            this.html = html;
            return this;
        }

        public AlertPopup build() {
            // Every build() creates a new AlertPopup and so a new inflated window; the builder can
            // be reused.
            return new AlertPopup(context, anchor, title, content, positiveText, negativeText, dismissOnTouch, iconRes, contentLayoutRes, html, contentInflater, buttonListener, dismissListener);
        }
    }

    //
    // Listeners
    //
    public interface ButtonClickListener {
        /**
         * positive is true for the positive button and false for the negative one; root is the
         * alert's whole view tree.
         */
        void onButtonClick(View root, boolean positive);
    }


    public interface ContentInflater {
        /**
         * Called once per built window, after the standard sections and any custom layout are in
         * place; view is the alert root.
         */
        void onContentInflated(View view);
    }
}
