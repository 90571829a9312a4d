/*
 * Response extending RE_Result that carries one server time value as a long.
 */
package net.fenrezo.android.common.login.model;

import net.fenrezo.android.core.http.RE_Result;

public class RE_ServerTime extends RE_Result{
    public long time;
}
