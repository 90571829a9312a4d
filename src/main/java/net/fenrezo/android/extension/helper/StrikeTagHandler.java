/*
 * Html.TagHandler that turns <strike> sections into StrikethroughSpan, recording the output length
 * at the opening tag and spanning up to the length at the closing tag.
 */
package net.fenrezo.android.extension.helper;

import android.text.Editable;
import android.text.Html;
import android.text.Spanned;
import android.text.style.StrikethroughSpan;

import org.xml.sax.XMLReader;

public class StrikeTagHandler implements Html.TagHandler {

    /**
     * Only one start position is kept, so a closing tag spans from the most recent opening tag.
     */
    int strikeStart = 0;
    int strikeEnd = 0;

    @Override
    public void handleTag(boolean opening, String tag, Editable output, XMLReader xmlReader) {
        // Lower-casing makes the match case-insensitive; other tags are ignored.
        if (tag.toLowerCase().equals("strike")) {
            if (opening) {
                markStart(output);
            } else {
                markEnd(output);
            }
        }
    }

    public void markStart(Editable text) {
        strikeStart = text.length();
    }

    public void markEnd(Editable text) {
        strikeEnd = text.length();
        // Exclusive flags keep text inserted later at either edge from being struck through.
        text.setSpan(new StrikethroughSpan(), strikeStart, strikeEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }
}
