/*
 * Declares the lesson plan HTTP endpoint; API is one shared implementation that HttpEngine builds
 * from the annotations.
 */
package net.fenrezo.android.media.webview.api;

import net.fenrezo.android.core.http.HttpEngine;
import net.fenrezo.android.core.http.XLCall;
import net.fenrezo.android.core.http.annotation.POST;
import net.fenrezo.android.core.http.annotation.Param;
import net.fenrezo.android.media.webview.model.RE_DetailUrl;

public interface LessonPlanApi {

    LessonPlanApi API = HttpEngine.getInstance().createService(LessonPlanApi.class);

    /**
     * POSTs bjType, lessonPlanId and type. JiaoAnLauncher passes its mode as appVersionType, so
     * the bjType field carries the MODE_* value.
     */
    @POST(value = "cloudteach/colessonplan/bjurl")
    XLCall<RE_DetailUrl> getDetailUrl(@Param(value = "bjType") int appVersionType,
                                      @Param(value = "lessonPlanId") String id,
                                      @Param(value = "type") int type);


}
