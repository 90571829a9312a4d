/*
 * Edits text that mixes plain characters with image tags: HTML is parsed into ImageSpans, and
 * buildData turns those spans back into tag text. A placeholder is an img whose source contains
 * inputTag and whose bitmap comes from bitmapProvider. Other sources load asynchronously through
 * ImageLoader behind a DelegateBitmapDrawable whose content can be swapped. imageSourceMap links
 * an image URL to its formula source, so getData can emit the formula itself and buildData(false)
 * can emit a tag carrying it in the LATEX_TAG attribute. Once setInputListener has run, a text
 * watcher recounts placeholders after each change that is not suppressed; when the count moves, it
 * reports the count, rebuilds the markup and parses it again, and setLatexText raises
 * suppressTextChange so that its own setText is not recounted.
 */
package net.fenrezo.android.ui.magictext;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatEditText;
import android.text.Editable;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.fenrezo.android.common.tools.CollectionUtils2;
import net.fenrezo.android.common.tools.HtmlTextUtils;
import net.fenrezo.android.common.tools.ScreenUtils;
import net.fenrezo.android.core.image.ImageLoadListener;
import net.fenrezo.android.core.image.ImageLoader;
import net.fenrezo.android.ui.R;
import net.fenrezo.android.ui.tools.LatexUtils;

public class MagicImageEditText extends AppCompatEditText {

    /**
     * Attribute name that buildImageTag writes next to src to carry an image's formula source.
     */
    public final String LATEX_TAG = "XLLatex";

    private String inputTag;                    //输入框标记

    /**
     * Supplies the bitmap drawn for every placeholder span, and is recycled before each rebuild of
     * the markup.
     */
    private BadgeBitmapMaker.BadgeSource bitmapProvider;      //多对多位图生成器

    /**
     * Makes setInputListener add the text watcher only once; later calls only swap inputListener.
     */
    private boolean listenerAttached;           //输入框内容改变监听是否添加

    private OnPlaceHolderCountListener inputListener;         //输入框内容改变监听器

    /**
     * Placeholder count last reported; the watcher compares each fresh count with it and acts only
     * on a difference.
     */
    private int placeHolderCount = 0;           //占位图数量

    /**
     * Last Spanned built by setLatexText and shown with setText; clearText resets it to null.
     */
    private Spanned pendingText;
    /**
     * One-shot flag: setLatexText sets it just before its setText, and the next afterTextChanged
     * clears it and skips the recount, so rebuilding the text does not loop back into another
     * rebuild.
     */
    private boolean suppressTextChange;

    private boolean onlyLatex;
    private View.OnClickListener onlyLatexClickListener;

    /**
     * Keys are image src URLs and values are formula sources; a span whose src is a key is a
     * formula image, never a placeholder, and buildData rewrites it from this map.
     */
    private HashMap<String, String> imageSourceMap = new HashMap<>();       //保存图片源对应图片地址

    /**
     * Html.fromHtml calls this for every img tag; each call returns a new DelegateBitmapDrawable
     * that the ImageSpan keeps, so its content and bounds can be replaced later without rebuilding
     * the span.
     */
    private Html.ImageGetter imageGetter = new Html.ImageGetter() {
        @Override
        public Drawable getDrawable(String source) {
            final DelegateBitmapDrawable delegate = new DelegateBitmapDrawable();
            // Placeholders are served at once from bitmapProvider at the bitmap's pixel size, so
            // bitmapProvider must be set before placeholder markup is parsed.
            if (inputTag != null && source.contains(inputTag)) { // 输入框内的图片
                Bitmap provideBitmap = bitmapProvider.getBitmap();
                delegate.setBounds(new Rect(0, 0, provideBitmap.getWidth(), provideBitmap.getHeight()));
                delegate.setBitmap(provideBitmap);
            } else {
                // Any other source starts as loadingDrawable with its fixed bounds until the
                // loader calls back.
                delegate.setBounds(loadingDrawable.getBounds());
                delegate.setDrawable(loadingDrawable);
                ImageLoadListener imageLoadListener = new ImageLoadListener() {
                    @Override
                    public void onLoadComplete(Drawable resizedDrawable, Bitmap bitmap) {
                        // fitBitmapBounds scales the loaded size for density and available width,
                        // and the delegate takes the same bounds so the span is laid out at that
                        // size.
                        delegate.setBounds(fitBitmapBounds(resizedDrawable, bitmap));
                        delegate.setDrawable(resizedDrawable);
                        // Re-setting the current text makes the view re-measure the span with its new
                        // bounds. This setText is not preceded by suppressTextChange = true, so
                        // the text watcher does run for it.
                        int selection = getSelectionStart();
                        setText(getText());
                        // 重新设置光标位置
                        setSelection(selection < 0 ? getText().length() : Math.min(selection, getText().length()));
                    }

                    @Override
                    public void onLoadStart() {
                        // When loading starts, the delegate switches to errorDrawable at its
                        // bounds and keeps it until onLoadComplete replaces it.
                        delegate.setBounds(errorDrawable.getBounds());
                        delegate.setDrawable(errorDrawable);
                    }
                };
                // The listener stays in loadingImages until setLatexText clears the set before the
                // next parse with images.
                loadingImages.add(imageLoadListener);
                ImageLoader.load(getContext(), source, imageLoadListener);
            }
            return delegate;
        }
    };

