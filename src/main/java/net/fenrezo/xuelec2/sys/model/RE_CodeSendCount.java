/*
 * Response whose wrapper is a single boolean flag rather than an object.
 */
package net.fenrezo.xuelec2.sys.model;

import net.fenrezo.android.core.http.RE_Result;

public class RE_CodeSendCount extends RE_Result {
    public boolean wrapper;
}
