/*
 * Presents the login or re-login screen where the user chooses WeChat or Alipay and authorizes,
 * then looks up paid-account information. The intent extra "logintype" equal to "1" selects
 * first-login mode; anything else means re-login. For WeChat, the app-based path sends a SendAuth
 * request. The QR path fetches a nonce, timestamp and signature from the server, shows CodeDialog,
 * and sends the returned code to wxfindpay. For Alipay, the server supplies authInfo and AuthTask
 * runs on a worker thread; its result reaches aliHandler. In first-login mode aliHandler stores
 * the Alipay user id and opens LoginActivity; in re-login mode it queries alifindpay. Four
 * main-looper handlers chain these asynchronous steps, and userHandler shows the lookup result in
 * SelectUserDialog.
 */
package com.calsatro.xxyytbkt.user;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.alipay.sdk.app.AuthTask;
import com.gyf.barlibrary.ImmersionBar;
import com.tencent.mm.sdk.diffdev.OAuthErrCode;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.calsatro.xxyytbkt.BaseActivity;
import com.calsatro.xxyytbkt.LoginActivity;
import com.calsatro.xxyytbkt.R;
import com.calsatro.xxyytbkt.alipay.AuthResult;
import com.calsatro.xxyytbkt.application.MyApplication;
import com.calsatro.xxyytbkt.application.NewUserInfo;
import com.calsatro.xxyytbkt.http.AsyncHttpPost;
import com.calsatro.xxyytbkt.util.SharedUtils;
import com.calsatro.xxyytbkt.util.Transformfunc;
import com.calsatro.xxyytbkt.view.ToastMaker;

import java.util.Map;

import org.json.JSONArray;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_user_relogin)
public class ReloginActivity extends BaseActivity
{
    /**
     * Static handle, recreated and re-registered on every onCreate.
     */
    public static IWXAPI WXapi;
    /**
     * Application-wide user object; the login click writes m_WXstate and m_OldID into it before
     * authorization starts.
     */
    private NewUserInfo myuser;
    /**
     * Set once in onCreate from the intent and read by the click handler and aliHandler to choose
     * between first login and re-login.
     */
    private boolean m_fakelogin;    // 登录为true，重新登录为false

    @ViewInject(R.id.left_ll)
    private LinearLayout left_ll;
    @ViewInject(R.id.title_tv)
    private TextView title_tv;
    @ViewInject(R.id.tvWelcome)
    private TextView tvWelcome;
    @ViewInject(R.id.tvInfo)
    private TextView tvInfo;
    @ViewInject(R.id.tvPolicy)
    private TextView tvPP;
    @ViewInject(R.id.rgLogintype)
    private RadioGroup m_rgLogintype;
    @ViewInject(R.id.btLogin)
    private Button btLogin;
    @ViewInject(R.id.btCancel)
    private Button btCancel;
    @ViewInject(R.id.tvCodeLogin)
    private TextView m_tvCodeLogin;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        String logintype = this.getIntent().getStringExtra("logintype");
        // Only the exact string "1" selects login mode; a missing extra gives re-login.
        m_fakelogin = "1".equals(logintype);
        if (m_fakelogin)
        {
            title_tv.setText("登录");
        }
        else
        {
            title_tv.setText("重新登录");
        }

        // 获取简要说明
        AsyncHttpPost.getInstance(appinfoHandler).appinfo();