    /**
     * Listeners for the loads started by imageGetter; cleared whenever setLatexText parses markup
     * that contains an img tag.
     */
    private HashSet<ImageLoadListener> loadingImages;

    private Drawable loadingDrawable;
    private Drawable errorDrawable;

    private float density;
    private int availableWidth;

    public MagicImageEditText(Context context) {
        this(context, null);
    }

    public MagicImageEditText(Context context, AttributeSet attrs) {
        super(context, attrs);

        // 初始字体大小
        setTextSize(15);

        loadingImages = new HashSet<>();

        density = ScreenUtils.getDensity();
        // getWidth() is 0 before layout, so the image width cap falls back to the screen width
        // minus 16dp on each side.
        availableWidth = getWidth() == 0 ? ScreenUtils.getScreenWidth() - ScreenUtils.dpToPx(16) * 2 : getWidth() - getPaddingLeft() - getPaddingRight();
        if (loadingDrawable == null) {
            loadingDrawable = getResources().getDrawable(R.mipmap.magic_text_image_loading);
        }
        int desiredWidth = MagicTextUtils.LARGE_SIZE;
        int desiredHeight = MagicTextUtils.MEDIUM_SIZE;
        if (loadingDrawable != null) {
            loadingDrawable.setBounds(0, 0, desiredWidth, desiredHeight);
        }
        if (errorDrawable == null) {
            errorDrawable = getResources().getDrawable(R.mipmap.magic_text_image_loading);
        }
        if (errorDrawable != null) {
            errorDrawable.setBounds(0, 0, desiredWidth, desiredHeight);
        }
    }

    /* --------------------------------------------------------------- 私有方法 ----------------------------------------------------------------*/

    // 适配不同density,让图片显示大小一致
    private Rect fitBitmapBounds(Drawable drawable, Bitmap bitmap) {
        // Scales the bitmap's size by density, adding 0.5 so the int cast rounds, then shrinks
        // both sides by the same ratio if the result is too wide. Example: 200x100 at density 2
        // gives 400.5x200.5; with availableWidth 300 the ratio is 1.335, so the bounds become
        // 300x150.
        int desiredWidth = bitmap.getWidth();
        int desiredHeight = bitmap.getHeight();

        float scaledDesiredWidth = desiredWidth * density + 0.5f;
        float scaledDesiredHeight = desiredHeight * density + 0.5f;
        if (scaledDesiredWidth > availableWidth) {
            float delta = scaledDesiredWidth / availableWidth;
            scaledDesiredWidth = availableWidth;
            scaledDesiredHeight /= delta;
        }

        Rect rect = new Rect(0, 0, (int) scaledDesiredWidth, (int) scaledDesiredHeight);

        drawable.setBounds(rect);

        return rect;
    }

    private void setAvailableWidth(int availableWidth) {
        // Non-positive widths are ignored, which keeps the divisor in fitBitmapBounds positive.
        if (availableWidth > 0) {
            this.availableWidth = availableWidth;
        }
    }

    /*-------------------------------private fields setter start-------------------------------*/

    // 设置输入框标记
    public void setInputTag(String inputTag) {
        this.inputTag = inputTag;
    }

    // 设置多对多位图提供者
    public void setBitmapProvider(BadgeBitmapMaker.BadgeSource bitmapProvider) {
        this.bitmapProvider = bitmapProvider;
    }

    /*-------------------------------private fields setter end-------------------------------*/

    /*-------------------------------getter method start-------------------------------*/

    // 生成 data 标签内容
    public String buildImageTag(String src, String latexSource) {
        // Example: src "a.png" and latexSource "x^2" give <img src="a.png" XLLatex="x^2"/>.
        return String.format("<img src=\"%s\" %s=\"%s\"/>", src, LATEX_TAG, latexSource);
    }

