/*
 * Draws a pointy-top hexagon, sized from the view height, with a solid color, a progress fill or a
 * stretched background image, and centred text on top. The constructor reads colors, corner
 * radius, text and text size from attributes, then builds the paints and text metrics once from
 * them. onSizeChanged records the size and scales any background image to it. onDraw derives the
 * hexagon geometry from the height on each pass, draws either the image or the color and progress
 * layers, and then draws the text. The setters shown only change fields and never call invalidate,
 * so the caller must request a redraw.
 */
package net.fenrezo.android.ui.widget.custom;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.CornerPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.support.annotation.DrawableRes;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import net.fenrezo.android.common.tools.ScreenUtils;
import net.fenrezo.android.ui.R;

public class HexagonView extends View {

    private String[] lines;
    private String text;
    private int cornerRadius;
    private int fillColor;
    private int textColor;
    private int bgColor;
    private int textSize;
    /**
     * -1, the default, turns off both the progress layer and the percentage text; any value of 0
     * or more turns both on.
     */
    private int progress;

    private float sideOffset;
    private float radius;

    private int viewWidth;
    private int viewHeight;
    private int centerY;

    private float textBaseline;
    private float lineHeight;
    /**
     * sin(PI/6) is 0.5, so each slanted edge drops half the radius; with a height of 100 the
     * radius is 50, sideOffset is 25, and the vertices sit at y 0, 25, 75 and 100.
     */
    private float hexSlope = (float) Math.sin(Math.PI / 6);
    private Paint progressPaint;
    private Paint hexagonPaint;
    private TextPaint textPaint;
    private PorterDuffXfermode maskXfermode;
    private Bitmap backgroundBitmap;
    /**
     * When this is non-null, onDraw draws it in place of the fill, progress and hexagon layers.
     */
    private Bitmap maskedBitmap;

