/*
 * Declares the HTTP endpoints for cloud teaching resources: a book's units, and a paged list of a
 * lesson's resources of a given type, each returned as an XLCall of its response model.
 */
package net.fenrezo.android.media;

import net.fenrezo.android.core.http.HttpEngine;
import net.fenrezo.android.core.http.XLCall;
import net.fenrezo.android.core.http.annotation.POST;
import net.fenrezo.android.core.http.annotation.Param;
import net.fenrezo.android.media.resourceselect.model.RE_GetResources;
import net.fenrezo.android.media.resourceselect.model.RE_GetUnits;

public interface CloudResourceApi {
    /**
     * Created once, when the interface is first used, by the shared HttpEngine.
     */
    CloudResourceApi apiInstance = HttpEngine.getInstance().createService(CloudResourceApi.class);

    @POST("teacherWork/v3/getUnits")
    XLCall<RE_GetUnits> getUnits(@Param("bookId") String bookId);

    @POST("cloudteach/GetPageResources")
    XLCall<RE_GetResources> getPageResources(@Param("lessonId") String lessonId, @Param("type") String type, @Param("page") int page, @Param("pageSize") int pageSize);
}
