/*
 * Response model that adds a single vcode string to RE_Result.
 */
package net.fenrezo.xuelec2.sys.model;

import net.fenrezo.android.core.http.RE_Result;

public class RE_GetVoice extends RE_Result {

    public String vcode;

}
