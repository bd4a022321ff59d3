/*
 * Stand-in for com.tencent.mm.sdk.modelpay.PayReq of the WeChat SDK (libammsdk, not served by a
 * registry): a WeChat pay request, the fields the app fills.
 */
package com.tencent.mm.sdk.modelpay;

import com.tencent.mm.sdk.modelbase.BaseReq;

public class PayReq extends BaseReq {

    public String appId;
    public String partnerId;
    public String prepayId;
    public String packageValue;
    public String nonceStr;
    public String timeStamp;
    public String sign;
}
