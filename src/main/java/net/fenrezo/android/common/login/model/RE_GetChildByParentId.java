/*
 * Response body with the shared RE_Result fields plus the list of M_Child records.
 */
package net.fenrezo.android.common.login.model;

import java.util.List;

import net.fenrezo.android.core.http.RE_Result;

/**
 * member/getChildByParentId: the parent's children.
 */
public class RE_GetChildByParentId extends RE_Result {
    private List<M_Child> childs;

    public List<M_Child> getChilds() {
        return childs;
    }
}
