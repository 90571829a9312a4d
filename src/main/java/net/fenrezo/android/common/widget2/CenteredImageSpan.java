/*
 * An ImageSpan whose draw step centers the image vertically on the glyph box of its line.
 */
package net.fenrezo.android.common.widget2;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.text.style.ImageSpan;

public class CenteredImageSpan extends ImageSpan {
    public CenteredImageSpan(Drawable b) {
        super(b);
    }

    public CenteredImageSpan(Bitmap b) {
        super(b);
    }

    /**
     * The line's middle is y plus the average of ascent and descent, and half the drawable's
     * bottom is subtracted to get its top. For example, y=100, ascent=-20 and descent=5 give
     * (105+80)/2=92 with integer division, and a bottom of 30 gives a top of 77.
     */
    @Override
    public void draw(@NonNull Canvas canvas, CharSequence text,
                     int start, int end, float x,
                     int top, int y, int bottom, @NonNull Paint paint) {
        Drawable b = getDrawable();
        Paint.FontMetricsInt fm = paint.getFontMetricsInt();
        int transY = (y + fm.descent + y + fm.ascent) / 2
                - b.getBounds().bottom / 2;
        // Save and restore keep the translation from affecting later drawing on the canvas.
        canvas.save();
        canvas.translate(x, transY);
        b.draw(canvas);
        canvas.restore();
    }
}
