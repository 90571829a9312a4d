package net.fenrezo.android.core.http;

/**
 * 标记接口
 */
public interface RequestMarker {
}
