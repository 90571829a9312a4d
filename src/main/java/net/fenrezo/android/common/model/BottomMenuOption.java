/*
 * Holds one menu row's label, cancel flag and click callback as public mutable fields.
 */
package net.fenrezo.android.common.model;

/**
 * One row of {@link net.fenrezo.android.common.dialog.BottomMenuDialog}.
 */
public class BottomMenuOption {
    public String menuText;
    // 是否为取消按钮
    public boolean isCancel;
    public BottomMenuClickListener menuClickListener;

    public BottomMenuOption(String menuText, boolean isCancel, BottomMenuClickListener menuClickListener) {
        this.menuText = menuText;
        this.isCancel = isCancel;
        this.menuClickListener = menuClickListener;
    }

    /**
     * The callback takes no arguments, so a handler must capture any data it needs.
     */
    public interface BottomMenuClickListener {
        void onClick();
    }
}
