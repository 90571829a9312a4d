package net.fenrezo.android.ui.magictext;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.MotionEvent;

import net.fenrezo.android.core.image.ImageLoadListener;
import net.fenrezo.android.core.image.ImageLoader;
import net.fenrezo.android.ui.widget.AdjustableImageView;

/**
 * 描述：MagicImageTextView 的文本与触摸处理：保存显示的文本，点按时可重新加载图片
 */
public class MagicTextHandler {

    protected MagicImageTextView view;
    protected CharSequence text;

    public MagicTextHandler(MagicImageTextView view) {
        this.view = view;
    }

    /**
     * 保存并返回要显示的文本，保证是 Spannable
     */
    public CharSequence applyText(CharSequence text) {
        this.text = text instanceof Spanned ? new SpannableString(text) : new SpannableString(text == null ? "" : text);
        return this.text;
    }

    public boolean onTouch(MotionEvent event) {
        return false;
    }

    /**
     * 加载失败的图片重新加载
     */
    protected void loadImageSpan(ImageSpan imageSpan) {
        Drawable drawable = imageSpan.getDrawable();
        if (!(drawable instanceof AdjustableImageView) || !((AdjustableImageView) drawable).isFailed()) {
            return;
        }
        final AdjustableImageView imageView = (AdjustableImageView) drawable;
        imageView.showLoading();
        view.invalidate();
        ImageLoader.load(view.getContext(), imageSpan.getSource(), new ImageLoadListener() {
            @Override
            public void onLoadStart() {
                imageView.showError();
                view.requestLayout();
            }

            @Override
            public void onLoadComplete(Drawable loaded, Bitmap bitmap) {
                imageView.setScaledDrawable(loaded, view.getMagicImageGetter().getMaxWidth());
                imageView.showSuccess();
                view.requestLayout();
            }
        });
    }
}