    public HexagonView(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs);
    }

    public HexagonView(Context context) {
        this(context, null);
    }

    private void readAttributes(Context context, AttributeSet attrs) {

        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.HexagonView);
        progress = array.getInt(R.styleable.HexagonView_progress, -1);
        fillColor = array.getColor(R.styleable.HexagonView_progress_color, Color.parseColor("#10D299"));
        bgColor = array.getColor(R.styleable.HexagonView_bg_color, Color.parseColor("#9AE2C3"));
        textColor = array.getColor(R.styleable.HexagonView_progress_text_color, Color.WHITE);
        text = array.getString(R.styleable.HexagonView_progress_text);
        cornerRadius = array.getDimensionPixelSize(R.styleable.HexagonView_progress_radius, ScreenUtils.dpToPx(5.0f));
        textSize = array.getDimensionPixelSize(R.styleable.HexagonView_progress_text_size, ScreenUtils.spToPx(14.0f));
        array.recycle();

        initPaints();

        if (!TextUtils.isEmpty(text)) {
            // Text is split on newlines; drawLines draws text only when this gives one or two
            // lines.
            lines = text.split("\\n");
        }
    }

    private void initPaints() {
        progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        progressPaint.setDither(true);
        progressPaint.setFilterBitmap(true);
        progressPaint.setPathEffect(new CornerPathEffect(cornerRadius));

        hexagonPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        hexagonPaint.setDither(true);
        hexagonPaint.setFilterBitmap(true);
        hexagonPaint.setPathEffect(new CornerPathEffect(cornerRadius));

        textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(textSize);

        Paint.FontMetrics fm = textPaint.getFontMetrics();
        // Offset from the vertical centre to a baseline that centres one line; ascent is negative,
        // so an ascent of -30 and a descent of 10 give 40 / 2 - 10 = 10 px below the centre.
        textBaseline = (fm.descent - fm.ascent) / 2 - fm.descent;
        lineHeight = fm.descent - fm.ascent;

        // DST_IN keeps the pixels already in the layer only where the source shape is drawn, which
        // clips the wave to the hexagon.
        maskXfermode = new PorterDuffXfermode(PorterDuff.Mode.DST_IN);
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public void setText(String text) {
        // Dropping the bitmaps sends onDraw back to the color and progress branch.
        clearBitmaps();
        this.text = text;
        lines = text.split("\\n");
    }

    public void setHexagonColor(@DrawableRes int color) {
        clearBitmaps();
        fillColor = color;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    public void setBackgroundImage(@DrawableRes int resId) {
        // Clears the fill color and text first, so only the image is drawn; a fillColor of 0 also
        // skips the hexagon branch until an image is scaled.
        resetFill();
        backgroundBitmap = BitmapFactory.decodeResource(getResources(), resId);
        // Before the first layout, width and height are 0 and nothing is built; onSizeChanged
        // builds the image later from backgroundBitmap.
        buildMaskedBitmap();
    }

    public void setBackgroundImageAndText(@DrawableRes int resId, String text) {
        // Unlike setBackgroundImage, this keeps the fill color and sets text that is drawn over
        // the image.
        backgroundBitmap = BitmapFactory.decodeResource(getResources(), resId);
        this.text = text;
        lines = text.split("\\n");
        buildMaskedBitmap();
    }

    public void clearBitmaps() {
        if (backgroundBitmap != null)
            backgroundBitmap = null;
        if (maskedBitmap != null)
            maskedBitmap = null;
    }

    private void resetFill() {
        fillColor = 0;
        text = "";
        lines = null;
    }

    private void buildMaskedBitmap() {
        if (viewWidth > 0 && viewHeight > 0 && backgroundBitmap != null) {
            // Separate X and Y factors stretch the image to the exact view size without keeping
            // its aspect ratio; a 200x100 image in a 100x100 view gives scaleX 0.5 and scaleY 1.
            float scaleX = viewWidth * 1f / backgroundBitmap.getWidth();
            float scaleY = viewHeight * 1f / backgroundBitmap.getHeight();
            Matrix matrix = new Matrix();
            matrix.postScale(scaleX, scaleY);
            this.maskedBitmap = Bitmap.createBitmap(backgroundBitmap, 0, 0, backgroundBitmap.getWidth(),
                    backgroundBitmap.getHeight(), matrix, false);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        viewWidth = getWidth();
        viewHeight = getHeight();
        buildMaskedBitmap();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // All three values come from the height alone, with integer division; a height of 101
        // gives a centre and radius of 50.
        centerY = viewHeight / 2;
        radius = viewHeight / 2;
        sideOffset = (viewHeight / 2) * hexSlope;

        canvas.drawColor(Color.TRANSPARENT);

        if (maskedBitmap == null) {
            if (fillColor != 0) { // draw hexagon
                // Each branch draws into its own offscreen layer, and restore merges that layer
                // onto the canvas.
                canvas.saveLayer(0, 0, viewHeight * 2, viewHeight * 2, null,
                        Canvas.MATRIX_SAVE_FLAG | Canvas.CLIP_SAVE_FLAG | Canvas.HAS_ALPHA_LAYER_SAVE_FLAG
                                | Canvas.FULL_COLOR_LAYER_SAVE_FLAG | Canvas.CLIP_TO_LAYER_SAVE_FLAG);
                hexagonPaint.setColor(fillColor);
                drawHexagon(canvas, hexagonPaint);
                canvas.restore();
            }

            // The wave is drawn first, then the hexagon with DST_IN keeps only the part of the
            // wave inside the hexagon; the fill hexagon drawn earlier shows wherever the wave is
            // absent.
            if (progress >= 0) { // draw progress bar && hexagon wrapper
                canvas.saveLayer(0, 0, viewHeight * 2, viewHeight * 2, null,
                        Canvas.MATRIX_SAVE_FLAG | Canvas.CLIP_SAVE_FLAG | Canvas.HAS_ALPHA_LAYER_SAVE_FLAG
                                | Canvas.FULL_COLOR_LAYER_SAVE_FLAG | Canvas.CLIP_TO_LAYER_SAVE_FLAG);
                progressPaint.setXfermode(null);
                drawWave(canvas);
                progressPaint.setXfermode(maskXfermode);
                drawHexagon(canvas, progressPaint);
                // Cleared again because progressPaint is also used to draw the masked bitmap.
                progressPaint.setXfermode(null);
                canvas.restore();
            }
        } else {
            canvas.drawBitmap(maskedBitmap, 0, 0, progressPaint);
        }
        textPaint.setColor(textColor);
        // The percentage appears only when no text is set and progress is on; a progress of 40
        // shows "40%".
        if (TextUtils.isEmpty(text) && progress >= 0) {
            canvas.drawText(progress + "%", viewWidth / 2, centerY + textBaseline, textPaint); // draw the center
            // text
        } else if (!TextUtils.isEmpty(text)) {
            drawLines(canvas);
        }
    }

    private void drawLines(Canvas canvas) {
        if (lines != null) {
            if (lines.length == 1) {
                canvas.drawText(text, viewWidth / 2, centerY + textBaseline, textPaint);
            } else if (lines.length == 2) {
                // With two lines, the first baseline sits textBaseline above the centre and the
                // second one line height lower; three or more lines draw nothing.
                canvas.drawText(lines[0], viewWidth / 2, centerY - textBaseline, textPaint);
                canvas.drawText(lines[1], viewWidth / 2, centerY + lineHeight - textBaseline, textPaint);
            }
        }
    }

    private void drawWave(Canvas canvas) {
        // At a progress of 100 or more no circle is drawn, so the masked layer stays empty and the
        // full fill hexagon shows.
        if (progress < 100) {
            progressPaint.setColor(bgColor);
            // The circle has a radius of twice the hexagon radius and its centre above the view,
            // so its lower edge sits at y + 2 * radius; with a height of 100 and a cornerRadius of
            // 20, progress 0 puts that edge at 95 and progress 50 puts it at 45.
            float y = -(progress / 100f) * 2 * radius - cornerRadius / 4;
            canvas.drawCircle(viewWidth / 2, y, radius * 2, progressPaint);
        }
    }

    private void drawHexagon(Canvas canvas, Paint paint) {
        // Vertices run top centre, upper right, lower right, bottom centre, lower left and upper
        // left; the CornerPathEffect on each paint rounds them by cornerRadius, and the full view
        // width is used, so the aspect ratio of the view sets the shape.
        Path mHexagonPath = new Path();

        mHexagonPath.moveTo(viewWidth / 2, 0);
        mHexagonPath.lineTo(viewWidth, sideOffset);
        mHexagonPath.lineTo(viewWidth, radius + sideOffset);
        mHexagonPath.lineTo(viewWidth / 2, 2 * radius);
        mHexagonPath.lineTo(0, radius + sideOffset);
        mHexagonPath.lineTo(0, sideOffset);
        mHexagonPath.close();

        canvas.drawPath(mHexagonPath, paint);
    }

}
