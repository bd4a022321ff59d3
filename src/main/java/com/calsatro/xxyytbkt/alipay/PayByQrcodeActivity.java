/*
 * initData shows a wait dialog and asks for an order for MyApplication.m_User.m_CurBookid. The
 * handler's 111 reply sets tradeNo, the price and the QR image, and the paid button queries that
 * trade number. A 112 reply with a success status stores the book status "1", clears the stored
 * ads and moves to the login screen; other outcomes show toasts. Both requests report to the same
 * main-thread handler, which keeps tradeNo between them.
 */
package com.calsatro.xxyytbkt.alipay;

import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calsatro.xxyytbkt.BaseActivity;
import com.calsatro.xxyytbkt.LoginActivity;
import com.calsatro.xxyytbkt.R;
import com.calsatro.xxyytbkt.application.MyApplication;
import com.calsatro.xxyytbkt.entity.Err;
import com.calsatro.xxyytbkt.http.AsyncHttpPost;
import com.calsatro.xxyytbkt.util.SharedUtils;
import com.calsatro.xxyytbkt.view.ToastMaker;
import com.gyf.barlibrary.ImmersionBar;

import org.json.JSONArray;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

import java.util.Locale;

import cn.bingoogolapple.qrcode.zxing.QRCodeEncoder;

/**
 * Pay by QR code: the server makes an order of the current book and gives its pay link, shown as a
 * QR code to scan with another phone; "是" asks the server whether the order is paid.
 */
@ContentView(R.layout.activity_pay_qrcode)
public class PayByQrcodeActivity extends BaseActivity {

    @ViewInject(R.id.left_ll)
    private LinearLayout left_ll;
    @ViewInject(R.id.title_tv)
    private TextView title_tv;
    @ViewInject(R.id.tv_price)
    private TextView tv_price;
    @ViewInject(R.id.iv_qrcode)
    private ImageView iv_qrcode;
    @ViewInject(R.id.bt_paid)
    private Button bt_paid;

    /**
     * Empty until the order reply arrives, and the paid button sends nothing while it is empty, so
     * no query goes out before an order exists.
     */
    private String tradeNo = "";

    @Override
    protected void initImmersionBar() {
        ImmersionBar.with(this)
                .titleBar(R.id.toolbar)
                .init();
    }

    @Override
    protected void initData() {
        // The dialog is dismissed only by the 111 and -111 replies; the query replies leave it
        // alone.
        dialog = showWaitDialog("数据加载中...", false, null);
        AsyncHttpPost.getInstance(orderHandler).qrpayorder(MyApplication.m_User.m_CurBookid);
    }

    @Override
    protected void initView() {
        title_tv.setText("APP激活");
    }

    @Override
    protected void setListener() {
        left_ll.setOnClickListener(v -> finish());
        bt_paid.setOnClickListener(v -> {
            if (tradeNo.length() > 0) {
                AsyncHttpPost.getInstance(orderHandler).qrqueryorder(tradeNo);
            }
        });
    }

    Handler orderHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // 111 is the order row: trade number at 0, pay link at 1 and price in cents at 2.
            if (msg.what == 111) {
                dialog.dismiss();
                JSONArray order = (JSONArray) msg.obj;
                tradeNo = order.optString(0, "");
                // The price arrives in cents: 1990 / 100.0 = 19.90, shown as ￥19.90.
                tv_price.setText(String.format(Locale.getDefault(), "￥%.2f", order.optInt(2) / 100.0));
                // The pay link is encoded as a black QR image 400 pixels square.
                iv_qrcode.setImageBitmap(QRCodeEncoder.syncEncodeQRCode(order.optString(1), 400, Color.BLACK, null));
            } else if (msg.what == -111) {
                // -111 means the order failed; the wait dialog still has to be dismissed, or it
                // stays up.
                dialog.dismiss();
                ToastMaker.showShortToast("订单异常！");
            } else if (msg.what == 112) {
                // 112 is the query reply with the trade status at 0. Any one of three status
                // strings counts as paid; anything else, including a missing status, shows the
                // retry toast.
                String status = ((JSONArray) msg.obj).optString(0, "");
                if (status.equals("TRADE_SUCCESS") || status.equals("TRADE_FINISHED") || status.equals("SUCCESS")) {
                    SharedUtils.putBookStatus(PayByQrcodeActivity.this, "1");
                    ToastMaker.showLongToast("已成功激活，感谢您的使用！");
                    SharedUtils.putAppAds(PayByQrcodeActivity.this, "");
                    Intent intent = new Intent(PayByQrcodeActivity.this.getApplicationContext(), LoginActivity.class);
                    startActivity(intent);
                    finish();
                } else {
                    ToastMaker.showLongToast("支付出现问题，请稍后再试。");
                }
            } else if (msg.what == -112) {
                // -112 carries an Err, and a toast appears only when both the Err and its message
                // are non-null. Message codes not matched here are ignored.
                Err err = (Err) msg.obj;
                if (err != null && err.getMsg() != null) {
                    ToastMaker.showLongToast("" + err.getMsg());
                }
            }
        }
    };
}
