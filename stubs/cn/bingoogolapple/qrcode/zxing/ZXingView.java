/*
 * Stand-in for cn.bingoogolapple.qrcode.zxing.ZXingView of BGAQRCode-Android (not served by a
 * registry Maven reads): the camera scanner view that decodes with zxing. No camera: see
 * QRCodeView; it delivers no code.
 */
package cn.bingoogolapple.qrcode.zxing;

import android.content.Context;
import android.util.AttributeSet;

import cn.bingoogolapple.qrcode.core.QRCodeView;

public class ZXingView extends QRCodeView {

    public ZXingView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
