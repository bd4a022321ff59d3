/*
 * A camera screen that looks for a QR code while it is visible and returns the first decoded text
 * to its caller. The camera starts in onStart and stops in onStop, so scanning pauses whenever the
 * screen is hidden. ZXingView reports back through the Delegate methods registered in setListener.
 */
package com.calsatro.xxyytbkt.qrcode;

import android.content.Intent;
import android.os.Bundle;
import android.widget.LinearLayout;

import com.calsatro.xxyytbkt.BaseActivity;
import com.calsatro.xxyytbkt.R;
import com.calsatro.xxyytbkt.view.ToastMaker;
import com.gyf.barlibrary.ImmersionBar;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

import cn.bingoogolapple.qrcode.core.QRCodeView;
import cn.bingoogolapple.qrcode.zxing.ZXingView;

/**
 * The camera scanner: scans a QR code and returns its text as the String extra "result"
 * (RESULT_OK). Back leaves without a result.
 */
@ContentView(R.layout.activity_scan)
public class ScanActivity extends BaseActivity implements QRCodeView.Delegate {

    @ViewInject(R.id.left_ll)
    private LinearLayout left_ll;
    @ViewInject(R.id.zxingview)
    private ZXingView zxingview;

    @Override
    protected void initImmersionBar() {
        ImmersionBar.with(this)
                .titleBar(R.id.toolbar)
                .init();
    }

    @Override
    protected void setListener() {
        left_ll.setOnClickListener(v -> finish());
        // Without this delegate, decoded text is never delivered to onScanQRCodeSuccess.
        zxingview.setDelegate(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Starting here rather than at creation restarts scanning each time the screen returns to
        // the front.
        zxingview.startSpotAndShowRect();
    }

    @Override
    protected void onStop() {
        // The camera is stopped before super.onStop, so it is released whenever the screen leaves
        // view.
        zxingview.stopCamera();
        super.onStop();
    }

    @Override
    public void onScanQRCodeSuccess(String result) {
        Bundle bundle = new Bundle();
        bundle.putString("result", result);
        Intent data = new Intent();
        data.putExtras(bundle);
        // The text travels in a Bundle under "result". Finishing at once means one code per
        // launch.
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    public void onScanQRCodeOpenCameraError() {
        // When the camera cannot open, the screen stays and only this toast appears. No result is
        // set, so backing out returns the default cancelled result.
        ToastMaker.showShortToast("二维码识别失败请重试！");
    }
}
