/*
 * Stand-in for the WeChat open SDK's BaseResp (billing, no registry serves it): a response's code
 * (0 ok, -1 failed, -2 cancelled) and text.
 */
package com.tencent.mm.opensdk.modelbase;

public class BaseResp {

    public int errCode;
    public String errStr;
}