        // 向微信注册接口
        WXapi = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", true);
        // Registration uses the same app id passed to createWXAPI.
        WXapi.registerApp("YOUR_WX_APP_ID");
    }

    @Override
    protected void initView() {
        super.initView();
        // Taken from MyApplication here, so the click handlers below always act on the shared user
        // object.
        myuser = MyApplication.m_User;

        String strWelcome = "欢迎使用" + getString(R.string.app_name) + "。";
        tvWelcome.setText(strWelcome);
        tvPP.getPaint().setAntiAlias(true);
        // Span offsets depend on this exact 17-character text: [8,12) covers "用户协议" (user
        // agreement) and [13,17) covers "隐私政策" (privacy policy); editing the text requires
        // updating all four setSpan calls.
        SpannableString msp = new SpannableString("您可以阅读完整版用户协议和隐私政策");
        msp.setSpan(new StyleSpan(Typeface.BOLD), 8, 12, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        msp.setSpan(new StyleSpan(Typeface.BOLD), 13, 17, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Type 1 opens UserXieyiActivity and type 2 opens UserYinsiActivity.
        msp.setSpan(new TextPartClickable(1), 8, 12, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        msp.setSpan(new TextPartClickable(2), 13, 17, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        tvPP.setText(msp);
        // LinkMovementMethod is what delivers taps to the ClickableSpans; the transparent
        // highlight hides the tap background.
        tvPP.setMovementMethod(LinkMovementMethod.getInstance());
        tvPP.setHighlightColor(this.getResources().getColor(android.R.color.transparent));

        btLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (m_fakelogin)
                {
                    // The state is a mode prefix followed by getNumSmallLetter(8), and it is
                    // stored on the shared user before either login path runs.
                    myuser.m_WXstate = "UserLogin" + Transformfunc.getNumSmallLetter(8);
                }
                else
                {
                    myuser.m_WXstate = "ReLogin" + Transformfunc.getNumSmallLetter(8);
                }
                // 判断用户所选登录方式
                if (m_rgLogintype.getCheckedRadioButtonId() == R.id.rbWX)   // 微信登录
                {
                    // Keeps the current id as m_OldID before authorizing, for both WeChat and
                    // Alipay.
                    myuser.m_OldID = myuser.m_ID;
                    // 登录微信，调用客户端服务
                    dialog = showWaitDialog("正在打开微信...", true, null);
                    // When WeChat is missing or too old, the helper shows a toast and no request
                    // is sent.
                    if (isWXAppInstalledAndSupported(WXapi))
                    {
                        final SendAuth.Req req = new SendAuth.Req();
                        req.scope = "snsapi_userinfo";
                        req.state = myuser.m_WXstate;
                        WXapi.sendReq(req);
                    }

                    if ((dialog != null) && dialog.isShowing())
                    {
                        dialog.dismiss();
                    }
                }
                else if (m_rgLogintype.getCheckedRadioButtonId() == R.id.rbALI) // 支付宝登录
                {
                    myuser.m_OldID = myuser.m_ID;
                    // 登录支付宝
                    AsyncHttpPost.getInstance(codeHandler).findaliauth();
                }
                else
                {
                    ToastMaker.showShortToast("请选择登录方式。");
                }
            }
        });

        // 拒绝并退出应用
        btCancel.setText("拒绝并退出");
        btCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyApplication.getInstance().finishAllActivity();
            }
        });

        // INVISIBLE keeps the link's layout space; it becomes visible only while the WeChat radio
        // button is checked.
        m_tvCodeLogin.setVisibility(View.INVISIBLE);
        m_tvCodeLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 判断用户所选登录方式
                if (m_rgLogintype.getCheckedRadioButtonId() == R.id.rbWX)   // 微信登录
                {
                    // The QR parameters come back to codeHandler as 123 or -123; for other
                    // selections the tap does nothing.
                    AsyncHttpPost.getInstance(codeHandler).qrcode();
                }
            }
        });

        m_rgLogintype.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.rbWX)
                {
                    m_tvCodeLogin.setVisibility(View.VISIBLE);
                }
                else
                {
                    m_tvCodeLogin.setVisibility(View.INVISIBLE);
                }
            }
        });
    }

    @Override
    protected void initImmersionBar()
    {
        ImmersionBar.with(this)
                .titleBar(R.id.toolbar)
                .keyboardEnable(true)
                .init();
    }

    // 设置监听器
    @Override
    protected void setListener() {
        super.setListener();
        left_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Returns true only when WeChat is installed and supports the API; otherwise it shows a toast
     * and returns false.
     */
    private static boolean isWXAppInstalledAndSupported(IWXAPI api)
    {
        boolean installedAndSupported = api.isWXAppInstalled() && api.isWXAppSupportAPI();
        if (!installedAndSupported)
        {
            ToastMaker.showShortToast("微信客户端未安装，请确认");
        }

        return installedAndSupported;
    }

    /**
     * f_type picks which document page a tap opens; values other than 1 and 2 do nothing.
     */
    private class TextPartClickable extends ClickableSpan {
        private final int f_type;
        TextPartClickable(int a_type) { f_type = a_type; }

        @Override
        public void onClick(View widget) { // 点击事件
            Intent _intent;
            if (f_type == 1) {
                _intent = new Intent(ReloginActivity.this, UserXieyiActivity.class);
                startActivity(_intent);
            } else if (f_type == 2) {
                _intent = new Intent(ReloginActivity.this, UserYinsiActivity.class);
                startActivity(_intent);
            }
        }
        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            // Draws the span in the colorlink color with an underline so it reads as a link.
            ds.setColor(ReloginActivity.this.getResources().getColor(R.color.colorlink));
            ds.setUnderlineText(true);
        }
    }

    /**
     * Handles the reply to appinfo(): on code 121 it expects a JSONArray whose first element is
     * itself an array and shows that array's first string in tvInfo; any other code shows a
     * failure toast.
     */
    Handler appinfoHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            if (msg != null)
            {
                if (msg.what == 121)    // 获取简要说明成功
                {
                    JSONArray jsResult = (JSONArray) msg.obj;
                    if (jsResult != null)
                    {
                        String strAppinfo = jsResult.optJSONArray(0).optString(0);
                        tvInfo.setText(strAppinfo);
                    }
                    else
                    {
                        ToastMaker.showShortToast("解析简要说明失败！");
                    }
                }
                else
                {
                    ToastMaker.showShortToast("获取简要说明失败！");
                }
            }
        }
    };

    /**
     * Receives replies from both qrcode() and findaliauth(): 123/-123 for the WeChat QR
     * parameters, 124/-124 for Alipay auth info, and a generic failure toast for any other code.
     */
    Handler codeHandler = new Handler(Looper.getMainLooper())
    {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            if (msg != null)
            {
                int what = msg.what;

                // 通过 nonceStr 和 timeStamp 以及签名，开启微信登录
                if (what == 123)
                {
                    JSONArray jsResult = (JSONArray) msg.obj;
                    if (jsResult != null)
                    {
                        // The array order is nonce, timestamp, signature, matching CodeDialog's
                        // constructor parameters.
                        String nonceStr = jsResult.optString(0);
                        String timeStamp = jsResult.optString(1);
                        String signature = jsResult.optString(2);
                        CodeDialog dlg = new CodeDialog(ReloginActivity.this, nonceStr, timeStamp, signature, new CodeDialog.OnCodedlgListener() {
                            @Override
                            public void onResult(OAuthErrCode errcode, String wxCode) {
                                // Only WechatAuth_Err_OK passes the code on to wxfindpay, whose
                                // answer goes to userHandler as 122 or -122.
                                if (errcode == OAuthErrCode.WechatAuth_Err_OK)
                                {
                                    AsyncHttpPost.getInstance(userHandler).wxfindpay(wxCode); // 使用 wxCode 查询具体信息
                                }
                                else
                                {
                                    ToastMaker.showShortToast("未正常扫码授权。");
                                }
                            }
                        });
                        dlg.Show();
                    }
                    else
                    {
                        ToastMaker.showShortToast("解析微信二维码信息失败！");
                    }
                }
                else if (what == -123) // 获取二维码参数失败
                {
                    ToastMaker.showShortToast("获取微信二维码信息失败！");
                }
                // 启动支付宝授权登录
                else if (what == 124)
                {
                    JSONArray jsResult = (JSONArray) msg.obj;
                    // Defaults to an empty string when the first element is absent.
                    final String authInfo = jsResult.optString(0, "");

                    // authV2 blocks until the user finishes in Alipay, so it runs on a new thread.
                    // The result map is posted to aliHandler on the main looper instead of
                    // touching views from the worker.
                    Runnable authRunnable = new Runnable() {
                        @Override
                        public void run() {
                            // 构造AuthTask 对象
                            AuthTask authTask = new AuthTask(ReloginActivity.this);
                            // 调用授权接口，获取授权结果
                            Map<String, String> result = authTask.authV2(authInfo, true);

                            Message msg = new Message();
                            msg.what = SDK_AUTH_FLAG;
                            msg.obj = result;
                            aliHandler.sendMessage(msg);
                        }
                    };
                    // 必须异步调用
                    Thread authThread = new Thread(authRunnable);
                    authThread.start();
                }
                else if (what == -124) // 获取支付宝授权信息失败
                {
                    ToastMaker.showShortToast("获取支付宝授权信息失败！");
                }
                else
                {
                    ToastMaker.showShortToast("获取授权信息失败！");
                }
            }
        }
    };

    /**
     * Shows the paid-account lookup result: 122 (WeChat) and 125 (Alipay) both open
     * SelectUserDialog with the returned array, and every other code shows a failure toast.
     */
    Handler userHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            if (msg != null)
            {
                if (msg.what == 122)    // 微信获取成功
                {
                    JSONArray jsResult = (JSONArray) msg.obj;
                    SelectUserDialog dlg = new SelectUserDialog(ReloginActivity.this, jsResult);
                    dlg.Show();
                }
                else if (msg.what == -122)
                {
                    ToastMaker.showShortToast("微信获取付费信息失败。");
                }
                else if (msg.what == 125)    // 支付宝获取成功
                {
                    JSONArray jsResult = (JSONArray) msg.obj;
                    SelectUserDialog dlg = new SelectUserDialog(ReloginActivity.this, jsResult);
                    dlg.Show();
                }
                else if (msg.what == -125)  // 支付宝获取失败
                {
                    ToastMaker.showShortToast("支付宝获取付费信息失败。");
                }
                else
                {
                    ToastMaker.showShortToast("获取付费信息失败。");
                }
            }

        }
    };

    /**
     * Message code used only between the Alipay worker thread and aliHandler; it does not collide
     * with the server codes because those go to other handlers.
     */
    private static final int SDK_AUTH_FLAG = 2;

    @SuppressLint("HandlerLeak")
    private final Handler aliHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_AUTH_FLAG:
                {
                    @SuppressWarnings("unchecked")
                    AuthResult authResult = new AuthResult((Map<String, String>) msg.obj, true);
                    String resultStatus = authResult.getResultStatus();

                    // 判断resultStatus 为“9000”且result_code
                    // 为“200”则代表授权成功
                    if (TextUtils.equals(resultStatus, "9000") && TextUtils.equals(authResult.getResultCode(), "200"))
                    {
                        // 从授权结果的参数串中解析得到 user_id
                        Uri uri = Uri.parse("https://app.example?" + authResult.getResult());
                        String user_id = uri.getQueryParameter("user_id");
                        // In login mode the id is saved and the screen hands off to LoginActivity
                        // and closes. In re-login mode the id is sent to alifindpay, whose answer
                        // reaches userHandler as 125 or -125.
                        if (m_fakelogin)
                        {
                            ToastMaker.showShortToast("支付宝授权已成功，正在为您跳转...");
                            SharedUtils.putAliUserId(ReloginActivity.this.getApplicationContext(), user_id);
                            SharedUtils.putAppAds(ReloginActivity.this.getApplicationContext(), ""); // 将 json 串设置为空
                            Intent nIntent = new Intent(ReloginActivity.this.getApplicationContext(), LoginActivity.class);
                            startActivity(nIntent);
                            finish();
                        }
                        else    // 在已登录状态下，重新授权
                        {
                            // 通过以上信息，查询付费用户信息
                            AsyncHttpPost.getInstance(userHandler).alifindpay(user_id);
                        }
                    }
                    else
                    {
                        ToastMaker.showShortToast("支付宝未能正常授权！");
                    }
                    break;
                }
                default:
                    break;
            }
        }
    };
}
