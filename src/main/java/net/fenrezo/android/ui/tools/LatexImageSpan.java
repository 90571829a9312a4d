/*
 * Image span that also carries the LaTeX source of the pictured formula, so it can be written back
 * out as HTML.
 */
package net.fenrezo.android.ui.tools;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.style.ImageSpan;

public class LatexImageSpan extends ImageSpan {

    private boolean isLatex = false;
    private String latexSource;

    public LatexImageSpan(Context context, Bitmap b, String latexSource) {
        super(context, b);
        this.latexSource = latexSource;
        isLatex = true;
    }

    /**
     * A source of "x^2" gives an img tag with XLLatex="x^2" next to the span's own source.
     */
    public String toHtml() {
        return String.format("<img src=\"%s\" XLLatex=\"%s\"/>",
                getSource(), latexSource);
    }
}
