/*
 * Lets the user unlock a book, either by paying through the Alipay or WeChat SDK or by typing or
 * scanning an activation code. onCreate picks one of two server requests from myuser.m_olduser,
 * and bookHandler fills the screen from the reply, which is either a book list or a JSON array.
 * The pay buttons ask AsyncHttpPost for an order; payHandler or payHandler2 then launches an
 * Alipay PayTask on a worker thread or sends a WeChat PayReq. Alipay outcomes come back through
 * mHandler, and the order-query replies end in activeHandler, activeHandler2 or activeHandler3.
 * The handlers and onResume share the book fields, paymian, and the book status and trade number
 * saved through SharedUtils.
 */
package com.calsatro.xxyytbkt.alipay;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.alibaba.fastjson.JSON;
import com.alipay.sdk.app.PayTask;
import com.gyf.barlibrary.ImmersionBar;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.calsatro.xxyytbkt.BaseActivity;
import com.calsatro.xxyytbkt.LoginActivity;
import com.calsatro.xxyytbkt.MainActivity;
import com.calsatro.xxyytbkt.R;
import com.calsatro.xxyytbkt.application.MyApplication;
import com.calsatro.xxyytbkt.application.NewUserInfo;
import com.calsatro.xxyytbkt.book.Book;
import com.calsatro.xxyytbkt.entity.Err;
import com.calsatro.xxyytbkt.http.AsyncHttpPost;
import com.calsatro.xxyytbkt.qrcode.ScanActivity;
import com.calsatro.xxyytbkt.util.SharedUtils;
import com.calsatro.xxyytbkt.view.BaseDialog;
import com.calsatro.xxyytbkt.view.ToastMaker;
import com.calsatro.xxyytbkt.wxapi.WxPay;

import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_pay_main)
public class PayDemoActivity extends BaseActivity {

    @ViewInject(R.id.left_ll)
    LinearLayout left_ll;
    @ViewInject(R.id.title_tv)
    private TextView title_tv;
    @ViewInject(R.id.sl)
    private ScrollView sl;

    /**
     * Taken from MyApplication.m_User when the activity is built. m_olduser chooses between the
     * classroom-book flow and the book-detail flow, m_CurBookid is read, and m_CurTradeNo is
     * written by payHandler.
     */
    private final NewUserInfo myuser = MyApplication.m_User;
    @ViewInject(R.id.tv1)
    private TextView tv1;
    @ViewInject(R.id.tv2)
    private TextView tv2;
    @ViewInject(R.id.tv3)
    private TextView tv3;
    @ViewInject(R.id.tv4)
    private TextView tv4;
    @ViewInject(R.id.tv5)
    private TextView tv5;
    @ViewInject(R.id.bt1)
    private Button bt1;
    @ViewInject(R.id.bt2)
    private Button bt2;
    @ViewInject(R.id.bt3)
    private Button bt3;
    @ViewInject(R.id.bt4)
    private Button bt4;
    @ViewInject(R.id.bt6)
    private Button bt6;
    @ViewInject(R.id.tvfeature1)
    private TextView tvfeature1;
    @ViewInject(R.id.tvfeature2)
    private TextView tvfeature2;
    @ViewInject(R.id.tvfeature3)
    private TextView tvfeature3;
    @ViewInject(R.id.tvfeature4)
    private TextView tvfeature4;
    @ViewInject(R.id.tvfeature5)
    private TextView tvfeature5;
    @ViewInject(R.id.llfeature1)
    private LinearLayout llfeature1;
    @ViewInject(R.id.llfeature2)
    private LinearLayout llfeature2;
    @ViewInject(R.id.llfeature3)
    private LinearLayout llfeature3;
    @ViewInject(R.id.llfeature4)
    private LinearLayout llfeature4;
    @ViewInject(R.id.llfeature5)
    private LinearLayout llfeature5;
    @ViewInject(R.id.llhascode)
    private LinearLayout llhascode;
    @ViewInject(R.id.et_tv)
    private EditText et_tv;

    @ViewInject(R.id.tvservice)
    private TextView tvservice;

    @ViewInject(R.id.buy_tv)
    private TextView buy_tv;
    @ViewInject(R.id.has_tv)
    private TextView has_tv;
    @ViewInject(R.id.has_ll)
    private LinearLayout has_ll;
    /**
     * Request code passed to requestPermissions and matched in onRequestPermissionsResult.
     */
    private int CODE_FOR_CAMERA = 1;

    /**
     * Built by genPayReq and then sent by sendPayReq. payHandler's what 109 branch uses its own
     * local PayReq instead of this field.
     */
    PayReq req;
    /**
     * Created when the activity is constructed, with the activity as context. registerApp is
     * called in onCreate and again before each send through sendPayReq.
     */
    final IWXAPI msgApi = WXAPIFactory.createWXAPI(this, null);

