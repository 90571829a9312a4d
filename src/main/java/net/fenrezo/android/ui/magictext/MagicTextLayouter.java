/*
 * Lays out mixed text, color spans and image spans into wrapped lines for a MagicImageTextView.
 * setText splits the text into segments: single code points become Strings and whole spans become
 * SpanSegments. measure then places these left to right into LineInfo rows and wraps when an item
 * does not fit, splitting color spans across lines. It stops at maxLines, ellipsizes the last row,
 * and returns the padded width and total height. Every measure call rewrites the lines list and
 * the span offsets, so getLines reflects the latest measure.
 */
package net.fenrezo.android.ui.magictext;

import android.graphics.Paint;
import android.os.Build;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.style.BackgroundColorSpan;
import android.text.style.CharacterStyle;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

import net.fenrezo.android.common.tools.CollectionUtils2;
import net.fenrezo.android.common.tools.ScreenUtils;

public class MagicTextLayouter {

    /**
     * Filled by setText in text order; measure reads it, splitSpan moves the start of its
     * SpanSegments, and resetSpanRanges undoes that.
     */
    private ArrayList<Object> segments = new ArrayList<>();
    private ArrayList<LineInfo> lines = new ArrayList<>();
    private CharSequence text = "";
    private MagicImageTextView view;
    private Paint paint;

    private Paint.FontMetricsInt fontMetrics = new Paint.FontMetricsInt();
    private int maxLines;
    /**
     * Serves both as the minimum height of each line and as the height of each text item.
     */
    private int indent = 0;
    private float lineSpacing;

    public MagicTextLayouter(MagicImageTextView view, Paint paint) {
        this.view = view;
        this.paint = paint;

        // Spacing is at least 5 dp; on API 16 and above, the view's own extra line spacing is used
        // when it is larger.
        float lineSpacing = 5.0F;
        lineSpacing = ScreenUtils.dpToPx(lineSpacing);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            if (view.getLineSpacingExtra() > lineSpacing) {
                lineSpacing = view.getLineSpacingExtra();
            }
        }

