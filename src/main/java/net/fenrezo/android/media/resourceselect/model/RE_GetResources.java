package net.fenrezo.android.media.resourceselect.model;

import net.fenrezo.android.common.model.M_Resource;
import net.fenrezo.android.core.http.RE_Result;

import java.util.List;

/**
 * Answer of cloudteach/GetPageResources: one page of the lesson's cloud resources.
 */
public class RE_GetResources extends RE_Result {
    private List<M_Resource> resources;

    public List<M_Resource> getResources() {
        return resources;
    }
}
