package net.fenrezo.android.common.component;

/**
 * 动作监听
 */
public interface OnActionListener {
    /**
     * data is untyped; the receiver reads it per action.
     */
    void onAction(String action, Object data);
}
