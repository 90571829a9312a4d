/*
 * Sentence answer submission. The sentence id and item type are fixed when the object is built,
 * while score and content (empty by default) are set afterwards.
 */
package net.fenrezo.xuelec2.words.model;

import net.fenrezo.android.common.tools.NumberUtils;

public class SentenceSubmitDTO {
    public final int itemType;
    public final long sentenceId;
    public int score;
    public String content = "";

    public SentenceSubmitDTO(String sentenceId, int itemType) {
        this.sentenceId = NumberUtils.parseLongSafe(sentenceId);
        this.itemType = itemType;
    }
}
