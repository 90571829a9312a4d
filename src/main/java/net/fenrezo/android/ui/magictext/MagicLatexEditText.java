/*
 * An edit text that renders HTML with img tags and maps image sources to LaTeX strings. That
 * mapping lets content be written back either as raw LaTeX or as img tags carrying an XLLatex
 * attribute. setLatexContent and setLatexText parse text with an image getter that fills each span
 * from BitmapCache or from an asynchronous ImageLoader load, then resizes the span once the bitmap
 * is known. getSerializedText rebuilds markup from the image spans using imageSources, which
 * registerImageSources and insertLatexImage fill. In only-LaTeX mode the view is not focusable and
 * getRealText returns the serialized tags.
 */
package net.fenrezo.android.ui.magictext;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.view.View;

import java.util.HashMap;
import java.util.List;

import net.fenrezo.android.common.tools.CollectionUtils2;
import net.fenrezo.android.common.tools.HtmlTextUtils;
import net.fenrezo.android.common.tools.ScreenUtils;
import net.fenrezo.android.core.image.ImageLoadListener;
import net.fenrezo.android.core.image.ImageLoader;
import net.fenrezo.android.ui.R;
import net.fenrezo.android.ui.question.AnswerStates;
import net.fenrezo.android.ui.tools.LatexUtils;

public class MagicLatexEditText extends MagicEditText {
    public final String latexTag = "XLLatex";
    private static final int DEFAULT_OFFSET = 0;

    /**
     * Maps an image src to its LaTeX text; no method here removes entries, and serialization
     * relies on them to restore the LaTeX.
     */
    private HashMap<String, String> imageSources = new HashMap<>();
    private float density;
    private int maxImageWidth;
    private Drawable loadingDrawable;
    private Drawable errorDrawable;
    private Spanned htmlText;
    private String imageEditTag;
    private boolean onlyLatex;
    private View.OnClickListener clickListener;
    private ImageEditListener imageEditListener;

    private Html.ImageGetter imageGetter = new Html.ImageGetter() {
        @Override
        public Drawable getDrawable(String source) {
            // Each span gets its own wrapper whose bounds and content can change after the span
            // exists, which is what lets an asynchronous load update it in place.
            final ReplaceableDrawable replaceable = new ReplaceableDrawable();
            Bitmap bitmap = BitmapCache.getInstance().get(source);
            if (bitmap != null) {
                Drawable drawable = new BitmapDrawable(bitmap);
                applyDrawable(replaceable, drawable, bitmap);
            } else {
                // The placeholder bounds were fixed in the constructor, so the span reserves
                // DEFAULT_INPUT_WIDTH x MEDIUM_SIZE until the image arrives.
                replaceable.setBounds(loadingDrawable.getBounds());
                replaceable.setContent(loadingDrawable);
                ImageLoadListener listener = new ImageLoadListener() {
                    @Override
                    public void onLoadComplete(Drawable drawable, Bitmap bitmap) {
                        applyDrawable(replaceable, drawable, bitmap);
                    }

                    @Override
                    public void onLoadStart() {
                        // On this path the span switches to errorDrawable at the same placeholder
                        // size.
                        replaceable.setBounds(errorDrawable.getBounds());
                        replaceable.setContent(errorDrawable);
                    }
                };
                ImageLoader.load(getContext(), source, listener);
            }
            return replaceable;
        }
    };

    public MagicLatexEditText(Context context) {
        this(context, null);
    }

    public MagicLatexEditText(Context context, AttributeSet attrs) {
        super(context, attrs);

        final Resources res = getResources();

        density = ScreenUtils.getDensity();
        // A view that is still being constructed has not been laid out, so getWidth is normally 0
        // and the cap falls back to the screen width less 16dp on each side.
        maxImageWidth = getWidth() == 0 ? ScreenUtils.getScreenWidth() - ScreenUtils.dpToPx(16.0F) * 2 : getWidth() - getPaddingLeft() - getPaddingRight();

        if (loadingDrawable == null) {
            loadingDrawable = res.getDrawable(R.mipmap.magic_text_image_loading);
        }
        int w = MagicTextUtils.DEFAULT_INPUT_WIDTH;
        int h = MagicTextUtils.MEDIUM_SIZE;

        if (loadingDrawable != null) {
            loadingDrawable.setBounds(0, 0, w, h);
        }
        if (errorDrawable == null) {
            // The error drawable falls back to the same resource as the loading drawable.
            errorDrawable = res.getDrawable(R.mipmap.magic_text_image_loading);
        }
        if (errorDrawable != null) {
            errorDrawable.setBounds(0, 0, w, h);
        }
        setPadding(0, 0, 0, 0);
    }

