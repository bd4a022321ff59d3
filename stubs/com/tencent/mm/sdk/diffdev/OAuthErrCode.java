/*
 * Stand-in for com.tencent.mm.sdk.diffdev.OAuthErrCode of the WeChat SDK (libammsdk, not served by
 * a registry): how a QR code sign-in ended.
 */
package com.tencent.mm.sdk.diffdev;

public enum OAuthErrCode {
    WechatAuth_Err_OK
}