    // 生成占位替代符
    public String buildPlaceHolderTag(int tag) {
        // The source is inputTag followed by the number; imageGetter and countImageTags recognise
        // placeholders by that prefix.
        return String.format("<img src=\"%s%s\" />", inputTag, tag);
    }

    /*------------------------------getter method end-------------------------------------*/

    // 设置编辑框需要的所有监听器和资源提供者
    public void setEditListeners(OnPlaceHolderCountListener onPlaceHolderCountListener,
                                 BadgeBitmapMaker.BadgeSource bitmapProvider) {
        setInputListener(onPlaceHolderCountListener);
        setBitmapProvider(bitmapProvider);
    }

    // 设置输入框监听
    public void setInputListener(OnPlaceHolderCountListener inputListener) {
        // A later call only replaces the reference the watcher reads; the watcher itself is
        // attached on the first call.
        this.inputListener = inputListener;

        if (!listenerAttached) {
            listenerAttached = true;

            addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void afterTextChanged(Editable editable) {
                    // A change made by setLatexText is skipped once here, and clearing the flag
                    // lets the next edit be counted again.
                    if (suppressTextChange) {
                        suppressTextChange = false;
                        return;
                    }

                    int curPlaceHolderCount = getInputPlaceHolderCount();

                    if (placeHolderCount != curPlaceHolderCount) {
                        // The listener hears the new count before the text is rebuilt, and it must
                        // be non-null at this point.
                        MagicImageEditText.this.inputListener.onPlaceHolderCountChanged(curPlaceHolderCount);

                        // Recycled before the re-parse below, which asks bitmapProvider for a
                        // bitmap again for each placeholder.
                        bitmapProvider.recycle();             //回收

                        // Captured before setLatexText replaces the text, so the cursor can be put
                        // back afterwards.
                        final int selection = getSelectionStart();
                        // Serialising with buildData(false) and parsing again turns literal
                        // placeholder tag text into real placeholder spans, and keeps formula
                        // images as tags that still carry their source.
                        String newEditData = buildData(false);

                        setLatexText(newEditData);

                        // A higher count means a placeholder was added, so the cursor goes to the
                        // end; otherwise the old position is kept, clamped to the new length, and
                        // nothing is set when the text is empty.
                        if (placeHolderCount < curPlaceHolderCount) {
                            // 插入新内容到最后
                            setSelection(getText().length());
                        } else {
                            int maxLength = getText().length();
                            if (maxLength > 0) {
                                int newSelection = selection > maxLength ? maxLength : selection;
                                setSelection(newSelection);
                            }
                        }
                        placeHolderCount = curPlaceHolderCount;
                    }
                }
            });
        }
    }

    /**
     * Counts placeholders in two forms: parsed spans whose source contains inputTag and is not a
     * formula image, plus tag text still present literally, such as the text under
     * insertPlaceHolder's span.
     */
    private int getInputPlaceHolderCount() {
        int result = 0;
        Editable text = getText();
        if (text.length() == 0) {
            return result;
        }
        // 真实的占位图数量等于 ImageSpan的数量 减去图片map的数量
        ImageSpan[] imageSpans = text.getSpans(0, text.length(), ImageSpan.class);

        int spanCount = 0;

        for (int i = 0; i < imageSpans.length; i++) {
            String src = imageSpans[i].getSource();
            if (imageSourceMap.containsKey(src)) {
                continue;
            }
            if (!TextUtils.isEmpty(src) && src.contains(inputTag)) {
                spanCount++;
            }
        }

        // Example: one parsed placeholder span plus one freshly inserted tag text gives 2.
        result = spanCount + countImageTags();
        return result;
    }

    /**
     * 使用正则表达式统计文本中所有插入的占位图标签
     */
    private int countImageTags() {
        int count = 0;
        // Matches the literal start of a placeholder tag; a parsed image is only a single
        // replacement character in the text, so it never matches here.
        String tagPrefix = String.format("<img src=\"%s", inputTag);
        Pattern pattern = Pattern.compile(tagPrefix);
        Matcher matcher = pattern.matcher(getText()); // get a matcher object
        while (matcher.find()) {
            count++;
        }
        return count;
    }

    // 在指定位置插入占位图
    public void insertPlaceHolder(int page) {
        // 保存当前光标
        int orderSelection = getSelectionStart();

        // The span covers the whole tag text and is built from a bitmap without a source string,
        // so counting and buildData see this placeholder through its literal text until the
        // watcher parses it again.
        String placeHolderTag = buildPlaceHolderTag(page);

        SpannableString spanString = new SpannableString(placeHolderTag);

        Bitmap bitmap = bitmapProvider.getBitmap();

        // 使用ImageSpan，需要传入context
        ImageSpan span = new ImageSpan(getContext(), bitmap);

        // 设置图像span的范围
        spanString.setSpan(span, 0, placeHolderTag.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        Editable editableText = getEditableText();
        // With no cursor, or the cursor at the end, the tag is appended; otherwise it goes in at
        // the cursor. Either edit triggers the watcher, whose recount rebuilds the text.
        if (orderSelection < 0 || orderSelection >= editableText.length()) {
            editableText.append(spanString);
        } else {
            editableText.insert(orderSelection, spanString);// 插入对应图片的标签
        }
    }

    // 在指定光标处插入替换图
    public void insertImage(String imageTag, String source) {
        // Only the first src in imageTag is mapped to source; if there is no src, the method
        // returns without inserting anything.
        List<String> imgTags = HtmlTextUtils.findTagAttributes(imageTag, "img", "src");

        if (!CollectionUtils2.isEmpty(imgTags)) {
            String url = imgTags.get(0);
            imageSourceMap.put(url, source);    // 保存对应关系
        } else {
            return;
        }

        Editable editableText = getEditableText();
        int orderSelection = getSelectionStart();
        if (orderSelection < 0 || orderSelection >= editableText.length()) {
            editableText.append(imageTag);
        } else {
            editableText.insert(orderSelection, imageTag);
        }

        if (bitmapProvider != null) {               //回收
            bitmapProvider.recycle();
        }

        // The round trip through buildData(false) and setLatexText turns the inserted tag text
        // into an image span that imageGetter loads, while existing formula images keep their
        // mapped source.
        String newText = buildData(false);
        setLatexText(newText);

    }

    public void setOnlyLatex() {
        setOnlyLatex(true, null);
    }

    public void setOnlyLatex(boolean onlyLatex, View.OnClickListener onlyLatexClickListener) {
        // Asking for the current mode again returns early, so the click listener passed with it is
        // not stored.
        if (this.onlyLatex == onlyLatex) {
            return;
        }
        this.onlyLatex = onlyLatex;
        this.onlyLatexClickListener = onlyLatexClickListener;
        applyFocusMode();
    }

    private void applyFocusMode() {
        // Latex-only mode makes the field non-focusable, drops focus and sends taps to the click
        // listener; leaving the mode restores focusability but leaves the click listener in place.
        if (onlyLatex) {
            setFocusable(false);
            setFocusableInTouchMode(false);
            clearFocus();
            setOnClickListener(onlyLatexClickListener);
            return;
        }
        setFocusable(true);
        setFocusableInTouchMode(true);
    }

    // 处理Latex数据存入Html标签前的转义
    public void setLatexText(String data) {
        // Null or empty input leaves the text as it is; clearText is what empties the field.
        if (TextUtils.isEmpty(data)) {
            return;
        }
        try {
            // If escaping throws, the unescaped data is parsed.
            data = HtmlEscaper.escapeHtml(data);
        } catch (Exception e) {
            e.printStackTrace();
        }
        //处理html
        if (data.toLowerCase().indexOf("<img") >= 0) {//includeImage
            loadingImages.clear();
            pendingText = Html.fromHtml(data, imageGetter, null);
        } else {
            pendingText = Html.fromHtml(data);
        }
        // 使用Html类转换成含有ImageSpan的内容
        suppressTextChange = true;
        setText(pendingText);
    }

    public void setDataAndRefresh(String editData) {
        // Formula URLs are registered first so that the count below leaves formula images out.
        registerImageUrls(editData);
        setLatexText(editData);
        if (inputListener != null) {
            // Stored as the baseline, so the watcher reacts only to later changes in the count.
            placeHolderCount = getInputPlaceHolderCount();
            inputListener.onPlaceHolderCountChanged(placeHolderCount);
        }
        setSelection(getText().length());
    }

    private void registerImageUrls(String editData) {
        // A tag with a formula source must hold exactly one img src; tags with none or several are
        // skipped because the URL-to-formula link would be ambiguous.
        List<String> tagsList = LatexUtils.findLatexTags(editData);
        if (CollectionUtils2.isEmpty(tagsList)) {
            return;
        }
        for (String editSrc : tagsList) {
            String latexData = LatexUtils.getLatexSource(editSrc);
            if (latexData != null) {
                List<String> imgTags = HtmlTextUtils.findTagAttributes(editSrc, "img", "src");
                // 如果含有多个图片标签,或者没有找到图片地址,认为是不合法的数据.因为找不到对应关系了
                if (imgTags.size() != 1) {
                    continue;
                }
                String url = imgTags.get(0);
                imageSourceMap.put(url, latexData);    // 保存对应关系
            }
        }
    }

    // 获得公式编辑内容
    public String getData() {
        // Formula images come out as their raw formula source rather than as tags.
        return buildData(true);
    }

    // 获得文本内容
    // 0. 包含占位符 : "图片标签+编辑公式"替代
    // 1. 已插入的公式图片 : "图片标签+编辑公式"替代
    public String buildData(boolean saveFormula) {
        // Example: for text "a", image character, "b", where the image's src "u" maps to "x^2",
        // true gives "ax^2b" and false gives a<img src="u" XLLatex="x^2"/>b.
        int position;
        Editable editable = getText();

        // 获取所有的ImageSpan
        ImageSpan[] imageSpans = editable.getSpans(0, editable.length(), ImageSpan.class);

        // Keyed by span start; if two spans start at the same index, only the last one put is
        // kept.
        SparseArray<String> replacedPosition = new SparseArray<>(); // 保存需要被替换的坐标与内容

        ImageSpan imageSpan;
        // 所有插入的图片替代
        if (imageSpans.length > 0) {
            for (int i = 0; i < imageSpans.length; i++) {
                imageSpan = imageSpans[i];
                String src = imageSpan.getSource();
                if (imageSourceMap.containsKey(src)) {   // 如果包含公式编辑资源
                    if (saveFormula) {
                        replacedPosition.put(editable.getSpanStart(imageSpan), imageSourceMap.get(src));      // 压入替换坐标
                    } else {
                        replacedPosition.put(editable.getSpanStart(imageSpan), buildImageTag(src, imageSourceMap.get(src)));      // 压入替换坐标
                    }
                } else if (!TextUtils.isEmpty(src)) {
                    replacedPosition.put(editable.getSpanStart(imageSpan), String.format("<img src=\"%s\" />", src));      // 压入替换坐标
                }
            }
        }

        // 遍历所有的文字,遇到需要被替换的坐标则写入替换内容,否则写入原字符
        StringBuilder stringBuilder = new StringBuilder();
        char item;
        String editText = editable.toString();
        for (position = 0; position < editText.length(); position++) {
            item = editText.charAt(position);

            // Each entry replaces only one character, which matches the single replacement
            // character Html.fromHtml puts under each image.
            if (replacedPosition.get(position) != null) {          //替换
                stringBuilder.append(replacedPosition.get(position));
                continue;
            }
            stringBuilder.append(item);
        }
        String result = stringBuilder.toString();
        // Spacing is normalised by CollectionUtils2 and the ends are trimmed, so whitespace at
        // either end of the text is not returned.
        result = CollectionUtils2.normalizeSpaces(result);

        return result.trim();
    }

    /**
     * pendingText is cleared first; an image load finishing later re-sets the current text rather
     * than the old content. This setText is not suppressed, so the watcher recounts.
     */
    public void clearText() {
        pendingText = null;
        setText("");
    }


    /**
     * 用于代理实际的DrawableBitmap，便于更换真实的DrawableBitmap
     **/
    class DelegateBitmapDrawable extends BitmapDrawable {
        /**
         * The drawable that actually paints; while it is null, nothing is drawn.
         */
        private Drawable drawable;

        /**
         * Only drawing is delegated; the outer bounds, set by imageGetter, decide how much room
         * the ImageSpan takes.
         */
        @Override
        public void draw(Canvas canvas) {

            if (drawable != null) {
                drawable.draw(canvas);
            }
        }

        public void setDrawable(Drawable drawable) {

            this.drawable = drawable;
        }

        public void setBitmap(Bitmap provideBitmap) {

            // Wraps the bitmap at its own pixel size.
            drawable = new BitmapDrawable(provideBitmap);
            drawable.setBounds(0, 0, provideBitmap.getWidth(), provideBitmap.getHeight());
        }
    }

    /*------------------------------Listeners---------------------------------*/

    // 占位图数量改变监听器
    public interface OnPlaceHolderCountListener {
        // 占位图计数改变
        void onPlaceHolderCountChanged(int count);
    }

}
