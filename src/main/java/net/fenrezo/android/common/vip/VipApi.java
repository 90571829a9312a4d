/*
 * Declares VIP endpoints as annotated methods. Each one carries a @POST path and @Param request
 * keys and returns an XLCall typed to the model its reply is read into. The shared api field holds
 * the instance that HttpEngine builds from this interface.
 */
package net.fenrezo.android.common.vip;

import net.fenrezo.android.core.http.HttpEngine;
import net.fenrezo.android.core.http.XLCall;
import net.fenrezo.android.core.http.annotation.POST;
import net.fenrezo.android.core.http.annotation.Param;

public interface VipApi {
    /**
     * Fields in an interface are implicitly static and final, so this instance is created once,
     * when VipApi is first initialised, and is shared by every caller.
     */
    VipApi api = HttpEngine.getInstance().createService(VipApi.class);

    @POST(value = "memberService/serviceDetail")
    XLCall<ServiceDetailListDTO> getServiceDetail(
            @Param(value = "schoolId") String schoolId,
            @Param(value = "serviceType") int serviceType,
            @Param(value = "studentId") String studentId);

    @POST(value = "memberService/servicePrice")
    XLCall<ServicePriceDTO> getServicePrice(
            @Param(value = "asId") String asId,
            @Param(value = "serviceType") int serviceType,
            @Param(value = "schoolId") String schoolId,
            @Param(value = "studentId") String userId
    );

    @POST(value = "pay/getPayHisByPage")
    XLCall<RE_GetPayHisByPage> getPayHistory(
            @Param(value = "studentId") String userId
    );


    @POST(value = "voucher/mobile/query")
    XLCall<Re_QueryVoucher> queryVoucher(
            @Param(value = "voucherId") String voucherId
    );

}
