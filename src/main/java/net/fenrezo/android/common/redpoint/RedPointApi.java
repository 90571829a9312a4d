/*
 * Declares the HTTP endpoints used by the red-node code. Each method returns an XLCall that
 * callers start with enqueue or execute.
 */
package net.fenrezo.android.common.redpoint;

import net.fenrezo.android.core.http.RE_Result;
import net.fenrezo.android.core.http.XLCall;
import net.fenrezo.android.core.http.HttpEngine;
import net.fenrezo.android.core.http.annotation.POST;
import net.fenrezo.android.core.http.annotation.Param;

interface RedPointApi {

    /**
     * A single service instance, built once by HttpEngine when the interface is initialised, is
     * shared by every caller.
     */
    RedPointApi api = HttpEngine.getInstance().createService(RedPointApi.class);

    @POST("redNode/findRedNodes")
    XLCall<RE_FindRedNodes> findRedNodes();

    @POST("redNode/disableRedNode")
    XLCall<RE_Result> disableRedNode(@Param("type") String type);

    /**
     * 获取OA红点
     */
    @POST("oa/approval/apply/rednode")
    XLCall<RE_OaRedNode> findOaRedNodes();
}
