/*
 * Holds VIP constants and two mappings between them. parseVipType turns a code string into one of
 * the VIP_TYPE_ ints, and upgradeVipType moves a type one step up.
 */
package net.fenrezo.android.common.vip;

import net.fenrezo.android.common.tools.CollectionUtils2;

public class VipUtils {

    public static final String VIP_TYPE_PARAM = "PARAM_VIP_TYPE";

    public static final int VIP_TYPE_NONE = 0;
    public static final int VIP_TYPE_MVIP = 1;
    public static final int VIP_TYPE_EIVIP = 2;

    public static final String PROTOCOL_URL = "http://help.vendor.example/protocol/vip_protocol.html";

    public static final String EIVIP_CODE = "EiVIP";
    static final String MVIP_CODE = "MVIP";

    /**
     * MVIP会员类型 ->EIVIP会员类型
     */
    public static int upgradeVipType(int vipType) {
        // Maps MVIP (1) to EIVIP (2), and EIVIP (2) to 3, a value with no named constant here. Any
        // other input, such as VIP_TYPE_NONE, comes back unchanged.
        if (vipType == VIP_TYPE_MVIP) {
            return VIP_TYPE_EIVIP;
        } else if (vipType == VIP_TYPE_EIVIP) {
            return VIP_TYPE_EIVIP + 1;
        }
        return vipType;
    }

    /**
     * Checks EIVIP_CODE first, then MVIP_CODE. Any other code, such as "SVIP", yields
     * VIP_TYPE_NONE.
     */
    public static int parseVipType(String code) {
        if (CollectionUtils2.isEqual(code, EIVIP_CODE)) {
            return VIP_TYPE_EIVIP;
        } else if (CollectionUtils2.isEqual(code, MVIP_CODE)) {
            return VIP_TYPE_MVIP;
        }
        return VIP_TYPE_NONE;
    }
}
