/*
 * Shows a PopupWindow holding an IndicatorTextView under an anchor view and toggles it when the
 * anchor is clicked. The popup is created lazily on first show, taking its width from a separate
 * size view, and is either left-aligned with the anchor or centred on it, with the indicator
 * pointing at the anchor's middle. The shown flag and dismiss time, both updated in onDismiss, let
 * toggle and show tell a fresh tap from one that has just closed the popup.
 */
package net.fenrezo.android.ui.dialog;

import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import java.util.Date;

import net.fenrezo.android.common.tools.ViewUtils;
import net.fenrezo.android.ui.widget.custom.IndicatorTextView;

public class IndicatorPopup implements View.OnClickListener, PopupWindow.OnDismissListener {
    private IndicatorTextView indicatorText;
    private View anchorView;
    private View sizeView;
    private PopupWindow popupWindow;
    private boolean alignCenter;
    private boolean shown;
    /**
     * Time of the last dismissal in milliseconds, 0 until the popup has closed once.
     */
    private long dismissTime;

    public IndicatorPopup(View anchorView, View sizeView, boolean alignCenter) {
        this.anchorView = anchorView;
        this.sizeView = sizeView;
        this.indicatorText = new IndicatorTextView(ViewUtils.getViewContext(anchorView));
        this.indicatorText.setTextColor(Color.WHITE);
        this.alignCenter = alignCenter;
        anchorView.setOnClickListener(this);
    }

    public void setHtmlText(String html) {
        indicatorText.setText(Html.fromHtml(html));
    }

    public void show() {
        ensurePopup();
        // A show within 100 ms of a dismissal is ignored, such as when tapping the anchor first
        // closes the popup as an outside touch and then reaches onClick.
        if (dismissTime > 0 && (new Date().getTime() - dismissTime < 100)) {
            return;
        }
        shown = true;
        if (alignCenter) {
            int popupWidth = sizeView.getWidth();
            int popLeft = popupWidth / 2;
            indicatorText.setIndicatorX(popLeft);
            int anchorWidth = anchorView.getWidth();
            // With a 300px size view and a 100px anchor, popLeft is 150 and the offset is -(150 -
            // 50) = -100, so the popup is centred on the anchor and the indicator at 150 sits over
            // its middle.
            int anchorleft = - (popLeft - anchorWidth / 2);
            popupWindow.showAsDropDown(anchorView, anchorleft, 0);
        } else {
            indicatorText.setIndicatorX(anchorView.getWidth() / 2);
            popupWindow.showAsDropDown(anchorView, 0, 0);
        }
    }

    public void hide() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    public void toggle() {
        if (!shown) {
            show();
        } else {
            hide();
        }
    }

    private void ensurePopup() {
        if (popupWindow == null) {
            popupWindow = new PopupWindow();
            popupWindow.setContentView(indicatorText);
            // Width is read once, so the size view must already be laid out before the first show.
            popupWindow.setWidth(sizeView.getWidth());
            popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            // A background drawable and outside-touchable together let taps outside the popup
            // dismiss it.
            popupWindow.setBackgroundDrawable(new BitmapDrawable());
            popupWindow.setOutsideTouchable(true);
            popupWindow.setOnDismissListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        if (v == anchorView) {
            toggle();
        }
    }

    @Override
    public void onDismiss() {
        // Resetting here makes any dismissal, whether by hide or an outside tap, leave toggle
        // ready to show again.
        shown = false;
        dismissTime = new Date().getTime();
    }
}
