/*
 * Fluent builder for a dialog drawn from a custom material layout. Each setter stores its value
 * and, once a DialogHolder exists, also pushes it to the live window. Values set before show are
 * therefore applied together when the holder is built, and values set afterwards update the
 * visible dialog. The first show creates the holder, whose constructor creates and shows an
 * AlertDialog, replaces its content and applies the stored fields; later show calls only reshow
 * the same dialog. dismiss and the button getters rely on that first show, since dialog and both
 * buttons are assigned inside the holder.
 */
package net.fenrezo.android.ui.widget.custom;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import net.fenrezo.android.ui.R;

public class MaterialDialogBuilder {

    private static final int DEFAULT_PADDING_DP = 9;
    /**
     * Default label color for both buttons, used by every button setter that takes no color.
     */
    private static final int DEFAULT_TEXT_COLOR = 0xFF4285F4;

    private Context context;
    private View customView;

    private View messageView;
    private int messageResId;
    private CharSequence title;
    private CharSequence message;
    private String positiveText;
    private String negativeText;
    private int positiveTextColor = DEFAULT_TEXT_COLOR;
    private int negativeTextColor = DEFAULT_TEXT_COLOR;
    private View.OnClickListener positiveListener;
    private View.OnClickListener negativeListener;
    private Drawable background;
    /**
     * Becomes true on the first show and is never reset, so a second show reuses the existing
     * dialog.
     */
    private boolean shown = false;
    private int backgroundResId = -1;

    private AlertDialog dialog;
    private DialogHolder holder;

    /**
     * Assigned from the inflated layout when the holder is built, so both getters return null
     * before the first show.
     */
    private Button positiveButton;
    private Button negativeButton;
    /**
     * Defaults to false and is always applied when the holder is built, so a dialog configured
     * without setCanceledOnTouchOutside ignores taps outside it.
     */
    private boolean canceledOnTouchOutside;

    /**
     * Applied only in the holder's constructor, so setting it after the first show does not reach
     * the live dialog.
     */
    private DialogInterface.OnDismissListener dismissListener;

