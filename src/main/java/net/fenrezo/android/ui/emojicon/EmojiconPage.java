package net.fenrezo.android.ui.emojicon;

import net.fenrezo.android.ui.emojicon.emoji.Emojicon;

/**
 * 表情面板的一页
 */
public class EmojiconPage {

    private final Emojicon[] emojis;

    public EmojiconPage(Emojicon[] emojis) {
        this.emojis = emojis;
    }

    public Emojicon[] getEmojis() {
        return emojis;
    }
}
