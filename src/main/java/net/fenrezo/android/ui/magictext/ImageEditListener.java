package net.fenrezo.android.ui.magictext;

/**
 * 描述：输入框占位的尺寸变化（占位标记、新宽高）
 */
public interface ImageEditListener {

    void onImageSizeChanged(String origin, int resizedWidth, int resizedHeight);
}