    /**
     * Re-sets the current text so the span is measured again with the new bounds, keeping the
     * cursor where it was. The listener receives the image width plus ICON_SIZE and the height
     * plus DEFAULT_OFFSET.
     */
    private void applyDrawable(ReplaceableDrawable replaceable, Drawable drawable, Bitmap bitmap) {
        Rect bounds = computeImageBounds(drawable, bitmap);
        replaceable.setBounds(bounds);
        replaceable.setContent(drawable);
        // A load finishing late re-sets the text currently shown, including any edits.
        int selStart = getSelectionStart();
        int selEnd = getSelectionEnd();
        setText(getText());
        // A negative selection means there is no cursor, so the cursor goes to the end instead.
        if (selStart >= 0 && selEnd >= 0) {
            setSelection(selStart, selEnd);
        } else {
            setSelection(getText().length());
        }
        if (imageEditListener != null) {
            imageEditListener.onImageSizeChanged(imageEditTag, replaceable.getBounds().width() + MagicTextUtils.ICON_SIZE, replaceable.getBounds().height() + DEFAULT_OFFSET);
        }
    }

    private Rect computeImageBounds(Drawable drawable, Bitmap bitmap) {
        // Adding 0.5 before the int cast rounds to the nearest pixel. For example, a 400x100
        // bitmap at density 3 gives 1200.5 x 300.5; with a 1000 cap the height is divided by
        // 1.2005, giving bounds of 1000 x 250.
        float width = bitmap.getWidth() * density + 0.5f;
        float height = bitmap.getHeight() * density + 0.5f;
        int maxWidth = maxImageWidth;
        if (width > maxWidth) {
            height = height / (width / maxWidth);
            width = maxWidth;
        }
        Rect rect = new Rect(0, 0, (int) width, (int) height);
        drawable.setBounds(rect);
        return rect;
    }


    //不含有latex文本的html
    public String buildImageTag(String source) {
        return String.format("<img src=\"%s\" />", source);
    }

    //含有latex文本的html
    public String buildLatexImageTag(String source, String latex) {
        // For example, source "a.png" and latex "x^2" give <img src="a.png" XLLatex="x^2"/>.
        return String.format("<img src=\"%s\" %s=\"%s\"/>", source, latexTag, latex);
    }

    public void insertLatexImage(String src, String latex) {
        //1.获取img的src的属性
        List<String> imgs = HtmlTextUtils.findTagAttributes(src, "img", "src");
        if (CollectionUtils2.isEmpty(imgs)) {
            //没有img的src时什么都不做
            return;
        }
        //2.用于xml还原
        imageSources.put(imgs.get(0), latex);
        //3.把src内容加到文本中
        Editable editable = getEditableText();
        int selectionStart = getSelectionStart();
        // A cursor at the end, or no cursor at all, falls through to append.
        if (selectionStart >= 0 && selectionStart < editable.length()) {
            editable.insert(selectionStart, src);
        } else {
            editable.append(src);
        }
        // Serializing with img tags and parsing again turns the inserted raw markup into an image
        // span.
        setLatexText(getSerializedText(false));//刷新显示
    }

    //是否只展示latex（不可编辑）
    public boolean revertText() {
        return onlyLatex;
    }

    public void setOnlyLatex() {
        setOnlyLatex(true, null);
    }

    public void setOnlyLatex(boolean revert, View.OnClickListener listener) {
        // A repeated call with the same mode returns early, so its listener is not applied.
        if (onlyLatex == revert) {
            return;
        }
        onlyLatex = revert;
        clickListener = listener;
        updateFocusable();
    }

    @Override
    public String getRealText() {
        if (onlyLatex) {
            return getSerializedText(false);
        } else {
            return super.getRealText();
        }
    }

    @Override
    protected void setRealText(String content) {
        if (LatexUtils.isLatex(content)) {
            setLatexContent(content);
        } else {
            super.setRealText(content);
        }
    }

    @Override
    public void setTextWithViewState(String content, AnswerStates.ContentState state) {
        // Wrong and Correct append a colour command, while other states leave the LaTeX unchanged.
        if (LatexUtils.isLatex(content)) {
            switch (state) {
                case Wrong:
                    content = LatexUtils.appendCommand(content, " \\color{red}");
                    break;
                case Correct:
                    content = LatexUtils.appendCommand(content, " \\color{green}");
                    break;
            }
            setRealText(content);
        } else {
            super.setTextWithViewState(content, state);
        }
    }

