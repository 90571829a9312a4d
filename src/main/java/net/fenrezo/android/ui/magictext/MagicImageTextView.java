/*
 * Lays out and draws text mixed with images itself, never calling TextView's own drawing. The
 * markup is escaped, parsed by Html.fromHtml with HtmlImageHelper supplying the drawables, passed
 * through the touch handler, and handed to MagicTextLayouter, which onMeasure measures and onDraw
 * walks line by line. Input data builds an InputTextViewInfoModel; its text content is shown
 * bottom-aligned and its input info goes to ViewPositionListener. While drawing, each image whose
 * source contains "FENREZOAndroidInput_" has its position and size reported to that listener.
 * onImageSizeChanged caches a new size and rebuilds the text so that the next layout uses it.
 */
package net.fenrezo.android.ui.magictext;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v7.widget.AppCompatTextView;
import android.text.Html;
import android.text.Spannable;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.BackgroundColorSpan;
import android.text.style.ClickableSpan;
import android.text.style.DynamicDrawableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.view.MotionEvent;

import java.util.HashMap;
import java.util.List;

import net.fenrezo.android.common.tools.CollectionUtils2;
import net.fenrezo.android.common.tools.ScreenUtils;
import net.fenrezo.android.ui.R;
import net.fenrezo.android.ui.question.M_Question;

/*多对多混编文本View*/
public class MagicImageTextView extends AppCompatTextView implements ImageEditListener {
    /**
     * Distance of a bottom-aligned baseline above the bottom edge of its line.
     */
    private static final int baselineOffset = ScreenUtils.dpToPx(3);
    /**
     * Downward shift applied to the top reported for input images.
     */
    private static final int imagePadding = ScreenUtils.dpToPx(1.5f);

    private ViewPositionListener viewPositionListener;

    private Paint bgPaint;
    private Rect bgRect;

    /**
     * Cap set through setMaxWidth; zero leaves the measured width uncapped.
     */
    private int maxWidth;
    /**
     * When true, the baseline sits near the line's bottom and each image's bottom rests on it;
     * when false, text and images are centred vertically in the line.
     */
    private boolean alignBottom;
    /**
     * Pixel height of a reference glyph, used to centre the baseline when alignBottom is false.
     */
    private int charHeight;

    /**
     * Parsed text after the touch handler; onDraw casts it to Spannable to find span ranges.
     */
    private CharSequence spannedText = "";
    /**
     * Escaped markup last passed to Html.fromHtml.
     */
    private String currentText;

    /**
     * Paint for plain text; setMagicText sets it to the current text colour.
     */
    private TextPaint textPaint;
    private Paint strokePaint;
    private HtmlImageHelper magicImageGetter;
    private MagicTextLayouter magicTextMeasure;
    private MagicTextHandler spanHandler;

    /**
     * Source of the image span drawn most recently.
     */
    String lastImageSource = "";

    /**
     * Model from the last input data call; onImageSizeChanged and refresh rebuild the text from
     * it.
     */
    private InputTextViewInfoModel inputTextViewInfo;

    public MagicImageTextView(Context context) {
        this(context, null, 0);
    }

