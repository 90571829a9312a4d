/*
 * Contract for components that can load their data again when onReload is called.
 */
package net.fenrezo.android.common.component;

/**
 * 数据重新加载接口
 */

public interface Reloadable {
    void onReload();
}
