/*
 * Holds one label string, set by the constructor and final afterwards.
 */
package net.fenrezo.android.common.model2;

public class LabelHolder {
    public final String label;

    public LabelHolder(String label) {
        this.label = label;
    }
}
