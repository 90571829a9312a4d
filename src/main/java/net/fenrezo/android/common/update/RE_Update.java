/*
 * Update-check response that adds the server's upgrade details to the base result.
 */
package net.fenrezo.android.common.update;

import net.fenrezo.android.core.http.RE_Result;

/**
 * 是否有新版本
 */

public class RE_Update extends RE_Result{

    public M_UpDetailDTO upDatail;

}