    /**
     * Set only by payHandler's what 9 branch. The Alipay confirmation dialog in mHandler later
     * reads its trade number for old users.
     */
    private PayMian paymian;
    /**
     * Set only when bookHandler receives a list with exactly one book. While it is null, init
     * fills nothing, onResume queries nothing and payHandler2 ignores WeChat orders.
     */
    private Book classBook;
    /**
     * Built in bookHandler's what 106 branch. The bt1, bt4 and bt6 listeners installed there read
     * its active flag, id and sale price when clicked.
     */
    private Book thisBook;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        msgApi.registerApp("YOUR_WX_APP_ID");
        title_tv.setText("APP激活");
        // bookHandler dismisses this dialog on whatever reply arrives, so it stays up until the
        // first book request answers.
        dialog = showWaitDialog("数据加载中...", false, null);
        // The feature labels stay hidden until the what 106 branch of bookHandler makes them
        // visible. The old-user path never shows them.
        tvfeature1.setVisibility(View.INVISIBLE);
        tvfeature2.setVisibility(View.INVISIBLE);
        tvfeature3.setVisibility(View.INVISIBLE);
        tvfeature4.setVisibility(View.INVISIBLE);
        tvfeature5.setVisibility(View.INVISIBLE);
        // Old users request their classroom book with the saved user and book ids. Other users
        // lose the code-entry panel and get the detail of m_CurBookid. Both replies go to
        // bookHandler.
        if (myuser.m_olduser) {
            AsyncHttpPost.getInstance(bookHandler).classroom_books(SharedUtils.getUserId(this), "", "", SharedUtils.getBookId(this));
        } else {
            llhascode.setVisibility(View.GONE);
            if (myuser.m_CurBookid > 0) {
                AsyncHttpPost.getInstance(bookHandler).bookdetail(String.valueOf(myuser.m_CurBookid));
            } else {
                // No request is sent when the book id is zero or negative, so bookHandler never
                // runs for this case.
                ToastMaker.showShortToast("书本信息无效，请退出App后重试。");
            }
        }
    }

    @Override
    protected void initImmersionBar() {
        ImmersionBar.with(this)
                .titleBar(R.id.toolbar)

                .keyboardEnable(true)
                .init();
    }

    @Override
    protected void initData() {
        super.initData();
    }

    @Override
    protected void initView() {
        super.initView();
    }

    @Override
    protected void setListener() {
        // Every listener except the back button is installed only for old users. For other users,
        // bookHandler attaches the bt1, bt4 and bt6 listeners once the book detail arrives.
        super.setListener();
        left_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        if (myuser.m_olduser) {
            // buy_tv and has_tv act as two tabs. Each click highlights its own tab, resets the
            // other, and shows either the purchase scroll view or the has-code panel.
            buy_tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    buy_tv.setTextColor(getResources().getColor(R.color.text_channel_color_red_day));
                    buy_tv.setBackgroundColor(getResources().getColor(R.color.darker_gray));
                    has_tv.setTextColor(getResources().getColor(R.color.black));
                    has_tv.setBackgroundColor(getResources().getColor(R.color.white));
                    sl.setVisibility(View.VISIBLE);
                    has_ll.setVisibility(View.GONE);

                }
            });
            has_tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    has_tv.setTextColor(getResources().getColor(R.color.text_channel_color_red_day));
                    has_tv.setBackgroundColor(getResources().getColor(R.color.darker_gray));
                    buy_tv.setTextColor(getResources().getColor(R.color.black));
                    buy_tv.setBackgroundColor(getResources().getColor(R.color.white));
                    sl.setVisibility(View.GONE);
                    has_ll.setVisibility(View.VISIBLE);

                }
            });
            // A saved status of "1" means the book is already activated. bt1 is greyed and gets no
            // listener, and the WeChat button is hidden, so no new order can start from here.
            if (SharedUtils.getBookStatus(this).equals("1")) {
                bt1.setBackgroundColor(getResources().getColor(R.color.light_gray));
                bt1.setText("已激活");
                bt4.setVisibility(View.GONE);
            } else {
                bt1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // bt1 orders through unifiedorder3 with replies in payHandler, while bt4
                        // orders through unifiedorder with replies in payHandler2. Both send the
                        // saved user and book ids plus the fixed "374" argument.
                        AsyncHttpPost.getInstance(payHandler).unifiedorder3(SharedUtils.getUserId(PayDemoActivity.this), SharedUtils.getBookId(PayDemoActivity.this), "374");
                    }
                });
                bt4.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        AsyncHttpPost.getInstance(payHandler2).unifiedorder(SharedUtils.getUserId(PayDemoActivity.this), SharedUtils.getBookId(PayDemoActivity.this), "374");
                    }
                });
            }
            bt2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A code is sent only if it is non-empty and contains "=="; anything else gets
                    // a toast instead. A valid code goes to book_active, whose reply is handled by
                    // activeHandler2.
                    String code = et_tv.getText().toString();
                    if (code != null && code.length() > 0 && code.contains("==")) {
                        AsyncHttpPost.getInstance(activeHandler2).book_active(SharedUtils.getUserId(PayDemoActivity.this), SharedUtils.getBookId(PayDemoActivity.this), code);
                    } else {
                        ToastMaker.showShortToast("请输入正确的验证码");
                    }
                }
            });
            bt3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Scanning goes through the permission check first; the scanner's result comes
                    // back in onActivityResult.
                    checkCameraPermission();
                }
            });
        }
    }

    /**
     * Sends whatever req genPayReq last built. It must not run before genPayReq has assigned req.
     */
    private void sendPayReq() {
        msgApi.registerApp("YOUR_WX_APP_ID");
        msgApi.sendReq(req);

    }

    /**
     * Copies the server's WxPay order into req and fixes the package value to "Sign=WXPay". The
     * signature is taken from the server through getSign and is not computed on the device.
     */
    private void genPayReq(WxPay wxpay) {
        req = new PayReq();
        req.appId = wxpay.getAppid();
        req.partnerId = wxpay.getPartnerid();
        req.prepayId = wxpay.getPrepayid();
        req.packageValue = "Sign=WXPay";
        req.nonceStr = wxpay.getNoncestr();
        // Concatenating with the empty string turns the timestamp into text, for example
        // 1234567890 becomes "1234567890".
        req.timeStamp = "" + wxpay.getTimestamp();

        List<NameValuePair> signParams = new LinkedList<NameValuePair>();
        signParams.add(new BasicNameValuePair("appid", req.appId));
        signParams.add(new BasicNameValuePair("noncestr", req.nonceStr));
        signParams.add(new BasicNameValuePair("package", req.packageValue));
        signParams.add(new BasicNameValuePair("partnerid", req.partnerId));
        signParams.add(new BasicNameValuePair("prepayid", req.prepayId));
        signParams.add(new BasicNameValuePair("timestamp", req.timeStamp));
        req.sign = wxpay.getSign();
        sendPayReq();
    }

    private void checkCameraPermission() {
        // PERMISSION_GRANTED is 0, so any other value means the camera is not yet allowed. In that
        // case the request is made and the scan starts from onRequestPermissionsResult instead.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != 0) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, CODE_FOR_CAMERA);
        } else {
            Intent intent = new Intent();
            intent.setClass(PayDemoActivity.this, ScanActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // The scanner is opened for a result under SCANNIN_GREQUEST_CODE, which
            // onActivityResult matches.
            startActivityForResult(intent, SCANNIN_GREQUEST_CODE);
        }
    }


    @Override
    protected void onResume() {
        // Also runs when the user comes back from the payment app, so it checks any pending order.
        // This only happens on the old-user path, where classBook is set. An active book just
        // records status "1".
        super.onResume();
        if (classBook != null) {
            if (classBook.isActive()) {
                SharedUtils.putBookStatus(this, "1");
            } else {
                if (!SharedUtils.getBookStatus(this).equals("1")) {
                    // A non-empty saved trade number means an order was started and never
                    // confirmed. Numbers containing "ali" are checked through queryorder3, with
                    // replies in activeHandler3; all others go through queryorder, with replies in
                    // activeHandler.
                    if (SharedUtils.getOut_trade_no(this).length() > 0) {
                        if (SharedUtils.getOut_trade_no(this).contains("ali")) {
                            AsyncHttpPost.getInstance(activeHandler3).queryorder3(SharedUtils.getUserId(this), classBook.getId(), "374", SharedUtils.getOut_trade_no(this));
                        } else {
                            AsyncHttpPost.getInstance(activeHandler).queryorder(SharedUtils.getUserId(this), classBook.getId(), "374", SharedUtils.getOut_trade_no(this));
                        }

                    }
                }
            }
        }
    }

    /**
     * Bound to the main looper, so UI updates here are allowed even if AsyncHttpPost posts from
     * another thread.
     */
    Handler bookHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg != null) {
                dialog.dismiss();
                if (msg.what == 1) {
                    List<Book> books = (List<Book>) msg.obj;
                    // Only a list of exactly one book is accepted. It is saved as JSON along with
                    // its id and classroom book id, then shown by init. An empty or longer list
                    // leaves the screen unfilled.
                    if (books.size() == 1) {
                        classBook = books.get(0);
                        SharedUtils.putBook(PayDemoActivity.this, JSON.toJSONString(classBook));
                        SharedUtils.putBookId(PayDemoActivity.this.getBaseContext(), classBook.getId());
                        SharedUtils.putDataBookId(PayDemoActivity.this.getBaseContext(), classBook.getClassroom_book_id());
                        init();
                    }
                } else if (msg.what == 106) {
                    // The array is read by position: 0 id, 1 price, 2 sale price, 3 detail, 4 ad
                    // info, 5 paid amount, 6 pay date, 7 valid-until. Missing entries fall back to
                    // the defaults given, such as "9999" for the sale price.
                    JSONArray book = (JSONArray) msg.obj;
                    if (book != null) {
                        tvfeature1.setVisibility(View.VISIBLE);
                        tvfeature2.setVisibility(View.VISIBLE);
                        tvfeature3.setVisibility(View.VISIBLE);
                        tvfeature4.setVisibility(View.VISIBLE);
                        tvfeature5.setVisibility(View.VISIBLE);
                        // Starts from the saved book JSON so that fields the array lacks, such as
                        // name, grade, semester and contact, carry over. A new Book is used when
                        // nothing parses.
                        thisBook = JSON.parseObject(SharedUtils.getBook(PayDemoActivity.this), Book.class);
                        if (thisBook == null) {
                            thisBook = new Book();
                        }
                        thisBook.setId(book.optString(0, "0"));
                        thisBook.setPrice(book.optString(1, "0"));
                        thisBook.setSale_price(book.optString(2, "9999"));
                        thisBook.setDetail(book.optString(3, ""));
                        thisBook.setAd_info(book.optString(4, ""));
                        int pay_amount = book.optInt(5, -1);
                        String pay_date = book.optString(6, "");
                        String valid_until = book.optString(7, "");
                        // A paid amount of -1, the default, means not bought. Any amount of 0 or
                        // more replaces the ad info with a three-line purchase note and marks the
                        // book active. The amount is in cents, for example 1990 prints as 19.90.
                        if (pay_amount >= 0) {
                            thisBook.setAd_info(String.format(Locale.getDefault(), "本书您已购买。\r\n支付金额：￥%.2f\r\n支付时间：%s\r\n有效日期：%s", pay_amount / 100.0, pay_date, valid_until));
                            thisBook.setActive(true);
                            SharedUtils.putBookStatus(PayDemoActivity.this, "1");
                        }
                        // The merged book and its id are saved back, so later reads of the saved
                        // book see the values from this reply.
                        SharedUtils.putBook(PayDemoActivity.this, JSON.toJSONString(thisBook));
                        SharedUtils.putBookId(PayDemoActivity.this, thisBook.getId());

                        buy_tv.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
                        buy_tv.setBackgroundColor(getResources().getColor(R.color.darker_gray));
                        tv1.setText(thisBook.getName() + " " + thisBook.getGrade() + " " + thisBook.getSemester());
                        // A non-empty contact replaces the service label and fills tv2. Otherwise
                        // tv2 gets fixed text.
                        if (thisBook.getContact() != null && !thisBook.getContact().equals("")) {
                            tvservice.setVisibility(View.GONE);
                            tv2.setText(thisBook.getContact());
                        } else {
                            tv2.setText("demo_service");
                        }
                        // Prices are integer cents. The struck-through list price appears only
                        // when it beats the sale price by more than 49, for example 2000 against
                        // 1950 shows it and 2000 against 1951 hides it. parseInt throws on
                        // non-numeric text.
                        if (Integer.parseInt(thisBook.getPrice()) > Integer.parseInt(thisBook.getSale_price()) + 49) {
                            tv3.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                            tv3.setText(String.format(Locale.getDefault(), "定价：￥%.2f", Float.parseFloat(thisBook.getPrice()) / 100.0));
                            tv3.setVisibility(View.VISIBLE);
                        } else {
                            tv3.setVisibility(View.GONE);
                        }

                        // Sale price in cents is shown in yuan, for example "1950" becomes ￥19.50.
                        tv4.setText(String.format(Locale.getDefault(), "￥%.2f", Float.parseFloat(thisBook.getSale_price()) / 100.0));
                        if (thisBook.getDetail() != null) {

                            // Detail is treated as HTML here, unlike init, which shows it as plain
                            // text.
                            tv5.setText(Html.fromHtml(thisBook.getDetail()));
                        }
                        // Ad info is split on CRLF into at most five feature rows, and rows past
                        // the line count are hidden. An empty ad info still splits into one empty
                        // string, so the first row shows with no text.
                        String[] features = thisBook.getAd_info().split("\r\n");
                        if (features.length > 0) {
                            llfeature1.setVisibility(View.VISIBLE);
                            tvfeature1.setText(features[0]);
                        } else {
                            llfeature1.setVisibility(View.GONE);
                        }
                        if (features.length > 1) {
                            llfeature2.setVisibility(View.VISIBLE);
                            tvfeature2.setText(features[1]);
                        } else {
                            llfeature2.setVisibility(View.GONE);
                        }
                        if (features.length > 2) {
                            llfeature3.setVisibility(View.VISIBLE);
                            tvfeature3.setText(features[2]);
                        } else {
                            llfeature3.setVisibility(View.GONE);
                        }
                        if (features.length > 3) {
                            llfeature4.setVisibility(View.VISIBLE);
                            tvfeature4.setText(features[3]);
                        } else {
                            llfeature4.setVisibility(View.GONE);
                        }
                        if (features.length > 4) {
                            llfeature5.setVisibility(View.VISIBLE);
                            tvfeature5.setText(features[4]);
                        } else {
                            llfeature5.setVisibility(View.GONE);
                        }
                        // For a bought book, every way to buy is hidden or greyed, along with the
                        // list price and the code panel.
                        if (SharedUtils.getBookStatus(PayDemoActivity.this).equals("1") || thisBook.isActive()) {
                            bt1.setBackgroundColor(getResources().getColor(R.color.light_gray));
                            bt1.setText("已激活");
                            bt4.setVisibility(View.GONE);
                            bt6.setVisibility(View.GONE);
                            tv3.setVisibility(View.GONE);
                            llhascode.setVisibility(View.GONE);
                        }

                        // Each listener checks the purchase state again at click time, because it
                        // is only set up once here. bt1 and bt4 both call payorder, differing only
                        // in the first argument, and their replies go to payHandler.
                        bt1.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View arg0) {
                                if (SharedUtils.getBookStatus(PayDemoActivity.this).equals("1") || thisBook.isActive()) {
                                    ToastMaker.showShortToast("本用户已经购买此书，请勿重复购买。");
                                } else {
                                    AsyncHttpPost.getInstance(payHandler).payorder(1, thisBook.getId(), thisBook.getSale_price());
                                }
                            }
                        });
                        bt4.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View arg0) {
                                if (SharedUtils.getBookStatus(PayDemoActivity.this).equals("1") || thisBook.isActive()) {
                                    ToastMaker.showShortToast("本用户已经购买此书，请勿重复购买。");
                                } else {
                                    AsyncHttpPost.getInstance(payHandler).payorder(0, thisBook.getId(), thisBook.getSale_price());
                                }
                            }
                        });
                        // bt6 opens the QR-code payment screen, under the same already-bought
                        // check.
                        bt6.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View arg0) {
                                if (SharedUtils.getBookStatus(PayDemoActivity.this).equals("1") || thisBook.isActive()) {
                                    ToastMaker.showShortToast("本用户已经购买此书，请勿重复购买。");
                                } else {
                                    Intent x = new Intent(PayDemoActivity.this, PayByQrcodeActivity.class);
                                    startActivity(x);
                                }
                            }
                        });
                    }
                } else {
                    // Any reply code other than 1 or 106 counts as a failed book load.
                    ToastMaker.showShortToast("获取课本失败！");
                }
            }
        }
    };

    /**
     * Fills the screen from classBook for the old-user flow. Null grade, semester, publisher and
     * ad info become empty strings, and null prices become "0", so the concatenation and parseInt
     * below do not meet null.
     */
    private void init() {
        buy_tv.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
        buy_tv.setBackgroundColor(getResources().getColor(R.color.darker_gray));
        if (classBook != null) {
            if (classBook.getGrade() == null) {
                classBook.setGrade("");
            }
            if (classBook.getSemester() == null) {
                classBook.setSemester("");
            }

            if (classBook.getPublisher() == null) {
                classBook.setPublisher("");
            }
            if (classBook.getAd_info() == null) {
                classBook.setAd_info("");
            }
            if (classBook.getDetail() == null) {
                classBook.setAd_info("");
            }

            if (classBook.getPrice() == null) {
                classBook.setPrice("0");
            }
            if (classBook.getSale_price() == null) {
                classBook.setSale_price("0");
            }


            // Grade, semester and publisher are joined without separators before the fixed suffix.
            tv1.setText(classBook.getGrade() + classBook.getSemester() + classBook.getPublisher() + "验证码");
            // contact2 wins over contact, and tv2 is hidden when both are null or empty.
            if (classBook.getContact2() != null && !classBook.getContact2().equals("")) {

                tv2.setText(classBook.getContact2());
                tv2.setVisibility(View.VISIBLE);
            } else if (classBook.getContact() != null && !classBook.getContact().equals("")) {
                tv2.setText(classBook.getContact());
                tv2.setVisibility(View.VISIBLE);
            } else {
                tv2.setVisibility(View.GONE);
            }

            tv3.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
            // Cents are split by integer division and remainder, for example 1950 gives 19 and
            // "50", and 5 gives 0 and "05". Locale.US keeps the digits ASCII.
            tv3.setText("定价:" + Integer.parseInt(classBook.getPrice()) / 100 + "." + String.format(Locale.US, "%02d", Integer.parseInt(classBook.getPrice()) % 100));

            tv4.setText(Integer.parseInt(classBook.getSale_price()) / 100 + "." + String.format(Locale.US, "%02d", Integer.parseInt(classBook.getSale_price()) % 100));
            // Detail is set as plain text here, not parsed as HTML.
            if (classBook.getDetail() != null) {
                tv5.setText(classBook.getDetail());
            }
        }
    }

    /**
     * Handles three kinds of order reply, told apart by msg.what. Any code other than 9, 109 or
     * 110 shows the order-error toast.
     */
    Handler payHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg != null) {
                if (msg.what == 9) {
                    paymian = (PayMian) msg.obj;
                    if (paymian.getPayInfo() != null && (!paymian.getPayInfo().equals(""))) {
                    }
                    // The trade number is saved before paying so that onResume can query the order
                    // if the app is left mid-payment. The pay info then goes to payV2.
                    SharedUtils.putOut_trade_no(PayDemoActivity.this, paymian.getOut_trade_no());
                    payV2(paymian.getPayInfo());
                } else if (msg.what == 109) {
                    // The array holds a status int, a message, a trade number and a payinfo
                    // object. The order proceeds only when the status is 0 and the message is
                    // "success"; otherwise nothing is shown.
                    JSONArray objs = (JSONArray) msg.obj;
                    int success = objs.optInt(0, -1);
                    String msg2 = objs.optString(1, "");
                    if (success == 0 && msg2.equals("success")) {
                        myuser.m_CurTradeNo = objs.optString(2, "");
                        JSONObject payinfo = objs.optJSONObject(3);
                        if (payinfo != null) {
                            // return_code and result_code default to "SUCCESS", so a payinfo
                            // without these keys is treated as successful.
                            String state = payinfo.optString("return_code", "SUCCESS");
                            if (state.equals("SUCCESS")) {
                                String resultCode = payinfo.optString("result_code", "SUCCESS");
                                if (resultCode.equals("SUCCESS")) {
                                    // Without the WeChat app the request could not be handled, so
                                    // the user is told and the handler stops.
                                    if (!msgApi.isWXAppInstalled()) {
                                        ToastMaker.showShortToast("您尚未安装微信，请安装微信后再试。");
                                        return;
                                    }
                                    // This local PayReq hides the field of the same name and is
                                    // filled directly from payinfo's keys, including the server's
                                    // sign.
                                    PayReq req = new PayReq();
                                    req.appId = payinfo.optString("appid");
                                    req.nonceStr = payinfo.optString("noncestr");
                                    req.packageValue = payinfo.optString("package");
                                    req.partnerId = payinfo.optString("partnerid");
                                    req.prepayId = payinfo.optString("prepayid");
                                    req.timeStamp = payinfo.optString("timestamp");
                                    req.sign = payinfo.optString("sign");
                                    msgApi.sendReq(req);
                                } else {
                                    // The server's error description is shown when present,
                                    // otherwise a fixed message.
                                    String msg3 = payinfo.optString("err_code_des", "微信支付失败。");
                                    ToastMaker.showShortToast(msg3);
                                }
                            } else {
                                String msg3 = payinfo.optString("return_msg", "微信支付调用返回错误。");
                                ToastMaker.showShortToast(msg3);
                            }
                        }
                    }
                } else if (msg.what == 110) {
                    // Position 0 is the trade number and position 1 is the Alipay order string.
                    // "FAIL", which is also the default when the entry is missing, stops the
                    // payment.
                    JSONArray objs = (JSONArray) msg.obj;
                    String tradeNo = objs.optString(0, "");
                    final String orderInfo = objs.optString(1, "FAIL");
                    if (!orderInfo.equals("FAIL")) {
                        // Unlike the what 9 branch, this one keeps the trade number only in myuser
                        // and does not save it through SharedUtils.
                        myuser.m_CurTradeNo = tradeNo;
                        // PayTask.payV2 blocks until the user leaves the Alipay screen, so it runs
                        // on a new thread. Its result map is posted to mHandler as SDK_PAY_FLAG.
                        Runnable payRunnable = new Runnable() {

                            @Override
                            public void run() {
                                PayTask alipay = new PayTask(PayDemoActivity.this);
                                Map<String, String> result = alipay.payV2(orderInfo, true);
                                Message msg = new Message();
                                msg.what = SDK_PAY_FLAG;
                                msg.obj = result;
                                mHandler.sendMessage(msg);
                            }
                        };
                        Thread payThread = new Thread(payRunnable);
                        payThread.start();
                    }
                } else {
                    ToastMaker.showShortToast("订单异常！");
                }
            }
        }
    };
    /**
     * Handles the unifiedorder reply from bt4.
     */
    Handler payHandler2 = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg != null) {
                if (msg.what == 24) {
                    WxPay paymian = (WxPay) msg.obj;
                    // An order is accepted only while classBook is set, which only the old-user
                    // flow does. The trade number is saved for onResume before the request is
                    // built and sent.
                    if (classBook != null && paymian != null) {
                        SharedUtils.putOut_trade_no(PayDemoActivity.this, paymian.getOut_trade_no());
                        genPayReq(paymian);
                    }
                } else if (msg.what == -24) {
                    ToastMaker.showShortToast("订单异常！");
                }
            }
        }
    };
    /**
     * Receives the queryorder reply that onResume sends for trade numbers without "ali".
     */
    Handler activeHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg != null) {
                // 37 confirms the payment: the status is saved as "1", MainActivity is opened and
                // this screen finishes. Any other code is read as an Err whose message, if any, is
                // toasted.
                if (msg.what == 37) {
                    SharedUtils.putBookStatus(PayDemoActivity.this, "1");
                    ToastMaker.showLongToast("已成功激活，感谢您的使用！");
                    Intent x = new Intent(PayDemoActivity.this, MainActivity.class);
                    startActivity(x);
                    finish();
                } else {
                    Err err = (Err) msg.obj;

                    if (err != null && err.getMsg() != null) {
                        ToastMaker.showLongToast("" + err.getMsg());
                    }
                }
            }
        }
    };
    /**
     * Receives queryorder3 replies from onResume and the confirmation dialog, and
     * new_aliqueryorder replies.
     */
    Handler activeHandler3 = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg != null) {
                // 10 is handled like activeHandler's success: status "1", MainActivity, finish.
                if (msg.what == 10) {
                    SharedUtils.putBookStatus(PayDemoActivity.this, "1");
                    ToastMaker.showLongToast("已成功激活，感谢您的使用！");
                    Intent x = new Intent(PayDemoActivity.this, MainActivity.class);
                    startActivity(x);
                    finish();
                } else if (msg.what == 108) {
                    // Under 108, only a first entry of TRADE_SUCCESS, TRADE_FINISHED or SUCCESS
                    // counts as paid. Whether paid or not, the saved app ads are cleared and the
                    // user is sent to LoginActivity as this screen finishes.
                    String status = "";
                    boolean paid = false;
                    JSONArray array = (JSONArray) msg.obj;
                    if (array != null) {
                        status = array.optString(0, "");
                        if (status.equals("TRADE_SUCCESS") || status.equals("TRADE_FINISHED") || status.equals("SUCCESS")) {
                            SharedUtils.putBookStatus(PayDemoActivity.this, "1");
                            ToastMaker.showLongToast("已成功激活，感谢您的使用！");

                            paid = true;
                        }
                    }
                    if (!paid) {
                        ToastMaker.showLongToast("支付出现问题，请稍后再试。");
                    }
                    SharedUtils.putAppAds(PayDemoActivity.this, "");
                    Intent addIntent = new Intent(PayDemoActivity.this.getApplicationContext(), LoginActivity.class);
                    startActivity(addIntent);
                    finish();
                } else {
                    // Any other code is treated as an Err and its message, if present, is shown.
                    Err err = (Err) msg.obj;

                    if (err != null && err.getMsg() != null) {
                        ToastMaker.showLongToast("" + err.getMsg());
                    }
                }
            }
        }
    };
    /**
     * Receives book_active replies from both the typed code and the scanned code.
     */
    Handler activeHandler2 = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg != null) {
                // 19 activates and moves to MainActivity, -19 shows the server's error message,
                // and other codes are ignored.
                if (msg.what == 19) {
                    SharedUtils.putBookStatus(PayDemoActivity.this, "1");
                    ToastMaker.showLongToast("已成功激活，感谢您的使用！");
                    Intent x = new Intent(PayDemoActivity.this, MainActivity.class);
                    startActivity(x);
                    finish();
                } else if (msg.what == -19) {
                    Err err = (Err) msg.obj;

                    if (err != null && err.getMsg() != null) {
                        ToastMaker.showLongToast("" + err.getMsg());
                    }
                }
            }
        }
    };

    /**
     * As a final field with a constant initializer it is a compile-time constant. The switch in
     * onActivityResult needs that to use it as a case label.
     */
    private final int SCANNIN_GREQUEST_CODE = 0;
    /**
     * Kept as a field so that the delayed runnable in mHandler can dismiss the wait dialog it
     * opened.
     */
    private Dialog dialog2;

    /**
     * Only the camera request code is handled, and only the first permission entry is checked. A
     * grant opens the scanner straight away.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == CODE_FOR_CAMERA) {
            if (permissions[0].equals(Manifest.permission.CAMERA) && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                Intent intent = new Intent();
                intent.setClass(PayDemoActivity.this, ScanActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivityForResult(intent, SCANNIN_GREQUEST_CODE);
            } else {
                // After a denial, the rationale dialog's grant button opens the scanner without
                // asking for the permission again. When no rationale is due, nothing happens.
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)) {
                    new AlertDialog.Builder(this)
                            .setMessage("应用需要获得拍照权限，否则无法正常使用！")
                            .setPositiveButton("授权", new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                    Intent intent = new Intent();
                                    intent.setClass(PayDemoActivity.this, ScanActivity.class);
                                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    startActivityForResult(intent, SCANNIN_GREQUEST_CODE);
                                }
                            })
                            .setNegativeButton("取消", new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            })
                            .create()
                            .show();
                }

            }
        }
    }

    /**
     * 支付宝支付
     */
    public void payV2(final String orderInfo) {

        // Same worker-thread pattern as payHandler's what 110 branch. The result map is logged
        // under "msp", then posted to mHandler as SDK_PAY_FLAG.
        Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                PayTask alipay = new PayTask(PayDemoActivity.this);
                Map<String, String> result = alipay.payV2(orderInfo, true);
                Log.i("msp", result.toString());

                Message msg = new Message();
                msg.what = SDK_PAY_FLAG;
                msg.obj = result;
                mHandler.sendMessage(msg);
            }
        };

        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    /**
     * Only RESULT_OK results from the scanner are used; other result codes are ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //处理扫描结果（在界面上显示）
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case SCANNIN_GREQUEST_CODE:
                    Bundle bundle = data.getExtras();
                    if (bundle.getString("result") != null && !bundle.getString("result").equals("")) {
                        String result = bundle.getString("result");
                        // The text after "code=" is used when the marker splits it into exactly
                        // two parts, for example "a?code=Ab==" gives "Ab==". Text with no marker,
                        // with two markers, or ending with the marker is kept whole, because split
                        // drops the trailing empty part.
                        if (result.split("code=").length == 2) {
                            result = result.split("code=")[1];
                        }
                        ToastMaker.showLongToast(result);
                        // The scanned code then faces the same "==" check as a typed one, and its
                        // reply goes to activeHandler2.
                        if (result != null && result.length() > 0 && result.contains("==")) {
                            AsyncHttpPost.getInstance(activeHandler2).book_active(SharedUtils.getUserId(PayDemoActivity.this), SharedUtils.getBookId(PayDemoActivity.this), result);
                        } else {
                            ToastMaker.showShortToast("请输入正确的验证码");
                        }
                    } else {
                        ToastMaker.showShortToast("二维码识别失败请重试！");
                    }
                    break;

            }
        }
    }

    private static final int SDK_AUTH_FLAG = 2;
    /**
     * Tag for Alipay pay results posted to mHandler by both pay threads.
     */
    private static final int SDK_PAY_FLAG = 1;
    /**
     * A Handler built without arguments uses the looper of the thread that creates it. Field
     * initializers run during construction on the main thread, so this Handler uses the main
     * looper.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    @SuppressWarnings("unchecked")
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    String resultInfo = payResult.getResult();

                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        // After success the wait dialog stays up for 3000 ms. It is then replaced
                        // by a yes/no prompt, and the order is queried only when the user says
                        // they paid.
                        dialog2 = showWaitDialog("支付结果确认中...", false, null);
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (dialog2 != null && dialog2.isShowing()) {
                                    dialog2.dismiss();
                                }
                                BaseDialog.getDialog(PayDemoActivity.this, "支付结果确认", "是否完成了支付？", null, "是", new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        dialog.dismiss();
                                        // Old users query through queryorder3 with paymian's trade
                                        // number, and other users through new_aliqueryorder with
                                        // m_CurBookid. Both replies go to activeHandler3.
                                        if (myuser.m_olduser) {
                                            AsyncHttpPost.getInstance(activeHandler3).queryorder3(SharedUtils.getUserId(PayDemoActivity.this), SharedUtils.getBookId(PayDemoActivity.this), "374", paymian.getOut_trade_no());
                                        } else {
                                            AsyncHttpPost.getInstance(activeHandler3).new_aliqueryorder(myuser.m_CurBookid);
                                        }
                                    }
                                }, "否", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        dialogInterface.dismiss();
                                    }
                                }).show();
                            }
                        }, 3000);
                    } else {
                        // Every status other than 9000, including 8000, ends in the same
                        // cancellation toast.
                        if (TextUtils.equals(resultStatus, "8000")) {
                            ToastMaker.showShortToast("您取消了支付");
                        } else {
                            ToastMaker.showShortToast("您取消了支付");
                        }
                    }
                    break;
                }
                case SDK_AUTH_FLAG: {
                    @SuppressWarnings("unchecked")
                    AuthResult authResult = new AuthResult((Map<String, String>) msg.obj, true);
                    String resultStatus = authResult.getResultStatus();

                    // 判断resultStatus 为“9000”且result_code
                    // 为“200”则代表授权成功
                    if (TextUtils.equals(resultStatus, "9000") && TextUtils.equals(authResult.getResultCode(), "200")) {
                        showAlert(PayDemoActivity.this, getString(R.string.auth_success) + authResult);
                    } else {
                        // 其他状态值则为授权失败
                        showAlert(PayDemoActivity.this, getString(R.string.auth_failed) + authResult);
                    }
                    break;
                }
                default:
                    break;
            }
        }
    };

    /**
     * Shows an alert without a dismiss listener by passing null to the overload below.
     */
    private static void showAlert(Context ctx, String info) {
        showAlert(ctx, info, null);
    }

    private static void showAlert(Context ctx, String info, DialogInterface.OnDismissListener onDismiss) {
        // The positive button has no listener of its own and only closes the alert.
        new AlertDialog.Builder(ctx).setMessage(info).setPositiveButton(R.string.confirm, null).setOnDismissListener(onDismiss).show();
    }
}
