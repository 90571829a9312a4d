/*
 * Stand-in for the WeChat open SDK's IWXAPI (billing, no registry serves it).
 */
package com.tencent.mm.opensdk.openapi;

import com.tencent.mm.opensdk.modelpay.PayReq;

public interface IWXAPI {

    boolean registerApp(String appId);

    boolean isWXAppInstalled();

    /** Hands the request to WeChat; false when it can't be sent. */
    boolean sendReq(PayReq req);
}
