/*
 * Stand-in for com.tencent.mm.sdk.diffdev.IDiffDevOAuth of the WeChat SDK (libammsdk, not served
 * by a registry): sign-in by scanning a QR code with WeChat on another device.
 */
package com.tencent.mm.sdk.diffdev;

public interface IDiffDevOAuth {

    boolean auth(String appId, String scope, String nonceStr, String timeStamp, String signature, OAuthListener listener);

    void removeAllListeners();

    boolean stopAuth();

    void detach();
}
