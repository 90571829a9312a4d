/*
 * Pairs a word with its review statistics bean; both fields are final, set only in the
 * constructor, and the bean is declared non-null.
 */
package net.fenrezo.xuelec2.words.holder;

import android.support.annotation.NonNull;

import net.fenrezo.xuelec2.words.model.RE_ReviewStat;

public class ReviewStatEntry {
    public final String word;
    @NonNull
    public final RE_ReviewStat.WrapperBean stat;

    public ReviewStatEntry(String word, @NonNull RE_ReviewStat.WrapperBean stat) {
        this.word = word;
        this.stat = stat;
    }
}
