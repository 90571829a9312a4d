/*
 * Extends RE_Result with one upgrade detail; setUpDatail and setUpDetail both write the same
 * field, which getUpDetail returns.
 */
package net.fenrezo.xuelec2.sys.model;

import net.fenrezo.android.core.http.RE_Result;

public class RE_Update extends RE_Result {

    private M_UpDetail upDetail;

    public void setUpDatail(M_UpDetail upDetail) {
        this.upDetail = upDetail;
    }

    public M_UpDetail getUpDetail() {
        return upDetail;
    }

    public void setUpDetail(M_UpDetail upDetail) {
        this.upDetail = upDetail;
    }
}
