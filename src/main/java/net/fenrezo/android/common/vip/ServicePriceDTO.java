package net.fenrezo.android.common.vip;

import net.fenrezo.android.core.http.RE_Result;

/**
 * memberService/servicePrice answer.
 */
public class ServicePriceDTO extends RE_Result {
}