        setLineSpacing(lineSpacing);
    }

    public boolean hasLines() {
        return !CollectionUtils2.isEmpty(lines);
    }

    public ArrayList<LineInfo> getLines() {
        return lines;
    }

    private ImageSize measureItem(Object item, int lineWidthMax, int lineWidthCurrent) {
        ImageSize imageSize;
        if (item == null) {
            imageSize = new ImageSize(0, 0);
        } else if (item instanceof String) {
            // Text items report indent as their height, so a line of plain text is exactly indent
            // tall unless an image is taller.
            imageSize = new ImageSize((int) measureString((String) item, lineWidthCurrent), indent);
        } else if (item instanceof SpanSegment) {
            SpanSegment spanItem = (SpanSegment) item;
            Object span = spanItem.span;
            if (span instanceof ImageSpan) {
                int spanStart = ((Spannable) text).getSpanStart(span);
                int spanEnd = ((Spannable) text).getSpanEnd(span);
                float width = ((ImageSpan) span).getSize(view.getPaint(),
                        text, spanStart, spanEnd, fontMetrics);
                // Clamping to the full line width lets an image fit on a fresh line whenever the
                // line width is positive.
                if (width > lineWidthMax) {
                    width = lineWidthMax;
                }

                String source = ((ImageSpan) span).getSource();
                int height = 0;
                // For sources carrying the input marker, the height registered in the view for the
                // parsed flag is used; otherwise, or when that height is not positive, the
                // drawable's bounds height is used.
                if (!TextUtils.isEmpty(source) && source.contains("FENREZOAndroidInput_")) {
                    String flagString = MagicTextUtils.parseFlag(((ImageSpan) span).getSource());
                    ImageSize imgInfo = view.getImageInfo(flagString);
                    if (imgInfo != null) {
                        height = imgInfo.getHeight();
                    }
                }
                if (height <= 0) {
                    height = ((ImageSpan) span).getDrawable().getBounds().height();
                }
                imageSize = new ImageSize((int) width, height);
            } else if (span instanceof BackgroundColorSpan || span instanceof ForegroundColorSpan) {
                imageSize = new ImageSize((int) measureString(spanText(spanItem).toString(), lineWidthCurrent), indent);
            } else {
                imageSize = new ImageSize(0, 0);
            }
        } else {
            imageSize = new ImageSize(0, 0);
        }
        return imageSize;
    }

    private float measureString(String str, float lineWidthCurrent) {
        float width;
        if (TextUtils.isEmpty(str)) {
            width = 0;
        } else if (TextUtils.equals(str, "\n")) {
            // A newline claims exactly the remaining width, so it fits on the current line and the
            // next item then sees restWidth 0 and wraps.
            width = lineWidthCurrent;
        } else {
            width = paint.measureText(str);
        }
        return width;
    }

    /**
     * Only color spans are split. Characters are dropped from the end of the span's remaining text
     * until the piece measures at most itemMaxWidth, and the piece and its width are then appended
     * to curLine. The original segment's start is moved past the piece, so the retried segment
     * continues with the rest. The result is the piece's width, or 0 for any other item.
     */
    public int splitSpan(LineInfo curLine, Object segment, int itemMaxWidth) {
        int maxWidth = 0;
        boolean reset = false;

        if (segment instanceof SpanSegment) {
            SpanSegment spanSegment = (SpanSegment) segment;
            if (spanSegment.span instanceof ForegroundColorSpan
                    || spanSegment.span instanceof BackgroundColorSpan) {
                reset = true;
            }

            if (reset) {
                //删除最后一个字符，重新计算长度，不能超过最大值
                String originText = spanSegment.text.toString();
                int end = originText.length() - 1;
                while (true) {

                    // end starts one below the text length, so the first try already drops the
                    // last character; the post-decrement leaves end one below the piece's end,
                    // which is why the remainder starts at end + 1.
                    String str = originText.substring(spanSegment.start, end--);
                    float strWidth = paint.measureText(str);
                    if (strWidth > itemMaxWidth) {
                        continue;
                    }

                    //将修剪后的文字重新加入curLine
                    SpanSegment span = new SpanSegment();
                    span.start = spanSegment.start;
                    span.end = end;
                    span.text = str;
                    span.span = spanSegment.span;
                    curLine.items.add(span);
                    // 追加宽度
                    curLine.widths.add((int) strWidth);

                    //生成后续行
                    SpanSegment breakSpan = new SpanSegment();
                    breakSpan.start = span.end;
                    breakSpan.end = spanSegment.end;
                    breakSpan.text = originText.substring(end + 1, originText.length());
                    breakSpan.span = spanSegment.span;

                    //重新赋值待处理 SpanSegment
                    spanSegment.start = end + 1;

                    maxWidth = (int) strWidth;
                    break;
                }
            }
        }
        return maxWidth;
    }

    /**
     * 重置Span的范围
     */
    private void resetSpanRanges() {
        //设置Span的范围
        for (Object item : segments) {
            // Rebases start and end onto each span's own text and makes them cover all of it,
            // since setText stored whole-text offsets and splitSpan moved starts.
            if (item instanceof SpanSegment) {
                SpanSegment spanItem = (SpanSegment) item;
                spanItem.start = 0;
                spanItem.end = spanItem.text.length();
            }
        }
    }

    /**
     * 给行追加文本
     *
     * @param curLine   行信息
     * @param item      追加的对象
     * @param imageSize 追加对象占用的位置
     */
    private void appendItem(LineInfo curLine, Object item, ImageSize imageSize) {
        // 追加文字
        if (item instanceof String
                && curLine.items.size() > 0
                && curLine.items.get(curLine.items.size() - 1) instanceof String) {
            // 合并字符
            int itemsSize = curLine.items.size() - 1;
            // Adjacent plain strings merge into one item with summed width, which is why a
            // trailing newline shows up as a string ending in "\n".
            String addText = (String) item;
            String curTextStr = (String) curLine.items.get(itemsSize);
            curTextStr = curTextStr + addText;
            int addWidth = imageSize.getWidth();
            int curWidth = curLine.widths.get(itemsSize) + addWidth;
            curLine.items.set(itemsSize, curTextStr);
            curLine.widths.set(itemsSize, curWidth);
        } else {
            // 新的追加
            if (item instanceof SpanSegment) {
                // 追加 span 的时候，不保存引用，因为 span 可能会被分割
                SpanSegment itemSegment = (SpanSegment) item;
                // The copy holds only the visible slice as its text, while start and end are
                // copied unchanged.
                SpanSegment segment = new SpanSegment();
                segment.text = spanText(itemSegment);
                segment.span = itemSegment.span;
                segment.start = itemSegment.start;
                segment.end = itemSegment.end;
                curLine.items.add(segment);
            } else {
                curLine.items.add(item);
            }
            // 追加宽度
            curLine.widths.add(imageSize.getWidth());
        }
    }

    /**
     * widthSpec is used directly as a pixel width. Height starts at one lineSpacing and each line
     * adds its height plus lineSpacing; for example two 40 px lines with spacing 10 give 10 + 50 +
     * 50 = 110.
     */
    public ImageSize measure(int widthSpec) {
        int paddingLeft = view.getCompoundPaddingLeft();
        int paddingRight = view.getCompoundPaddingRight();

        //一大行可以放置文字的总长度
        int lineWidthMax = widthSpec - paddingLeft - paddingRight;
        float maxHeight = lineSpacing;
        // Counts the lines started so far, the open one included; once the count exceeds maxLines
        // the loop stops, so maxLines must be at least 1 or the loop ends after the first segment.
        int linesMax = 1;
        int lineWidthCurrent = 0;
        int textWidthMax = 0;

        //每次放之前，先重置行
        resetSpanRanges();
        lines.clear();

        // 创建开始行
        LineInfo curLine = new LineInfo();
        int length = segments.size();

        boolean overflow = false;
        boolean isNeedWrap = false;

        for (int i = 0; i < length; i++) {

            Object curItem = segments.get(i);

            /**--start 宽度--**/
            //剩余可用宽度
            int restWidth = lineWidthMax - lineWidthCurrent;
            ImageSize imageSize = measureItem(curItem, lineWidthMax, restWidth);

            /**--start 高度--**/
            if (curLine.height < indent) {
                curLine.height = indent;
            }

            /**--start 换行--**/
            //判断是否要换行
            isNeedWrap = restWidth <= 0 || imageSize.getWidth() > restWidth;

            boolean isNewLineChar = curItem instanceof String && CollectionUtils2.isEqual((String) curItem, "\n");
            Object lastItem = curLine.items.isEmpty() ? null : curLine.items.get(curLine.items.size() - 1);
            boolean lineEndsWithNewLine = lastItem instanceof String && ((String) lastItem).endsWith("\n");

            // The item that did not fit is not appended, and i-- retries it on the fresh line. A
            // "\n" that triggers the wrap is retried only when the line already ends in "\n", so
            // otherwise it only ends the line.
            if (isNeedWrap) {
                //执行该操作后将创建新的行
                lines.add(curLine);
                maxHeight += curLine.height + lineSpacing;
                linesMax++;
                lineWidthCurrent = 0;
                // The full line is stored before splitSpan appends a color span's first part to
                // it. A positive result gets the width already used added, so 76 px fitting after
                // 220 px on a 300 px line counts as 296.
                int textWidth = splitSpan(curLine, curItem, restWidth);
                if (textWidth > 0) {
                    textWidth += lineWidthMax - restWidth;
                }
                curLine = new LineInfo();
                if (!isNewLineChar || lineEndsWithNewLine) {
                    i--;
                }
                if (textWidth > textWidthMax) {
                    textWidthMax = textWidth;
                }
            } else {
                /**--start 追加到当前行--**/
                if (curLine.height < imageSize.getHeight()) {
                    curLine.height = imageSize.getHeight();
                }
                lineWidthCurrent += imageSize.getWidth();
                appendItem(curLine, curItem, imageSize);
            }

            // A newline's width only fills out the line, so it is kept out of the widest text
            // width.
            if (!isNewLineChar && lineWidthCurrent > textWidthMax) {
                textWidthMax = lineWidthCurrent;
            }

            // 限制最大行数
            if (linesMax > maxLines) {
                overflow = true;
                break;
            }
            /**--end 追加到当前行-**/
        }
        /**--end 换行--**/

        if (!overflow && !isNeedWrap) {
            // The open last line is stored only here; overflow always breaks right after a wrap,
            // when the open line is empty, and the last stored line is ellipsized instead.
            if (curLine.items.size() > 0) {
                lines.add(curLine);
                maxHeight += (curLine.height + lineSpacing);
            }
        }

        if (overflow && maxLines >= 1) {
            ellipsizeLastLine();
        }

        int maxWidth = paddingLeft + textWidthMax + paddingRight;
        return new ImageSize(maxWidth, (int) maxHeight);
    }

    // 获取对象的文字
    private CharSequence spanText(SpanSegment spanItem) {
        // Clamps start and end into the text and keeps end at or above start, writing the clamped
        // values back into the segment before slicing.
        if (spanItem.start < 0) {
            spanItem.start = 0;
        }
        if (spanItem.end > spanItem.text.length()) {
            spanItem.end = spanItem.text.length();
        }

        if (spanItem.end < 0) {
            spanItem.end = 0;
        }

        if (spanItem.end < spanItem.start) {
            spanItem.end = spanItem.start;
        }

        return spanItem.text.subSequence(spanItem.start, spanItem.end);
    }

    // 修剪缩略最后一行
    private void ellipsizeLastLine() {

        // Only the last item of the last stored line is rewritten, whether it is a String or a
        // SpanSegment's text.
        int linesPos = lines.size() - 1;

        if (linesPos < 0) {
            return;
        }

        LineInfo line = lines.get(linesPos);
        ArrayList<Object> segments = line.items;
        int segmentsPos = segments.size() - 1;

        if (segmentsPos < 0) {
            return;
        }

        Object lastSegment = segments.get(segmentsPos);
        if (lastSegment instanceof String) {
            segments.set(segmentsPos, ellipsize((String) lastSegment));
        } else if (lastSegment instanceof SpanSegment) {
            SpanSegment spanItem = (SpanSegment) lastSegment;
            spanItem.text = ellipsize(spanItem.text.toString());
            segments.set(segmentsPos, spanItem);
        }

    }

    // 缩略文字
    private String ellipsize(String text) {
        if (TextUtils.isEmpty(text)) {
            text = "";
        } else if (!text.endsWith("\n")) {
            text = CollectionUtils2.ellipsize(text, '.', 3);
        }
        return text;
    }

    public float getLineSpacing() {
        return lineSpacing;
    }

    public void setLineSpacing(float lineSpacing) {
        this.lineSpacing = lineSpacing;
    }

    public int getIndent() {
        return indent;
    }

    public void setIndent(int indent) {
        this.indent = indent;
    }

    public void setMaxLines(int maxLines) {
        this.maxLines = maxLines;
    }

    public int heightOfLines(int lineCount) {
        int allHeight = 0;
        // Sums height plus lineSpacing over the first lineCount lines of the last measure, so
        // lineCount must not exceed the stored count; unlike measure it leaves out the leading
        // spacing, and the compound assignment truncates to int at each step.
        for (int i = 0; i < lineCount; i++) {
            allHeight += lines.get(i).height + lineSpacing;
        }
        return allHeight;
    }

    /**
     * 设置文字
     *
     * @param text 文字
     */
    public void setText(CharSequence text) {

        // Characters outside spans become one String per code point, and each span that does not
        // start inside an earlier span becomes one SpanSegment for its whole range. Empty text
        // leaves segments empty.
        this.text = text;
        segments.clear();

        ArrayList<SpanSegment> spans = new ArrayList<>();
        // Spans are read only from Spannable text; any other text becomes single code points.
        if (text instanceof Spannable) {
            CharacterStyle[] characterStyles = ((Spannable) text).getSpans(0, text.length(), CharacterStyle.class);
            for (int i = 0; i < characterStyles.length; i++) {
                int start = ((Spannable) text).getSpanStart(characterStyles[i]);
                int end = ((Spannable) text).getSpanEnd(characterStyles[i]);

                SpanSegment spanInfo = new SpanSegment();
                spanInfo.span = characterStyles[i];
                spanInfo.start = start;
                spanInfo.end = end;
                // Here start and end are offsets into the whole text and drive the walk below;
                // measure later rebases them onto the span's own text.
                spanInfo.text = text.subSequence(start, end);

                spans.add(spanInfo);
            }
        }

        // 排序，然后按顺序加入到 segments
        Object[] spanSegments = new SpanSegment[spans.size()];
        spans.toArray(spanSegments);
        // The walk below only moves forward, so the spans must be in start order.
        Arrays.sort(spanSegments, 0, spanSegments.length, new SpanStartComparator());
        spans.clear();
        spans.addAll(Arrays.asList((SpanSegment[]) spanSegments));

        String textString = text.toString();

        for (int i = 0, j = 0; j < text.length(); ) {

            // 把 span 插入正确位置
            if (i < spans.size()) {

                SpanSegment span = spans.get(i);
                if (j < span.start) {

                    Integer codePoint = textString.codePointAt(j);
                    j = Character.isSupplementaryCodePoint(codePoint) ? j + 2 : j + 1;
                    segments.add(new String(Character.toChars(codePoint)));

                } else if (j > span.start) {

                    // A span starting inside text already laid out is skipped.
                    ++i;

                } else if (j >= span.start) {

                    segments.add(span);
                    // Jumping to the span's end keeps the characters it covers from being emitted
                    // again.
                    j = span.end;
                    ++i;
                }
            } else {
                //android 对于超过2个字节唯一标识的字符，使用 getChars 获取时会被分割
                Integer codePoint = textString.codePointAt(j);
                j = Character.isSupplementaryCodePoint(codePoint) ? j + 2 : j + 1;
                segments.add(new String(Character.toChars(codePoint)));
            }
        }
    }

    private class SpanStartComparator implements Comparator {

        @Override
        public int compare(Object o1, Object o2) {
            SpanSegment segment1 = (SpanSegment) o1;
            SpanSegment segment2 = (SpanSegment) o2;
            return compareStart(segment1, segment2);
        }

        public int compareStart(SpanSegment segment1, SpanSegment segment2) {
            // Orders by ascending start; starts are non-negative text offsets, so the difference
            // cannot overflow.
            return segment1.start - segment2.start;
        }
    }

    /**
     * After resetSpanRanges, start and end bound the part of text still to lay out; span is the
     * styling object the text came from.
     */
    class SpanSegment {
        public int start = 0;
        public int end = 0;
        public Object span;
        public CharSequence text;
    }

    /**
     * items and widths are parallel lists, with widths holding each item's pixel width; height is
     * the tallest item's height and at least indent.
     */
    class LineInfo {
        public float height;
        public ArrayList<Object> items = new ArrayList<>();
        ArrayList<Integer> widths = new ArrayList<>();

        @Override
        public String toString() {
            StringBuilder builder = new StringBuilder("height:" + this.height + "   ");
            for (int i = 0; i < items.size(); i++) {
                builder.append(items.get(i) + ":" + String.valueOf(widths.get(i)));
            }
            return builder.toString();
        }
    }

}
