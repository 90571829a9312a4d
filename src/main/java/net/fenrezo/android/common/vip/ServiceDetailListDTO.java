/*
 * Holds a member-service detail result: a list of MemberService entries, whose dates and price are
 * strings, along with isVIP as a string, endTime, asId and appType. isAppTypeEducationVip compares
 * appType with VipUtils.EIVIP_CODE.
 */
package net.fenrezo.android.common.vip;

import java.util.List;

import net.fenrezo.android.common.tools.CollectionUtils2;
import net.fenrezo.android.core.http.RE_Result;

public class ServiceDetailListDTO extends RE_Result {
    public List<MemberService> memberServiceList;
    public String isVIP;
    public long endTime;
    public String asId;
    public String appType;

    /**
     * 应用类型是否为EiVIP
     */
    public boolean isAppTypeEducationVip() {
        return CollectionUtils2.isEqual(appType, VipUtils.EIVIP_CODE);
    }

    public static class MemberService {
        public String serviceId;
        public String serviceName;
        public String startDate;
        public String endDate;
        public String price;
    }
}
