/*
 * Stand-in for com.tencent.mm.sdk.diffdev.DiffDevOAuthFactory of the WeChat SDK (libammsdk, not
 * served by a registry). No WeChat server is reached: auth produces a QR code image (with the QRCodeEncoder stand-in) of the
 * sign-in request, then, as if another device scanned it and agreed, reports the scan after 1 s and
 * finishes after 2 s with WechatAuth_Err_OK and the auth code of a stand-in identity,
 * "standin_wx_code". stopAuth drops what is still pending.
 */
package com.tencent.mm.sdk.diffdev;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;

import cn.bingoogolapple.qrcode.zxing.QRCodeEncoder;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

public class DiffDevOAuthFactory {

    public static IDiffDevOAuth getDiffDevOAuth() {
        return new IDiffDevOAuth() {
            private final Handler handler = new Handler(Looper.getMainLooper());
            private final List<OAuthListener> listeners = new ArrayList<>();

            @Override
            public boolean auth(String appId, String scope, String nonceStr, String timeStamp, String signature, OAuthListener listener) {
                listeners.add(listener);
                final byte[] png = qrcode("wechat-signin?appid=" + appId + "&scope=" + scope + "&noncestr=" + nonceStr + "&timestamp=" + timeStamp);
                handler.post(() -> {
                    for (OAuthListener l : new ArrayList<>(listeners)) {
                        l.onAuthGotQrcode(null, png);
                    }
                });
                handler.postDelayed(() -> {
                    for (OAuthListener l : new ArrayList<>(listeners)) {
                        l.onQrcodeScanned();
                    }
                }, 1000);
                handler.postDelayed(() -> {
                    for (OAuthListener l : new ArrayList<>(listeners)) {
                        l.onAuthFinish(OAuthErrCode.WechatAuth_Err_OK, "standin_wx_code");
                    }
                }, 2000);
                return true;
            }

            @Override
            public void removeAllListeners() {
                listeners.clear();
            }

            @Override
            public boolean stopAuth() {
                handler.removeCallbacksAndMessages(null);
                return true;
            }

            @Override
            public void detach() {
                stopAuth();
                listeners.clear();
            }
        };
    }

    private static byte[] qrcode(String content) {
        Bitmap bitmap = QRCodeEncoder.syncEncodeQRCode(content, 400, Color.BLACK, null);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }
}