    private static boolean isLollipopOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    /**
     * Sizes a ListView to show every row without scrolling by summing each adapter view's measured
     * height plus the dividers between rows. For example, three 48 px rows with a 1 px divider
     * give 3*48 + 2*1 = 146 px. With no items the height works out to minus one divider height.
     * The list must already have layout params.
     */
    public static void setListViewHeightBasedOnChildren(ListView listView) {
        // 获取ListView对应的Adapter
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter != null) {
            int totalHeight = 0;
            for (int i = 0; i < listAdapter.getCount(); i++) { // listAdapter.getCount()返回数据项的数目
                View listItem = listAdapter.getView(i, null, listView);
                // A measure spec of 0 is UNSPECIFIED, so each row reports its natural height
                // whatever the list's width.
                listItem.measure(0, 0); // 计算子项View 的宽高
                totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
            }
            ViewGroup.LayoutParams params = listView.getLayoutParams();
            params.height = totalHeight + listView.getDividerHeight() * (listAdapter.getCount() - 1);
            // listView.getDividerHeight()获取子项间分隔符占用的高度
            // params.height最后得到整个ListView完整显示需要的高度
            listView.setLayoutParams(params);
        }
    }

    public MaterialDialogBuilder(Context context) {
        this.context = context;
    }

    /**
     * The holder constructor itself shows the dialog, so the first call only builds it. Any later
     * call reshows the same AlertDialog with its current content.
     */
    public void show() {
        if (!shown) {
            holder = new DialogHolder();
        } else {
            dialog.show();
        }
        shown = true;
    }

    public MaterialDialogBuilder setCustomView(View view) {
        this.customView = view;
        if (holder != null) {
            holder.setCustomView(customView);
        }
        return this;
    }

    /**
     * Message view and message layout exclude each other: this setter and setMessageResId each
     * clear the other's field, so the holder applies only the most recent one when it is built.
     */
    public MaterialDialogBuilder setMessageView(View view) {
        this.messageView = view;
        this.messageResId = 0;
        if (holder != null) {
            holder.setMessageView(this.messageView);
        }
        return this;
    }

    public MaterialDialogBuilder setMessageResId(int resourceId) {
        this.messageResId = resourceId;
        this.messageView = null;
        if (holder != null) {
            holder.setMessageLayout(messageResId);
        }
        return this;
    }

    public MaterialDialogBuilder setBackground(Drawable background) {
        this.background = background;
        if (holder != null) {
            holder.setBackground(this.background);
        }
        return this;
    }

    /**
     * -1 means no resource. A Drawable set through setBackground is applied after this resource,
     * so the Drawable wins when both are set.
     */
    public MaterialDialogBuilder setBackgroundResId(int resourceId) {
        this.backgroundResId = resourceId;
        if (holder != null) {
            holder.setBackgroundResource(backgroundResId);
        }
        return this;
    }

    /**
     * Requires a prior show, since dialog is created there.
     */
    public void dismiss() {
        dialog.dismiss();
    }

    /**
     * Rounds to the nearest pixel: at density 1.5, 9 dp gives 13.5 + 0.5 = 14 px.
     */
    private int dpToPx(float value) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (value * scale + 0.5f);
    }

    public MaterialDialogBuilder setTitle(int resourceId) {
        return setTitle(context.getResources().getString(resourceId));
    }

    public MaterialDialogBuilder setTitle(CharSequence title) {
        this.title = title;
        if (holder != null) {
            holder.setTitle(title);
        }
        return this;
    }

    public MaterialDialogBuilder setMessage(int resourceId) {
        return setMessage(context.getResources().getString(resourceId));
    }

    public MaterialDialogBuilder setMessage(CharSequence message) {
        this.message = message;
        if (holder != null) {
            holder.setMessage(message);
        }
        return this;
    }

    public Button getPositiveButton() {
        return positiveButton;
    }

    public Button getNegativeButton() {
        return negativeButton;
    }

    public MaterialDialogBuilder setPositiveButton(String text, View.OnClickListener listener) {
        return setPositiveButton(text, DEFAULT_TEXT_COLOR, listener);
    }

    public MaterialDialogBuilder setPositiveButton(int textResId, View.OnClickListener listener) {
        return setPositiveButton(context.getResources().getString(textResId), listener);
    }

    public MaterialDialogBuilder setPositiveButton(int textResId, int color, View.OnClickListener listener) {
        return setPositiveButton(context.getResources().getString(textResId), color, listener);
    }

    /**
     * Stores text, color and listener for the holder to apply at build time, and updates the live
     * button once a holder exists. Empty text at build time hides the button instead.
     */
    public MaterialDialogBuilder setPositiveButton(String text, int color, View.OnClickListener listener) {
        this.positiveText = text;
        this.positiveListener = listener;
        this.positiveTextColor = color;
        if (holder != null) {
            holder.showPositiveButton(text, color, listener);
        }
        return this;
    }

    public MaterialDialogBuilder setNegativeButton(int textResId, View.OnClickListener listener) {
        return setNegativeButton(context.getResources().getString(textResId), DEFAULT_TEXT_COLOR, listener);
    }

    public MaterialDialogBuilder setNegativeButton(String text, View.OnClickListener listener) {
        return setNegativeButton(text, DEFAULT_TEXT_COLOR, listener);
    }

    public MaterialDialogBuilder setNegativeButton(int textResId, int color, View.OnClickListener listener) {
        return setNegativeButton(context.getResources().getString(textResId), color, listener);
    }

    /**
     * Follows the same storage pattern as the positive button. The live update does nothing when
     * the layout has no negative button.
     */
    public MaterialDialogBuilder setNegativeButton(String text, int color, View.OnClickListener listener) {
        this.negativeText = text;
        this.negativeListener = listener;
        this.negativeTextColor = color;
        if (holder != null) {
            holder.showNegativeButton(text, color, listener);
        }
        return this;
    }

    public MaterialDialogBuilder setCanceledOnTouchOutside(boolean cancel) {
        this.canceledOnTouchOutside = cancel;
        if (holder != null) {
            holder.setCanceledOnTouchOutside(canceledOnTouchOutside);
        }
        return this;
    }

    public MaterialDialogBuilder setOnDismissListener(DialogInterface.OnDismissListener dismissListener) {
        this.dismissListener = dismissListener;
        return this;
    }

    /**
     * Owns the live window. Built once by show, it looks up the layout's views and exposes one
     * method per setting for the builder to call after the dialog is up. It reads and writes the
     * builder's dialog and button fields. Inside its constructor, setTitle, setMessage and the
     * other setters resolve to the holder's own methods, not the builder's.
     */
    private class DialogHolder {

        private LinearLayout buttonLayout;
        private TextView titleView;
        private TextView messageTextView;
        private ViewGroup messageContentRoot;
        private Window window;

        @TargetApi(16)
        private DialogHolder() {
            // AlertDialog sets up its own content when first shown, so the custom layout is
            // installed only after show(). Clearing the two flags lets text fields in the window
            // take focus and raise the soft keyboard.
            dialog = new AlertDialog.Builder(context).create();
            dialog.show();
            dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                    | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
            dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_MASK_STATE);

            window = dialog.getWindow();
            View view = LayoutInflater.from(context).inflate(R.layout.custom_material_dialog, null);
            view.setFocusable(true);
            view.setFocusableInTouchMode(true);

            window.setBackgroundDrawableResource(R.drawable.material_dialog_window);
            window.setContentView(view);

            titleView = (TextView) window.findViewById(R.id.title);
            messageTextView = (TextView) window.findViewById(R.id.message);

            buttonLayout = (LinearLayout) window.findViewById(R.id.buttonLayout);
            positiveButton = (Button) buttonLayout.findViewById(R.id.btn_p);
            negativeButton = (Button) buttonLayout.findViewById(R.id.btn_n);

            messageContentRoot = (ViewGroup) window.findViewById(R.id.message_content_root);

            // A custom view replaces the whole content area and is added as is, without the layout
            // params, focus listener or EditText focusing that the holder's setCustomView adds
            // later. Title and message settings are then not applied.
            if (customView != null) {
                LinearLayout content = (LinearLayout) window.findViewById(R.id.contentView);
                content.removeAllViews();
                content.addView(customView);
            } else {
                if (title != null) {
                    setTitle(title);
                } else {
                    titleView.setVisibility(View.GONE);
                }
                if (message != null) {
                    setMessage(message);
                }
                if (messageView != null) {
                    setMessageView(messageView);
                } else if (messageResId != 0) {
                    setMessageLayout(messageResId);
                }
            }

            // Empty or null text hides a button; when both texts are empty, the whole button row
            // is hidden.
            if (!TextUtils.isEmpty(positiveText)) {
                showPositiveButton(positiveText, positiveTextColor, positiveListener);
            } else {
                positiveButton.setVisibility(View.GONE);
            }
            if (!TextUtils.isEmpty(negativeText)) {
                showNegativeButton(negativeText, negativeTextColor, negativeListener);
            } else {
                negativeButton.setVisibility(View.GONE);
            }
            if (TextUtils.isEmpty(negativeText) && TextUtils.isEmpty(positiveText)) {
                window.findViewById(R.id.rl_btns).setVisibility(View.GONE);
            }

            if (backgroundResId != -1) {
                RelativeLayout layout = (RelativeLayout) window.findViewById(R.id.material_background);
                layout.setBackgroundResource(backgroundResId);
            }

            if (background != null) {
                RelativeLayout layout = (RelativeLayout) window.findViewById(R.id.material_background);
                layout.setBackground(background);
            }

            dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);

            if (dismissListener != null) {
                dialog.setOnDismissListener(dismissListener);
            }
        }

        public void setTitle(int resourceId) {
            titleView.setText(resourceId);
        }

        /**
         * Unlike the int overload, this one also makes the title visible again after the
         * constructor hid it for a null title.
         */
        public void setTitle(CharSequence s) {
            titleView.setText(s);
            titleView.setVisibility(View.VISIBLE);
        }

        public void setMessage(int resourceId) {
            if (messageTextView != null) {
                messageTextView.setText(resourceId);
            }
        }

        public void setMessage(CharSequence s) {
            if (messageTextView != null) {
                messageTextView.setText(s);
            }
        }

        /**
         * If the layout has no btn_p, a button is built in code with its own size, padding and
         * card background and appended to the button row; either way the row is made visible. On
         * Lollipop and later the background is replaced with transparent, overriding the card
         * background.
         */
        public void showPositiveButton(String text, int color, View.OnClickListener listener) {
            if (positiveButton == null) {
                positiveButton = new Button(context);
                LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                positiveButton.setLayoutParams(linearLayoutParams);
                positiveButton.setGravity(Gravity.CENTER);
                positiveButton.setTextSize(14);
                positiveButton.setBackgroundResource(R.drawable.material_card);
                positiveButton.setPadding(dpToPx(12), 0, dpToPx(32), dpToPx(DEFAULT_PADDING_DP));
                buttonLayout.addView(positiveButton);
            }
            positiveButton.setTextColor(color);
            positiveButton.setText(text);
            positiveButton.setOnClickListener(listener);
            positiveButton.setVisibility(View.VISIBLE);
            window.findViewById(R.id.rl_btns).setVisibility(View.VISIBLE);
            if (isLollipopOrLater()) {
                positiveButton.setBackgroundResource(android.R.color.transparent);
            }
        }

        public void showPositiveButton(String text, View.OnClickListener listener) {
            showNegativeButton(text, Color.argb(222, 0, 0, 0), listener);
        }

        /**
         * Does nothing when the layout has no btn_n; unlike the positive button, none is created
         * in code.
         */
        public void showNegativeButton(String text, int color, View.OnClickListener listener) {
            if (negativeButton != null) {
                negativeButton.setText(text);
                negativeButton.setTextColor(color);
                negativeButton.setOnClickListener(listener);
                negativeButton.setVisibility(View.VISIBLE);
                window.findViewById(R.id.rl_btns).setVisibility(View.VISIBLE);
                if (isLollipopOrLater()) {
                    negativeButton.setBackgroundResource(android.R.color.transparent);
                }
            }
        }

        /**
         * Replaces the content area with view at full width and wrap height. Any focus change on
         * view, gained or lost, forces the soft keyboard open.
         */
        public void setCustomView(View view) {
            LinearLayout content = (LinearLayout) window.findViewById(R.id.contentView);
            content.removeAllViews();
            view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                    InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
                }
            });
            content.addView(view);
            if (view instanceof ViewGroup) {
                ViewGroup group = (ViewGroup) view;
                // set the editText to focusable
                for (int i = 0; i < group.getChildCount(); i++) {
                    if (group.getChildAt(i) instanceof EditText) {
                        EditText editText = (EditText) group.getChildAt(i);
                        editText.setFocusable(true);
                        editText.requestFocus();
                        editText.setFocusableInTouchMode(true);
                    }
                }
                for (int i = 0; i < group.getChildCount(); i++) {
                    if (group.getChildAt(i) instanceof AutoCompleteTextView) {
                        AutoCompleteTextView editText = (AutoCompleteTextView) group.getChildAt(i);
                        editText.setFocusable(true);
                        editText.requestFocus();
                        editText.setFocusableInTouchMode(true);
                    }
                }
            }
        }

        /**
         * The full-size layout params are set before the ListView helper runs, so the helper's
         * computed height replaces MATCH_PARENT rather than being overwritten by it.
         */
        public void setMessageView(View view) {
            view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            if (view instanceof ListView) {
                setListViewHeightBasedOnChildren((ListView) view);
            }

            // Without a message_content_view in the layout, the view is not attached and the focus
            // loop runs zero times.
            LinearLayout messageContentView = (LinearLayout) window.findViewById(R.id.message_content_view);
            if (messageContentView != null) {
                messageContentView.removeAllViews();
                messageContentView.addView(view);
            }
            // set the editText to focusable
            for (int i = 0; i < (messageContentView != null ? messageContentView.getChildCount() : 0); i++) {
                if (messageContentView.getChildAt(i) instanceof AutoCompleteTextView) {
                    AutoCompleteTextView editText = (AutoCompleteTextView) messageContentView.getChildAt(i);
                    editText.setFocusable(true);
                    editText.requestFocus();
                    editText.setFocusableInTouchMode(true);
                }
            }
        }

        /**
         * Clears message_content_root and inflates the layout directly into it, attached to that
         * root.
         */
        public void setMessageLayout(int resourceId) {
            messageContentRoot.removeAllViews();
            LayoutInflater.from(messageContentRoot.getContext()).inflate(resourceId, messageContentRoot);
        }

        @TargetApi(16)
        public void setBackground(Drawable drawable) {
            RelativeLayout layout = (RelativeLayout) window.findViewById(R.id.material_background);
            layout.setBackground(drawable);
        }

        public void setBackgroundResource(int backgroundResId) {
            RelativeLayout layout = (RelativeLayout) window.findViewById(R.id.material_background);
            layout.setBackgroundResource(backgroundResId);
        }

        public void setCanceledOnTouchOutside(boolean cancel) {
            dialog.setCanceledOnTouchOutside(cancel);
        }
    }
}
