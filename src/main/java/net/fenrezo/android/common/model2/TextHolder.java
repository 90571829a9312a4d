/*
 * Holds one text string in a public field that callers may reassign.
 */
package net.fenrezo.android.common.model2;

public class TextHolder {
    public String text;

    public TextHolder(String text) {
        this.text = text;
    }
}
