/*
 * Runs a WeChat scan-to-login flow in a modal dialog and hands the resulting auth code to the
 * caller through OnCodedlgListener. The constructor builds the view and immediately starts the
 * OAuth session, using the app id read from the stored Book JSON. The inner WXCodeListener fills
 * in the QR image when the SDK delivers it. When authorization finishes, it closes the dialog and
 * reports the error code and auth code. Every dismissal, from the close button or from a finished
 * auth, tears the session down through the dismiss listener. Show must be called separately to
 * size the window and put it on screen.
 */
package com.calsatro.xxyytbkt.user;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.tencent.mm.sdk.diffdev.DiffDevOAuthFactory;
import com.tencent.mm.sdk.diffdev.IDiffDevOAuth;
import com.tencent.mm.sdk.diffdev.OAuthErrCode;
import com.tencent.mm.sdk.diffdev.OAuthListener;
import com.calsatro.xxyytbkt.R;
import com.calsatro.xxyytbkt.book.Book;
import com.calsatro.xxyytbkt.util.SharedUtils;
import com.calsatro.xxyytbkt.util.Transformfunc;

public class CodeDialog {
    /**
     * Used for inflating nothing after construction but still needed for the logo bitmap, the
     * toast on scan and the window service in Show.
     */
    Context m_context;

    public interface OnCodedlgListener
    {
        void onResult(OAuthErrCode errcode, String wxCode);
    }

    private OnCodedlgListener m_listener;

    /**
     * Both fields are written only in onAuthFinish and are passed to the listener right after;
     * m_WXCode stays empty until then.
     */
    private OAuthErrCode m_errcode;
    private String m_WXCode;
    private IDiffDevOAuth m_oauth;

    private Dialog m_Dialog;
    private View m_View;
    private ProgressBar m_pbCode;
    private TextView m_tvTitle;
    private ImageView m_ivQRCode;

    /**
     * nonceStr, timeStamp and signature are passed unchanged to auth; callback may be null, in
     * which case the result is only stored.
     */
    public CodeDialog(Context _context, String nonceStr, String timeStamp, String signature, OnCodedlgListener callback)
    {
        m_context = _context;
        m_listener = callback;

        if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP )
        {
            // Process-wide WebView switch available from API 21, called before any dialog content
            // exists.
            WebView.enableSlowWholeDocumentDraw();
        }

        m_Dialog = new Dialog(_context, R.style.DialogTools);
        m_View = LayoutInflater.from(_context).inflate(R.layout.dialog_code, null);

        m_pbCode = m_View.findViewById(R.id.pbCode);
        m_tvTitle = m_View.findViewById(R.id.tvTitle);
        m_ivQRCode = m_View.findViewById(R.id.ivQRCode);
        m_WXCode = "";

        m_oauth = DiffDevOAuthFactory.getDiffDevOAuth();
        // Auth starts here, before Show, so the QR code may arrive while the dialog is not yet
        // visible; it needs a stored Book record whose wx_appid is set.
        m_oauth.auth(JSON.parseObject(SharedUtils.getBook(_context), Book.class).getWx_appid(), "snsapi_userinfo", nonceStr, timeStamp, signature, new WXCodeListener());

        Button btClose = m_View.findViewById(R.id.btClose);
        btClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (m_Dialog != null && m_Dialog.isShowing()) {
                    m_Dialog.dismiss();
                }
            }
        });

        // Spinner and "generating QR code" title stay until onAuthGotQrcode replaces them.
        m_pbCode.setVisibility(View.VISIBLE);
        m_tvTitle.setText("正在生成二维码...");

        // Clears listeners, stops and detaches the session in that order on every dismissal,
        // including the one onAuthFinish triggers, so no later SDK callback reaches this dialog.
        m_Dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                m_oauth.removeAllListeners();
                m_oauth.stopAuth();
                m_oauth.detach();
            }
        });
    }

    // 微信扫码登录回调
    private class WXCodeListener implements OAuthListener {
        @Override
        public void onAuthGotQrcode(String imgPath, byte[] imgBuf) {
            // Only the byte buffer is used; imgPath is ignored and a null buffer leaves the
            // spinner showing.
            if (imgBuf != null) {
                Bitmap srcBitmap = BitmapFactory.decodeByteArray(imgBuf, 0, imgBuf.length);

                // Renders the WeChat vector icon at 400x400 and overlays it on the QR image with a
                // 0.2 factor passed to addQRCodeLogo.
                Bitmap qrlogo = Transformfunc.getBitmapFromVectorDrawable(m_context, R.drawable.ic_wechatg, 400, 400, true);
                Bitmap newBitmap = Transformfunc.addQRCodeLogo(srcBitmap, qrlogo, 0.2f);

                // The decoded source and logo are recycled once the composed bitmap exists; only
                // newBitmap is put into the ImageView.
                srcBitmap.recycle();
                qrlogo.recycle();
                // 显示二维码图像
                m_ivQRCode.setImageBitmap(newBitmap);

                m_pbCode.setVisibility(View.GONE);
                m_tvTitle.setText("扫码完成前请勿退出此页面");
            }
        }

        @Override
        public void onQrcodeScanned() {
            Toast.makeText(m_context, "请同意微信授权。", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onAuthFinish(OAuthErrCode errCode, String authCode) {
            // Stores the result before dismissing, so the dismiss teardown runs first and the
            // listener is called afterwards with the saved values.
            m_errcode = errCode;
            m_WXCode = authCode;

            if (m_Dialog != null && m_Dialog.isShowing()) {
                m_Dialog.dismiss();
            }

            if (m_listener != null)
            {
                m_listener.onResult(m_errcode, m_WXCode);
            }
        }
    }

    public void Show()
    {
        // Returns silently when there is no dialog or window, so nothing is shown and the auth
        // session keeps running.
        if (m_Dialog == null)
        {
            return;
        }

        if (m_Dialog.getWindow() == null)
        {
            return;
        }

        WindowManager manager = (WindowManager) m_context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        // 720 px is the fallback width when no WindowManager is available; with a 1080 px screen
        // the dialog becomes 972 px wide.
        int width = 720;
        if (manager != null)
        {
            manager.getDefaultDisplay().getMetrics(dm);
            width = dm.widthPixels; // 屏幕宽（像素，如：480px）
        }

        m_Dialog.getWindow().setContentView(m_View);
        m_Dialog.getWindow().setLayout((int) (width * 0.9), LinearLayout.LayoutParams.WRAP_CONTENT);
        // Not cancelable, so the back key does not close it; only the close button or a finished
        // auth dismisses it.
        m_Dialog.setCancelable(false);
        m_Dialog.getWindow().setDimAmount(0.7f);

        m_Dialog.show();
    }
}
