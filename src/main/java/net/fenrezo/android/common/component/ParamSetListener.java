/*
 * Callback that reports a parameter being set, as a key and an arbitrary value.
 */
package net.fenrezo.android.common.component;

/**
 * 参数设定监听
 */

public interface ParamSetListener {
    void onParamSet(String paramKey, Object paramValue);
}
