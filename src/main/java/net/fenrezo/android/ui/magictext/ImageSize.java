package net.fenrezo.android.ui.magictext;

/**
 * 描述：图片（或输入框占位）的宽高，像素
 */
public class ImageSize {

    private final int width;
    private final int height;

    public ImageSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
