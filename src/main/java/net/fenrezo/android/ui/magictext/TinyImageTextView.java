/*
 * A text view that shows HTML, loading its images through an HtmlImageHelper bound to itself.
 */
package net.fenrezo.android.ui.magictext;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;

public class TinyImageTextView extends AppCompatTextView {
    /**
     * Field initializers run after the super constructor, so the view already has a context here.
     */
    HtmlImageHelper imageHelper = new HtmlImageHelper(this);

    public TinyImageTextView(Context context) {
        super(context);
    }

    public TinyImageTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setHtmlText(String html) {
        if (!TextUtils.isEmpty(html)) {
            // The check is case-sensitive; text without "<img" is shown as given, tags included,
            // without parsing.
            if (html.contains("<img")) {
                setText(Html.fromHtml(html, imageHelper.getImageGetter(), null));
            } else {
                setText(html);
            }
        }
    }
}
