/*
 * Holds one public boolean flag; the no-argument constructor starts it as true.
 */
package net.fenrezo.android.common.model2;

// 开关状态单值 模型
public class ToggleState {
    public boolean active;

    public ToggleState() {
        this.active = true;
    }

    public ToggleState(boolean active) {
        this.active = active;
    }
}
