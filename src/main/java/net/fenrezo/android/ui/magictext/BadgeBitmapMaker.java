/*
 * Renders a count badge as a new bitmap: the background image is drawn between side paddings and
 * the number is drawn over it with one shared Paint. The text size and the x position are cached,
 * and they are recomputed only when the count moves between one digit and two or more digits.
 * Within the same band, createBadge reuses the previous size and position.
 */
package net.fenrezo.android.ui.magictext;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.support.annotation.ColorRes;
import android.support.annotation.DrawableRes;

import net.fenrezo.android.common.tools.ScreenUtils;

public class BadgeBitmapMaker {
    private Bitmap background;
    private Paint textPaint;
    private int verticalPadding;
    private int textX;
    private int textY;
    private int largeTextSize;
    private int smallTextSize;
    private boolean textSmall;
    private int horizontalPadding;

    public BadgeBitmapMaker(Context context, @DrawableRes int icDot, @ColorRes int textColor, int textSps) {
        // The drawable is cast to BitmapDrawable, so icDot must resolve to a bitmap drawable; the
        // text baseline defaults to 12 dp.
        this(context, ((BitmapDrawable) context.getResources().getDrawable(icDot)).getBitmap(), textColor, textSps, 12);
    }

    public BadgeBitmapMaker(Context context, Bitmap background, @ColorRes int textColor, int textSps, int dotTextDp) {
        smallTextSize = ScreenUtils.spToPx(textSps);
        // Counts of ten or more are drawn one sp smaller than single digits.
        largeTextSize = ScreenUtils.spToPx(textSps - 1);
        textY = ScreenUtils.dpToPx(dotTextDp);
        horizontalPadding = ScreenUtils.dpToPx(10.0F);
        verticalPadding = ScreenUtils.dpToPx(7.0F);

        this.background = background;
        textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setColor(context.getResources().getColor(textColor));

        // Primes the paint with the single-digit size and a textX measured on the sample "9",
        // which sets textSmall to true.
        updateTextSize(9);
    }

    public Bitmap createBadge(int count) {

        updateTextSize(count);

        // Width adds horizontalPadding on both sides, while height adds verticalPadding once,
        // below the background, which is drawn at top 0.
        Bitmap bitmap = Bitmap.createBitmap(
                background.getWidth() + horizontalPadding * 2,
                background.getHeight() + verticalPadding, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawBitmap(background, horizontalPadding, 0, null);
        canvas.drawText(String.valueOf(count), textX, textY, textPaint);

        return bitmap;
    }

    void updateTextSize(int count) {
        if (count < 10) {
            if (!textSmall) {
                applyTextSize(String.valueOf(count), smallTextSize);
            }
        } else {
            if (textSmall) {
                applyTextSize(String.valueOf(count), largeTextSize);
            }
        }
    }

    private void applyTextSize(String sampleText, int textSize) {
        textPaint.setTextSize(textSize);
        textSmall = textSize == smallTextSize;
        float sampleTextWidth = textPaint.measureText(sampleText);
        // Centers the sample over the background, then shifts it by the left padding; for example
        // a 40 px background, a 10 px sample and 20 px padding give (40 - 10) * 0.5 + 20 = 35.
        textX = (int) ((background.getWidth() - sampleTextWidth) * .5f) + horizontalPadding;
    }

    public interface BadgeSource {
        Bitmap getBitmap();

        void recycle();
    }
}
