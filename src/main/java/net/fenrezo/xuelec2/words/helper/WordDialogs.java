/*
 * Builds the popups and dialogs for the word screens. getPopupAttrs turns a size level and a
 * background type into a map of font size, paddings and drawable. Each static show method builds
 * and displays one popup or dialog, and htmlParagraphToText strips paragraph tags. Only the
 * progress dialog keeps state: an instance holds one ProgressDialog. showProgress reuses it while
 * it is showing, and dismissProgress cancels it, whether called directly or through the shared
 * Back-key listener.
 */
package net.fenrezo.xuelec2.words.helper;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.Map;

import net.fenrezo.android.common.tools.AlertPopup;
import net.fenrezo.android.common.tools.CustomPopup;
import net.fenrezo.android.common.tools.NoTitleDialog;
import net.fenrezo.xuelec2.R;

/**
 * 单词的 Dialog 集合
 */

public class WordDialogs {
    public static final int LEVEL_0 = 0;
    public static final int LEVEL_1 = 1;
    public static final int LEVEL_2 = 2;
    public static final int LEVEL_3 = 3;
    public static final int LEVEL_4 = 4;
    public static final int LEVEL_5 = 5;
    public static final String SUBJECT_CODE = "030";
    public static final String STATUS_CODE = "4";
    /**
     * Keys of the map returned by getPopupAttrs; each maps to an int.
     */
    public static final String ATTRS_BACKGROUND = "ATTRS_BACKGROUND";
    public static final String ATTRS_FONT_SIZE = "ATTRS_FONT_SIZE";
    public static final String ATTRS_LEFT_PADDING = "ATTRS_LEFT_PADDING";
    public static final String ATTRS_TOP_PADDING = "ATTRS_TOP_PADDING";
    /**
     * Size levels accepted by getPopupAttrs; any other value gets the same attributes as
     * POPUP_SIZE_5.
     */
    public static final int POPUP_SIZE_1 = 1;
    public static final int POPUP_SIZE_2 = 2;
    public static final int POPUP_SIZE_3 = 3;
    public static final int POPUP_SIZE_4 = 4;
    public static final int POPUP_SIZE_5 = 5;
    /**
     * Background types for getPopupAttrs; any other value falls back to the same drawable as
     * BACKGROUND_3.
     */
    public static final int BACKGROUND_1 = 1;
    public static final int BACKGROUND_2 = 2;
    public static final int BACKGROUND_3 = 3;

