/*
 * Picks a text formatter by type: the source type fills a placeholder with a number, while the
 * plain type, and any unknown type, return the text as given.
 */
package net.fenrezo.android.common.share.text;

import android.text.TextUtils;

public class TextShareFactory {

    public static final int TYPE_PLAIN = 0;

    public static final int TYPE_FROM_SOURCE = 1;

    public static TextFormatter createFormatter(int type) {
        TextFormatter formatter;
        switch (type) {
            case TYPE_FROM_SOURCE:
                // Example: "from [xlFromSource]" with fromSource 3 gives "from 3"; null or empty
                // input gives "" rather than null.
                formatter = new TextFormatter() {
                    @Override
                    public String format(String textWithoutFormat, int fromSource) {
                        // fills the source placeholder with the share target's number
                        return TextUtils.isEmpty(textWithoutFormat) ? "" : (textWithoutFormat.replace("[xlFromSource]", "" + fromSource));
                    }
                };
                break;
            // Unknown types fall through to here; this formatter ignores fromSource and passes
            // null through as null.
            case TYPE_PLAIN:
            default:
                formatter = new TextFormatter() {
                    @Override
                    public String format(String textWithoutFormat, int fromSource) {
                        return textWithoutFormat;
                    }
                };
        }
        return formatter;
    }

    public interface TextFormatter {
        String format(String textWithoutFormat, int fromSource);
    }
}
