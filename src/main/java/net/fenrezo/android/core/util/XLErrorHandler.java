/*
 * Logs a throwable at verbose level and returns its message as text, "null" when there is none, or
 * an empty string for a null throwable.
 */
package net.fenrezo.android.core.util;

import net.fenrezo.android.core.ui.Logger2;

/**
 * 记录捕获的异常
 */
public class XLErrorHandler {

    public static String errMsg(Throwable throwable) {
        Logger2.verboseThrowable(throwable);
        return throwable == null ? "" : String.valueOf(throwable.getMessage());
    }
}
