/*
 * Builds a captcha picture from CODE_LENGTH random characters of the given set, each drawn in a
 * random dark colour and tilt, with random lines drawn over them. The single shared instance keeps
 * the last code in a volatile field. createBitmap writes that field only after drawing, so getCode
 * reports a new code only once its picture is drawn.
 */
package net.fenrezo.android.common.captcha;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import java.util.Random;

/**
 * Draws a picture captcha: a random code from the given characters over noise lines. The last
 * code drawn is kept for {@link #getCode()} to check the user's input against.
 */
public class CaptchaGenerator {
    private static final int CODE_LENGTH = 4;
    private static final int WIDTH = 160;
    private static final int HEIGHT = 60;
    private static final int LINE_COUNT = 4;

    private static final CaptchaGenerator INSTANCE = new CaptchaGenerator();

    private final Random random = new Random();
    /**
     * Null until the first createBitmap.
     */
    private volatile String code;

    public static CaptchaGenerator getInstance() {
        return INSTANCE;
    }

    public String getCode() {
        return code;
    }

    public Bitmap createBitmap(String chars) {
        StringBuilder builder = new StringBuilder(CODE_LENGTH);
        for (int i = 0; i < CODE_LENGTH; i++) {
            // chars must not be empty, since nextInt(0) throws; any character may repeat.
            builder.append(chars.charAt(random.nextInt(chars.length())));
        }
        String newCode = builder.toString();

        Bitmap bitmap = Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(HEIGHT * 0.6f);
        paint.setFakeBoldText(true);
        // Splits the 160 px width into five 32 px steps; the characters start at x 16, 48, 80 and
        // 112, leaving room for the last glyph.
        float step = WIDTH / (float) (CODE_LENGTH + 1);
        for (int i = 0; i < CODE_LENGTH; i++) {
            paint.setColor(randomColor());
            canvas.save();
            float x = step * (i + 0.5f);
            // Baseline at 42 px of the 60 px height, with a 36 px text size.
            float y = HEIGHT * 0.7f;
            // Tilts the canvas by -15 to 14 degrees about the glyph's start point; save and
            // restore keep each tilt from adding to the next.
            canvas.rotate(random.nextInt(30) - 15, x, y);
            canvas.drawText(String.valueOf(newCode.charAt(i)), x, y, paint);
            canvas.restore();
        }
        paint.setStrokeWidth(2);
        for (int i = 0; i < LINE_COUNT; i++) {
            paint.setColor(randomColor());
            canvas.drawLine(random.nextInt(WIDTH), random.nextInt(HEIGHT), random.nextInt(WIDTH), random.nextInt(HEIGHT), paint);
        }
        code = newCode;
        return bitmap;
    }

    private int randomColor() {
        // Each channel stays below 160, so the colour stays dark against the white ground.
        return Color.rgb(random.nextInt(160), random.nextInt(160), random.nextInt(160));
    }
}
