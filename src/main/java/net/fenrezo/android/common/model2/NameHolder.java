/*
 * Holds a single title string, set once by the constructor.
 */
package net.fenrezo.android.common.model2;

public class NameHolder {
    public final String title;

    public NameHolder(String title) {
        this.title = title;
    }
}
