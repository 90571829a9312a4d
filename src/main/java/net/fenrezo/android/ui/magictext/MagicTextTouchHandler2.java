/*
 * On each touch-down, scans the text's ImageSpans and passes those whose drawable is an
 * AdjustableImageView to the inherited loadImageSpan. onTouch returns false for every event.
 */
package net.fenrezo.android.ui.magictext;

import android.text.Spannable;
import android.text.style.ImageSpan;
import android.view.MotionEvent;

import net.fenrezo.android.common.tools.CollectionUtils2;
import net.fenrezo.android.ui.widget.AdjustableImageView;

public class MagicTextTouchHandler2 extends MagicTextHandler {

    public MagicTextTouchHandler2(MagicImageTextView view) {
        super(view);
        this.view = view;
    }

    @Override
    public boolean onTouch(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            handleImageSpans();
        }
        return false;
    }

    private void handleImageSpans() {
        if (text instanceof Spannable) {

            ImageSpan imageSpans[] = ((Spannable) text).getSpans(0, text.length(), ImageSpan.class);
            // Nothing is loaded when the text is not Spannable or holds no image spans.
            if (CollectionUtils2.isEmpty(imageSpans)) {
                return;
            }

            for (ImageSpan imageSpan : imageSpans) {
                if (imageSpan != null && imageSpan.getDrawable() instanceof AdjustableImageView) {
                    loadImageSpan(imageSpan);
                }
            }
        }
    }

}