    public MagicImageTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MagicImageTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        textPaint = new TextPaint();
        bgPaint = new Paint();
        bgRect = new Rect();
        init(context, attrs);
    }

    public void init(Context context, AttributeSet attrs) {
        magicImageGetter = new HtmlImageHelper(this);
        magicTextMeasure = new MagicTextLayouter(this, textPaint);
        spanHandler = new MagicTextTouchHandler2(this);
        textPaint.setAntiAlias(true);

        // The loading and error drawables come from the view's TextImageView attributes and are
        // null when those attributes are absent.
        TypedArray lTypedArray = context.obtainStyledAttributes(attrs, R.styleable.TextImageView);

        Drawable placeHolderDrawable = lTypedArray.getDrawable(R.styleable.TextImageView_placeHolder);
        Drawable errorDrawable = lTypedArray.getDrawable(R.styleable.TextImageView_errorImage);
        lTypedArray.recycle();
        magicImageGetter.setLoadingDrawable(placeHolderDrawable);
        magicImageGetter.setErrorDrawable(errorDrawable);

        strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        strokePaint.setStyle(Paint.Style.STROKE);

        // getTextSize() is already in pixels, so the metrics start without conversion.
        updateMetrics(getTextSize());
    }

    @Override
    public void setTextSize(float textSizeInPx) {
        // super.setTextSize(float) treats the value as sp, and spToPx converts the same value for
        // the custom paints, so both sizes agree.
        super.setTextSize(textSizeInPx);
        updateMetrics(ScreenUtils.spToPx(textSizeInPx));
    }

    private void updateMetrics(float textSizeInPx) {
        textPaint.setTextSize(textSizeInPx);
        Rect rect = new Rect();
        // charHeight is the bounds height of this CJK glyph, not the font's full ascent plus
        // descent.
        textPaint.getTextBounds("正", 0, 1, rect);
        charHeight = rect.height();

        strokePaint.setTextSize(textSizeInPx);
    }

    public ImageSize getImageInfo(String src) {
        return magicImageGetter.getImageSize(src);
    }

    public void setViewPositionListener(ViewPositionListener viewPositionListener) {
        this.viewPositionListener = viewPositionListener;

        // A listener attached after the data is set gets the current input info straight away.
        if (viewPositionListener != null && inputTextViewInfo != null && !CollectionUtils2.isEmpty(inputTextViewInfo.getInputInfo())) {
            viewPositionListener.onInputInfoChanged(inputTextViewInfo.getInputInfo());
        }
    }

    @Override
    public void setMaxWidth(int maxpixels) {
        super.setMaxWidth(maxpixels);
        maxWidth = maxpixels;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);

        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        // A zero width falls back to the screen width minus 32dp, and that width caps images and
        // drives line breaking.
        if (widthSize == 0) {
            widthSize = ScreenUtils.getScreenWidth() - ScreenUtils.dpToPx(32);
        }

        magicImageGetter.setMaxWidth(widthSize);

        ImageSize calculatedSize = magicTextMeasure.measure(widthSize);

        int measuredWidth;

        switch (widthMode) {
            case MeasureSpec.EXACTLY:
                measuredWidth = widthSize;
                break;

            case MeasureSpec.AT_MOST:
                // AT_MOST and UNSPECIFIED take the width the laid-out lines need.
                measuredWidth = calculatedSize.getWidth();
                break;

            case MeasureSpec.UNSPECIFIED:
                measuredWidth = calculatedSize.getWidth();
                break;

            default:
                measuredWidth = 0;
        }

        if (maxWidth > 0) {
            measuredWidth = Math.min(measuredWidth, maxWidth);
        }

        int measuredHeight;
        switch (heightMode) {
            case MeasureSpec.EXACTLY:
                measuredHeight = heightSize;
                break;

            case MeasureSpec.AT_MOST:
                measuredHeight = calculatedSize.getHeight();
                break;

            case MeasureSpec.UNSPECIFIED:
                measuredHeight = calculatedSize.getHeight();
                break;

            default:
                measuredHeight = 0;
        }

        // Vertical compound padding is added to the computed height unless the parent fixed the
        // height.
        if (heightMode != MeasureSpec.EXACTLY) {
            measuredHeight += getCompoundPaddingTop() + getCompoundPaddingBottom();
        }
        measuredHeight = Math.max(measuredHeight, magicTextMeasure.getIndent()); // 最小高度为lineIndent

        setMeasuredDimension(measuredWidth, measuredHeight);
    }

    private String getImageKey(String src) {
        // If the source splits into nothing, the key is "".
        String[] parts = MagicTextUtils.splitParts(src);
        return CollectionUtils2.isEmpty(parts) ? "" : MagicTextUtils.parseFlagPart(parts);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // super.onDraw is never called, so TextView's own text rendering does not run.
        if (!magicTextMeasure.hasLines()) { // 无内容
            return;
        }

        int cursorX = getCompoundPaddingLeft();
        // The first line starts one line spacing below the top padding.
        float cursorY = getCompoundPaddingTop() + magicTextMeasure.getLineSpacing();

        // 开始做真正的绘制
        for (MagicTextLayouter.LineInfo lineInfo : magicTextMeasure.getLines()) {
            cursorX = getCompoundPaddingLeft();

            int baseLine;
            // Example with cursorY 10, line height 40 and charHeight 20: the centred baseline is
            // 10+20+10 = 40; bottom-aligned at density 3, with a 9px offset, it is 10+40-9 = 41.
            if (alignBottom) {
                baseLine = (int) (cursorY + lineInfo.height - baselineOffset);
            } else {
                baseLine = (int) (cursorY + charHeight + (lineInfo.height - charHeight) * 0.5f);
            }

            for (int objectIndex = 0; objectIndex < lineInfo.items.size(); objectIndex++) {
                Object obj = lineInfo.items.get(objectIndex);

                int width = lineInfo.widths.get(objectIndex);

                if (obj instanceof String) {
                    canvas.drawText((String) obj, cursorX, baseLine, textPaint); // 普通的文本
                    cursorX += width;
                } else if (obj instanceof MagicTextLayouter.SpanSegment) {
                    final Object span = ((MagicTextLayouter.SpanSegment) obj).span;
                    if (span instanceof ClickableSpan) {
                        continue;
                    }
                    if (span instanceof ImageSpan) {
                        // 图片 drawable
                        ImageSpan imageSpan = (ImageSpan) span;
                        lastImageSource = ((ImageSpan) span).getSource();
                        int imageDrawWidth = 0;
                        int imageDrawHeight = 0;

                        // Only sources containing "FENREZOAndroidInput_" report their box. The size
                        // comes from the cached ImageSize, else from the drawable, and the height
                        // is at least the indent.
                        if (!TextUtils.isEmpty(lastImageSource) && lastImageSource.contains("FENREZOAndroidInput_")) {
                            String imageKey = getImageKey(lastImageSource);

                            ImageSize imageSize = magicImageGetter.getImageSize(imageKey);
                            if (imageSize != null) {
                                imageDrawWidth = imageSize.getWidth();
                                imageDrawHeight = imageSize.getHeight();
                            } else {
                                imageDrawWidth = imageSpan.getDrawable().getBounds().width();
                                imageDrawHeight = imageSpan.getDrawable().getBounds().height();
                            }

                            // parse属性
                            if (imageDrawHeight < magicTextMeasure.getIndent()) {
                                imageDrawHeight = magicTextMeasure.getIndent();
                            }
                            // The box's bottom rests on the baseline, shifted down by
                            // imagePadding.
                            int top = baseLine - imageDrawHeight + imagePadding;

                            if (viewPositionListener != null) {
                                // The listener gets the key, left, top, and then width and height.
                                viewPositionListener.onImageDrawn(getImageKey(lastImageSource), cursorX, top, imageDrawWidth, imageDrawHeight);
                            }
                        }

                        // The span range is looked up in spannedText, which must be Spannable
                        // here.
                        int start = ((Spannable) spannedText).getSpanStart(span);
                        int end = ((Spannable) spannedText).getSpanEnd(span);

                        // Images that were not reported take their height from the drawable's
                        // bounds.
                        if (imageDrawHeight <= 0) {
                            imageDrawHeight = imageSpan.getDrawable().getBounds().height();
                        }

                        float spanTop;
                        if (alignBottom) {
                            spanTop = baseLine;
                        } else {
                            if (imageDrawHeight < lineInfo.height) {
                                spanTop = lineInfo.height + cursorY - (lineInfo.height - imageDrawHeight) * 0.5f;
                            } else {
                                spanTop = lineInfo.height + cursorY;
                            }
                        }

                        DynamicDrawableSpan lDynamicDrawableSpan = (DynamicDrawableSpan) span;
                        // 直接使用异步加载回来的drawable的宽高, ImageSpan会根据设置的尺寸自动计算
                        lDynamicDrawableSpan.draw(canvas, spannedText, start, end, cursorX, 0, 0, (int) spanTop, textPaint);
                        cursorX += width;
                    } else {
                        Paint currentPaint = textPaint;

                        // 背景色 / 字体设置
                        if (span instanceof BackgroundColorSpan) {
                            // The fill runs from the baseline down by one line height plus line
                            // spacing.
                            bgPaint.setColor(((BackgroundColorSpan) span).getBackgroundColor());
                            bgPaint.setStyle(Paint.Style.FILL);
                            bgRect.left = cursorX;
                            bgRect.top = baseLine;
                            bgRect.right = cursorX + width;
                            bgRect.bottom = (int) (baseLine + lineInfo.height + magicTextMeasure.getLineSpacing());
                            canvas.drawRect(bgRect, bgPaint);
                        } else if (span instanceof ForegroundColorSpan) {
                            int foreColor = ((ForegroundColorSpan) span).getForegroundColor();
                            // Coloured segments are drawn with strokePaint, which is set to the
                            // span's colour.
                            strokePaint.setColor(foreColor);
                            currentPaint = strokePaint;
                        }

                        canvas.drawText(((MagicTextLayouter.SpanSegment) obj).text.toString(), cursorX, baseLine,
                                currentPaint);

                        cursorX += width;
                    }
                }
            }

            cursorY += lineInfo.height + magicTextMeasure.getLineSpacing();
        }
    }

    public void setMagicTextAndAlign(String magicText) {
        // The indent, used as the minimum line height, comes from the normal line height resource;
        // text is bottom-aligned only when it has space placeholders, which are replaced before
        // display.
        magicTextMeasure.setIndent(getResources().getDimensionPixelSize(R.dimen.magic_normal_line_height));
        alignBottom = MagicTextUtils.hasSpacePlaceholder(magicText);
        setMagicText(MagicTextUtils.replaceSpacePlaceholders(magicText));
    }

    public void setInputData(String mixedString, List<M_Question.AnswersEntity> answers) {
        inputTextViewInfo = MagicTextUtils.buildInputTextModel(mixedString, answers);
        refresh();
    }

    public void setInputDataWithCount(String mixedString, List<M_Question.AnswersEntity> answers, int placeHolderCount) {
        inputTextViewInfo = MagicTextUtils.buildInputTextModelSized(mixedString, answers, placeHolderCount);
        refresh();
    }

    private void refresh() {
        // refresh always bottom-aligns, drops pending image loads, sends the input info to the
        // listener and then shows the text content.
        magicTextMeasure.setIndent(getResources().getDimensionPixelSize(R.dimen.magic_normal_line_height)); // 用于基准对齐

        // 清空正在加载的图片
        magicImageGetter.clearPending();

        alignBottom = true;

        if (viewPositionListener != null && inputTextViewInfo != null && !CollectionUtils2.isEmpty(inputTextViewInfo.getInputInfo())) {
            viewPositionListener.onInputInfoChanged(inputTextViewInfo.getInputInfo());
        }

        String info = inputTextViewInfo.getTextContent();

        setMagicText(info);
    }

    public void setAlignBottom(boolean alignBottom) {
        this.alignBottom = alignBottom;
    }

    private void setMagicText(String info) {
        if (info == null) {
            info = "";
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            // getMaxLines exists only from Jelly Bean, so older devices get no line limit.
            magicTextMeasure.setMaxLines(getMaxLines());
        } else {
            magicTextMeasure.setMaxLines(Integer.MAX_VALUE);
        }

        textPaint.setColor(getCurrentTextColor());
        strokePaint.setColor(getCurrentTextColor());
        setResultText(info);
    }

    public void setResultText(String result) {
        // currentText keeps the escaped markup; the image getter is used only when an img tag is
        // present, checked case-insensitively, and loads left from the previous text are cleared
        // first.
        currentText = HtmlEscaper.escapeHtml(result);

        //处理html
        if (currentText.toLowerCase().contains("<img")) {
            magicImageGetter.clearPending();
            setMText(Html.fromHtml(currentText, magicImageGetter.getImageGetter(), null));
        } else {
            setMText(Html.fromHtml(currentText));
        }
    }

    public String getCurrentText() {
        return currentText;
    }

    public int getCustomLineHeight() {
        return magicTextMeasure.getIndent();
    }

    private void setMText(CharSequence text) {
        // The touch handler processes the text before layout, and requestLayout brings a new
        // onMeasure and onDraw for the new lines.
        spannedText = spanHandler.applyText(text);
        magicTextMeasure.setText(spannedText);
        requestLayout();
    }

    @Override
    public void onImageSizeChanged(String origin, int resizedWidth, int resizedHeight) {
        // Caches the resized size under origin, where onDraw looks it up by image key for input
        // images; the text is rebuilt only if input data exists.
        magicImageGetter.putImageSize(origin, resizedWidth, resizedHeight);
        alignBottom = true;

        if (inputTextViewInfo != null) {
            setMagicText(inputTextViewInfo.getTextContent());
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // super always runs first so TextView's handling is not skipped; the event counts as
        // handled if either side handled it.
        boolean superResult = super.onTouchEvent(event);
        boolean spanResult = spanHandler.onTouch(event);

        return spanResult || superResult;
    }

    HtmlImageHelper getMagicImageGetter() {
        return magicImageGetter;
    }

    MagicTextLayouter getMagicTextMeasure() {
        return magicTextMeasure;
    }

    public interface ViewPositionListener {
        /**
         * onDraw passes width and height in the last two parameters.
         */
        void onImageDrawn(String origin, int l, int t, int r, int b);

        void onInputInfoChanged(HashMap<String, String> inputInfo);
    }
}
