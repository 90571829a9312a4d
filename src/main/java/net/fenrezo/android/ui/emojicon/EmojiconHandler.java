package net.fenrezo.android.ui.emojicon;

import android.content.Context;
import android.text.Spannable;
import android.text.style.RelativeSizeSpan;

/**
 * 表情文字处理：不用系统默认大小时，把文本里的表情字符按 emojiSize / textSize 放大
 */
public class EmojiconHandler {

    public static void addEmojis(Context context, Spannable text, int emojiSize, int alignment, int textSize) {
        addEmojis(context, text, emojiSize, alignment, textSize, false);
    }

    public static void addEmojis(Context context, Spannable text, int emojiSize, int alignment, int textSize, boolean useSystemDefault) {
        if (useSystemDefault || text == null || textSize <= 0) {
            return;
        }
        for (RelativeSizeSpan old : text.getSpans(0, text.length(), RelativeSizeSpan.class)) {
            text.removeSpan(old);
        }
        float scale = emojiSize / (float) textSize;
        int i = 0;
        while (i < text.length()) {
            int codePoint = Character.codePointAt(text, i);
            int length = Character.charCount(codePoint);
            if (isEmoji(codePoint)) {
                text.setSpan(new RelativeSizeSpan(scale), i, i + length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            i += length;
        }
    }

    private static boolean isEmoji(int codePoint) {
        return (codePoint >= 0x1F000 && codePoint <= 0x1FFFF) || (codePoint >= 0x2600 && codePoint <= 0x27BF);
    }
}