    /**
     * The one progress dialog owned by this instance. showProgress replaces it with a new dialog
     * whenever it is null or no longer showing.
     */
    private ProgressDialog mProgressDialog;
    /** 按下返回键时关闭进度框 */
    private DialogInterface.OnKeyListener mOnKeyListener = new DialogInterface.OnKeyListener() {
        @Override
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
            // Only the key-down half of a Back press is acted on, so each press leads to one
            // cancel.
            if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
                WordDialogs.this.dismissProgress();
            }
            // Returning false leaves the event unconsumed, so the dialog's own Back handling still
            // runs after the cancel.
            return false;
        }
    };

    /**
     * 根据尺寸级别和背景类型得到字号、边距和背景
     */
    public static Map<String, Integer> getPopupAttrs(int sizeLevel, int backgroundType) {
        // The values 28 and 9 stay in place for cases that don't overwrite them: size 5 and
        // unknown levels keep font 28, and sizes 2 and 3 keep top padding 9. Example: size 4 with
        // background 2 yields font 24, left 13, top 7 and R.drawable.c7.
        int fontSize = 28;
        int topPadding = 9;
        int leftPadding;
        switch (sizeLevel) {
            case POPUP_SIZE_1:
                leftPadding = 12;
                topPadding = 6;
                fontSize = 12;
                break;
            case POPUP_SIZE_2:
                leftPadding = 12;
                fontSize = 16;
                break;
            case POPUP_SIZE_3:
                leftPadding = 12;
                fontSize = 20;
                break;
            case POPUP_SIZE_4:
                leftPadding = 13;
                topPadding = 7;
                fontSize = 24;
                break;
            case POPUP_SIZE_5:
                leftPadding = 16;
                topPadding = 11;
                break;
            default:
                leftPadding = 16;
                topPadding = 11;
                break;
        }
        int background;
        switch (backgroundType) {
            case BACKGROUND_1:
                background = R.drawable.cf;
                break;
            case BACKGROUND_2:
                background = R.drawable.c7;
                break;
            case BACKGROUND_3:
                background = R.drawable.cb;
                break;
            default:
                background = R.drawable.cb;
                break;
        }
        // A new map is built on every call, so one caller's changes never reach another caller's
        // result.
        Map<String, Integer> map = new ArrayMap<>();
        map.put(ATTRS_BACKGROUND, background);
        map.put(ATTRS_FONT_SIZE, fontSize);
        map.put(ATTRS_LEFT_PADDING, leftPadding);
        map.put(ATTRS_TOP_PADDING, topPadding);
        return map;
    }

    /**
     * Fills layout d8 with the title, and with the content when it is non-empty; null or empty
     * content hides that view. Dismissing the popup unchecks the box, so the box goes back to
     * unchecked whenever the tip closes.
     */
    public static void showTipPopup(@NonNull final CheckBox box, final String title, final String content) {
        new CustomPopup.PopupBuilder(box)
                .setLayoutRes(R.layout.d8)
                .setViewListener(new CustomPopup.ViewCreatedListener() {
                    @Override
                    public void onViewCreated(View view, PopupWindow window) {
                        TextView tvTitle = (TextView) view.findViewById(R.id.a6w);
                        TextView tvContent = (TextView) view.findViewById(R.id.a6v);
                        tvTitle.setText(title);
                        if (TextUtils.isEmpty(content)) {
                            tvContent.setVisibility(View.GONE);
                        } else {
                            tvContent.setText(content);
                            tvContent.setVisibility(View.VISIBLE);
                        }
                    }
                })
                .setGravity(Gravity.TOP)
                .setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        box.setChecked(false);
                    }
                })
                .setYOffset(box.getBottom())
                .build()
                .showAtGravity();
    }

    /**
     * Shows a dialog without a title holding the message. The close image is the only control this
     * method wires to dismiss it.
     */
    public static void showMessageDialog(@NonNull Context context, String message) {
        final NoTitleDialog dialog = new NoTitleDialog(context);
        dialog.setContentView(R.layout.d7);
        TextView tvMessage = (TextView) dialog.findViewById(R.id.a6r);
        ImageView ivClose = (ImageView) dialog.findViewById(R.id.ns);
        tvMessage.setText(message);
        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Shows an alert asking the user to contact the teacher to buy, with an acknowledge text and
     * an empty negative text.
     */
    public static void showBuyTip(Context context, View view) {
        new AlertPopup.AlertBuilder(context, view)
                .setContent("请联系老师购买")
                .setPositiveText("知道了")
                .setNegativeText("")
                .build()
                .show();
    }

    /**
     * If the current dialog is still showing, only its message changes. In that case cancelable,
     * indeterminate and listener are ignored and keep the values from the call that created the
     * dialog. Otherwise a new dialog is built from context and shown. The key listener is set on
     * every call, so Back always goes through dismissProgress.
     */
    public void showProgress(Context context, String message, boolean cancelable, boolean indeterminate,
                             DialogInterface.OnDismissListener listener) {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.setMessage(message);
        } else {
            mProgressDialog = new ProgressDialog(context);
            mProgressDialog.setMessage(message);
            mProgressDialog.setIndeterminate(indeterminate);
            mProgressDialog.setCancelable(cancelable);
            if (listener != null) {
                mProgressDialog.setOnDismissListener(listener);
            }
            mProgressDialog.show();
        }
        mProgressDialog.setOnKeyListener(mOnKeyListener);
    }

    /**
     * Uses cancel rather than dismiss, so the dialog's cancel handling runs and the dismiss
     * listener given to showProgress is called. Does nothing when no dialog exists or it is
     * already hidden.
     */
    public void dismissProgress() {
        try {
            if (mProgressDialog != null && mProgressDialog.isShowing()) {
                mProgressDialog.cancel();
            }
        } catch (IllegalArgumentException e) {
            // 窗口已脱离时忽略
        }
    }

    /**
     * 把段落标签转成纯文本
     */
    public static String htmlParagraphToText(String text) {
        // Null and empty input is returned unchanged. Each full-width space becomes an ASCII
        // space, opening tags are removed and closing tags become newlines, so "<p>A
        // B</p><p>C</p>" with a full-width space between A and B becomes "A B\nC\n".
        return !TextUtils.isEmpty(text)
                ? text.replaceAll("\u3000", " ").replaceAll("<p>", "").replaceAll("</p>", "\n")
                : text;
    }

}
