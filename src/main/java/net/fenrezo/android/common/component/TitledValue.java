/*
 * Holds a value string, a display label and a checked flag for a selectable option. The
 * one-argument constructor also uses the label as the value. toString returns the label, so
 * adapters that call toString display it.
 */
package net.fenrezo.android.common.component;

/**
 * 带选中状态的值与标题实体类
 */

public class TitledValue {

    private String value;
    private String label;
    private boolean checked = false;

    public TitledValue() {

    }

    public TitledValue(String label) {
        this.label = label;
        this.value = label;
    }


    public TitledValue(String value, String label) {
        this.value = value;
        this.label = label;
    }

    public TitledValue(String value, String label, boolean checked) {
        this.value = value;
        this.label = label;
        this.checked = checked;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    @Override
    public String toString() {
        return label;
    }
}