    private void updateFocusable() {
        if (onlyLatex) {
            setFocusable(false);
            setFocusableInTouchMode(false);
            clearFocus();
            setOnClickListener(clickListener);
        } else {
            setFocusable(true);
            setFocusableInTouchMode(true);
        }
    }

    public void setLatexText(String text) {
        // Empty text is ignored and leaves the current text in place.
        if (!TextUtils.isEmpty(text)) {
            try {
                text = HtmlEscaper.escapeHtml(text);
            } catch (Exception e) {
                // If escaping throws, the unescaped text is parsed instead.
                e.printStackTrace();
            }
            // The check ignores case; text without images is parsed without a getter.
            if (text.toLowerCase().indexOf("<img") < 0) {
                //如果不含有图片，则直接设置即可
                htmlText = Html.fromHtml(text);
            } else {
                htmlText = Html.fromHtml(text, imageGetter, null);
            }
            setText(htmlText);
        }
    }

    public void setLatexContent(String text) {
        // Sources are registered before rendering, so a later serialization can map each span back
        // to its LaTeX.
        registerImageSources(text);
        setLatexText(text);
        setSelection(getText().length());
    }

    private void registerImageSources(String contents) {
        List<String> imgs = LatexUtils.findLatexParts(contents);
        if (CollectionUtils2.isEmpty(imgs)) {
            return;
        }
        for (String img : imgs) {
            String latex = LatexUtils.extractLatex(img);
            if (latex == null) {
                continue;
            }
            List<String> srcs = HtmlTextUtils.findTagAttributes(img, "img", "src");
            String src;
            // Parts with no LaTeX, or with anything other than exactly one src, are skipped.
            if (srcs.size() == 1) {
                src = srcs.get(0);
                imageSources.put(src, latex);
            }
        }
    }

    public String getData() {
        return getSerializedText(true);
    }

    //hideDataTag为true时输出latex原文，为false时输出带latex属性的img标签
    public String getSerializedText(boolean hideDataTag) {
        Editable str = getText();
        // Html.fromHtml represents each image as one object-replacement character that carries the
        // span, so each span start indexes that character.
        ImageSpan[] imgs = str.getSpans(0, str.length(), ImageSpan.class);
        HashMap<Integer, String> htmlTags = new HashMap<>();
        if (imgs.length > 0) {
            for (int i = 0; i < imgs.length; i++) {
                ImageSpan is = imgs[i];
                String key = is.getSource();
                if (imageSources.containsKey(key)) {
                    if (hideDataTag) {
                        htmlTags.put(str.getSpanStart(is), imageSources.get(key));
                    } else {
                        htmlTags.put(str.getSpanStart(is), buildLatexImageTag(key, imageSources.get(key)));
                    }
                } else if (!TextUtils.isEmpty(key)) {
                    htmlTags.put(str.getSpanStart(is), buildImageTag(key));
                }
            }
        }
        StringBuilder xmlBuilder = new StringBuilder();
        String s = str.toString();
        // Each character at a span start is replaced by that span's output, and all other
        // characters are copied. For example, "a", an image, then "b", with s.png mapped to x,
        // gives "axb" when hideDataTag is true and a<img src="s.png" XLLatex="x"/>b otherwise. A
        // span with an empty source and no mapping keeps its character.
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (htmlTags.containsKey(i)) {
                xmlBuilder.append(htmlTags.get(i));
            } else {
                xmlBuilder.append(c);
            }
        }
        String xml = xmlBuilder.toString();
        // Full-width characters are converted to half-width before trimming.
        return CollectionUtils2.toHalfWidth(xml).trim();
    }

    public void clearText() {
        htmlText = null;
        setText("");
    }

    /**
     * A span drawable that draws only its current content. The bounds the caller sets decide how
     * much space the span takes, so the content can be swapped among loading, error and image.
     */
    class ReplaceableDrawable extends BitmapDrawable {
        private Drawable content;

        public ReplaceableDrawable() {}

        @Override
        public void draw(Canvas canvas) {
            if (content != null) {
                content.draw(canvas);
            }
        }

        public void setContent(Drawable drawable) {
            this.content = drawable;
        }

        public void setContentBitmap(Bitmap bitmap) {
            // Bounds use the bitmap's pixel size, not a density-scaled size.
            this.content = new BitmapDrawable(bitmap);
            this.content.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
        }
    }

    public void setImageEditListener(String tag, ImageEditListener listener) {
        // The tag is passed back unchanged in each onImageSizeChanged call.
        imageEditTag = tag;
        imageEditListener = listener;
    }
}
