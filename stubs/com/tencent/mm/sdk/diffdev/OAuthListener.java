/*
 * Stand-in for com.tencent.mm.sdk.diffdev.OAuthListener of the WeChat SDK (libammsdk, not served
 * by a registry): the steps of a QR code sign-in, reported on the main thread.
 */
package com.tencent.mm.sdk.diffdev;

public interface OAuthListener {

    void onAuthGotQrcode(String imgPath, byte[] imgBuf);

    void onQrcodeScanned();

    void onAuthFinish(OAuthErrCode errCode, String authCode);
}
