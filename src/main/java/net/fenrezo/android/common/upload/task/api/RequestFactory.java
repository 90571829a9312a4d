/*
 * Builds the request that runs after a successful upload, from the task's params and both resource
 * lists.
 */
package net.fenrezo.android.common.upload.task.api;

import java.util.HashMap;
import java.util.List;

import net.fenrezo.android.common.model.M_Resource;
import net.fenrezo.android.core.http.XLCall;

public interface RequestFactory<T> {
    XLCall<T> create(HashMap<String, Object> params, List<M_Resource> firstResources, List<M_Resource> secondResources);
}
