package net.fenrezo.android.media.webview.model;

import net.fenrezo.android.core.http.RE_Result;

/**
 * Answer of cloudteach/colessonplan/bjurl: wrapper is the lesson-plan page's URL.
 */
public class RE_DetailUrl extends RE_Result {
    public String wrapper;
}
