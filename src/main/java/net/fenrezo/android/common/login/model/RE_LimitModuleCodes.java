/*
 * Response extending RE_Result that carries one list of limit module code strings under the name
 * wrapper.
 */
package net.fenrezo.android.common.login.model;

import java.util.List;

import net.fenrezo.android.core.http.RE_Result;

public class RE_LimitModuleCodes extends RE_Result {
    private List<String> wrapper;

    public List<String> getWrapper() {
        return wrapper;
    }

    public void setWrapper(List<String> limitCodeList) {
        wrapper = limitCodeList;
    }
}
