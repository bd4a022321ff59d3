/*
 * Shows the signed-in user's personal center: a header with avatar, ids and app version, a main
 * list of menu rows, a second list of share entries, and logout and account-deletion buttons.
 * initData parses the stored user JSON and builds the rows. Which rows appear depends on the
 * shared user object's m_checkstatus and m_olduser flags. Tapping a row opens a screen by class
 * name, opens a link, requests a service code, or sends a share request through the WeChat SDK.
 * The server answers asynchronously into three main-looper handlers, which tell results apart by
 * message codes 38, 39/-39 and 126 and then update stored data, the lists or the screen stack.
 */
package com.calsatro.xxyytbkt.user;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.bingoogolapple.qrcode.zxing.QRCodeEncoder;

import com.alibaba.fastjson.JSON;
import com.gyf.barlibrary.ImmersionBar;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.calsatro.xxyytbkt.BaseActivity;
import com.calsatro.xxyytbkt.LoginActivity;
import com.calsatro.xxyytbkt.R;
import com.calsatro.xxyytbkt.adpter.SimpleBaseAdapter;
import com.calsatro.xxyytbkt.application.MyApplication;
import com.calsatro.xxyytbkt.application.NewUserInfo;
import com.calsatro.xxyytbkt.http.AsyncHttpPost;
import com.calsatro.xxyytbkt.util.AppUtils;
import com.calsatro.xxyytbkt.util.SharedUtils;
import com.calsatro.xxyytbkt.util.Transformfunc;
import com.calsatro.xxyytbkt.util.Util;
import com.calsatro.xxyytbkt.view.BaseDialog;
import com.calsatro.xxyytbkt.view.ListViewForScrollView;
import com.calsatro.xxyytbkt.view.ToastMaker;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.xutils.common.util.DensityUtil;
import org.xutils.image.ImageOptions;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * The annotated view fields are used in onCreate right after super.onCreate, so they must already
 * be filled from this layout by that point.
 */
@ContentView(R.layout.activity_user_center)
public class UserCenterActivity extends BaseActivity {
    @ViewInject(R.id.title_tv)
    TextView title_tv;
    @ViewInject(R.id.listview)
    ListViewForScrollView listview;
    @ViewInject(R.id.listview2)
    ListViewForScrollView listview2;
    @ViewInject(R.id.name_tv)
    private TextView name_tv;
    @ViewInject(R.id.logo_iv)
    private ImageView logo_iv;
    @ViewInject(R.id.logout_bt)
    private Button logout_bt;
    @ViewInject(R.id.useroff_bt)
    private Button useroff_bt;
    @ViewInject(R.id.version_tv)
    private TextView version_tv;
    @ViewInject(R.id.left_ll)
    LinearLayout left_ll;
    private ListViewAdapter listViewAdapter;
    /**
     * Rows of the main list, rebuilt on each initData call. The adapter holds this same list, so
     * changing an entry and notifying the adapter redraws it.
     */
    private ArrayList<UserCenterItem> UserCenterItems;
    /**
     * Parsed from the stored user string in initData. It also supplies the unionid for server-side
     * account deletion.
     */
    private UserInfo userInfo;
    private ImageOptions imageOptions;
    private ImageOptions imageOptions2;
    /**
     * The customer-service row is kept as a field so ServiceCodeHandler can rewrite its second
     * line after the code arrives.
     */
    UserCenterItem m_useritemservice;
    /**
     * Captured once when the activity is constructed. Writes through it, such as m_olduser or
     * m_WXstate, change the shared application-level object.
     */
    private final NewUserInfo myuser = MyApplication.m_User;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        title_tv.setText("个人中心");
        // Avatar options with rounded corners of 20 dp. If loading fails, the launcher icon is
        // shown.
        imageOptions = new ImageOptions.Builder().setRadius(DensityUtil.dip2px(20)).setImageScaleType(ImageView.ScaleType.FIT_XY)
                .setFailureDrawableId(R.mipmap.ic_launcher)
                .build();
        // Share-photo options with the same failure icon but no corner radius.
        imageOptions2 = new ImageOptions.Builder().setImageScaleType(ImageView.ScaleType.FIT_XY)
                .setFailureDrawableId(R.mipmap.ic_launcher)
                .build();
        // For package "a.b" and versionName "1.2" the label reads "版本：a.b  V1.2". If the lookup of
        // the app's own package fails, the error is only logged and the label keeps its layout
        // text.
        try {
            // 获取packagemanager的实例
            String packageName = getPackageName();
            PackageManager packageManager = getPackageManager();
            PackageInfo packInfo = packageManager.getPackageInfo(packageName, 0);
            String version = packInfo.versionName;
            version_tv.setText(String.format(Locale.getDefault(), "版本：%s  V%s", packageName, version));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void initData() {
        super.initData();
        // Every list is built only when a user string is stored. With an empty string neither list
        // gets an adapter, and only the deletion-button check at the end runs.
        String usString = SharedUtils.getUser(this);
        if (!usString.equals("")) {
            userInfo = JSON.parseObject(usString, UserInfo.class);
            // Old users get their remote head image through xUtils. Everyone else sees the
            // launcher icon.
            if (myuser.m_olduser) {
                x.image().bind(logo_iv, userInfo.getHeadimgurl(), imageOptions, null);
            } else {
                logo_iv.setImageResource(R.mipmap.ic_launcher);
            }
            // The header shows the user id and book id with fixed prefixes. For id 12 and book id
            // 5 it reads "A12-B5".
            name_tv.setText("A" + userInfo.getId() + "-B" + userInfo.getBook_id());

            UserCenterItems = new ArrayList<>();
            // Activation, order and re-login rows appear only when m_checkstatus is false. With it
            // false the list has 10 rows; with it true it has 6.
            if (!myuser.m_checkstatus) {
                UserCenterItem userItem = new UserCenterItem();
                userItem.setTitle("APP激活");
                userItem.setTitle2("");
                userItem.setClassname("com.calsatro.xxyytbkt.alipay.PayDemoActivity");
                UserCenterItems.add(userItem);

                UserCenterItem userItem2 = new UserCenterItem();
                userItem2.setTitle("我的订单");
                userItem2.setTitle2("");
                userItem2.setClassname("com.calsatro.xxyytbkt.user.UserOrderActivity");
                UserCenterItems.add(userItem2);

                {
                    UserCenterItem userItem3 = new UserCenterItem();
                    userItem3.setTitle("重新登录");
                    userItem3.setTitle2("");
                    userItem3.setClassname("com.calsatro.xxyytbkt.user.ReloginActivity");
                    UserCenterItems.add(userItem3);
                }
            }

            // Agreement and privacy rows are always added, and the click handler opens their
            // screens by class name.
            UserCenterItem userItem5 = new UserCenterItem();
            userItem5.setTitle("用户服务协议");
            userItem5.setTitle2("");
            userItem5.setClassname("com.calsatro.xxyytbkt.user.UserXieyiActivity");
            UserCenterItems.add(userItem5);

            UserCenterItem userItem6 = new UserCenterItem();
            userItem6.setTitle("用户隐私政策");
            userItem6.setTitle2("");
            userItem6.setClassname("com.calsatro.xxyytbkt.user.UserYinsiActivity");
            UserCenterItems.add(userItem6);

            // No class name or link is set on this row, so a tap falls through to the check on its
            // second-line text. Once a code has been shown, that text changes and later taps send
            // no further request.
            m_useritemservice = new UserCenterItem();
            m_useritemservice.setTitle("客服微信公众号：sample_service");
            m_useritemservice.setTitle2("点击获取客服码");
            UserCenterItems.add(m_useritemservice);

            UserCenterItem userItem7 = new UserCenterItem();
            userItem7.setTitle("关于我们");
            userItem7.setTitle2("");
            userItem7.setClassname("com.calsatro.xxyytbkt.user.AboutUsActivity");
            UserCenterItems.add(userItem7);

            UserCenterItem userItem8 = new UserCenterItem();
            userItem8.setTitle("清除缓存");
            userItem8.setTitle2("");
            userItem8.setClassname("com.calsatro.xxyytbkt.set.ClearActivity");
            UserCenterItems.add(userItem8);

            UserCenterItem userItem9 = new UserCenterItem();
            // The download row carries only a link, so a tap opens it with ACTION_VIEW.
            userItem9.setTitle("下载更新");
            userItem9.setTitle2("");
            // A 6-character nonce is signed together with the user id, app version code and fixed
            // function id 99. The signature is appended directly to the download URL.
            String nonce = Transformfunc.getNumSmallLetter(6);
            String strsign = "";
            Map<String, String> params = new HashMap<>();
            params.put("innerversion", "17100");
            params.put("appid", MyApplication.getInstance().getApplicationInfo().packageName);
            params.put("userid", String.valueOf(myuser.m_ID));
            params.put("appversion", String.valueOf(AppUtils.getVersionCode(MyApplication.getInstance())));
            params.put("funcid", String.valueOf(99));
            params.put("nonce", nonce);
            try {
                strsign = Transformfunc.sign(params,1);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // If signing throws, strsign stays empty and the link is the base URL with nothing
            // appended.
            String downUrl = "https://service.example/Ufiles/downloadmax" + strsign;
            userItem9.setLink(downUrl);
            UserCenterItems.add(userItem9);

            if (!myuser.m_checkstatus) {
                // The recommend row's link is empty, so a tap skips the link branch and reaches
                // the title check that starts the WeChat share.
                UserCenterItem userItem10 = new UserCenterItem();
                userItem10.setTitle("推荐给朋友");
                userItem10.setTitle2("");
                userItem10.setLink("");
                UserCenterItems.add(userItem10);
            }

            // The adapter keeps this list, so later edits to m_useritemservice show up after
            // notifyDataSetChanged.
            listViewAdapter = new ListViewAdapter(this, UserCenterItems);
            listview.setAdapter(listViewAdapter);

            // Old users fetch share entries from the server, and the result arrives in
            // appShareHandler. New users outside check status get one local entry whose image is
            // the generated QR file. New users in check status get no second list.
            if (myuser.m_olduser)
                AsyncHttpPost.getInstance(appShareHandler).app_share();
            else if (!myuser.m_checkstatus) {
                // The local entry's photo is empty because ListViewAdapter2 shows the local QR
                // file for users who are not old users.
                ArrayList<AppShare> appShares = new ArrayList<>();
                final AppShare appShare = new AppShare();
                appShare.setInfo(getString(R.string.app_name) + "App");
                appShare.setPhoto("");
                // Generate the app's QR code image once in the background
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        String filename = getApplicationContext().getFilesDir() + "/img_appqcode.jpg";
                        File file = new File(filename);
                        try {
                            // The QR image is written only when the file is absent, so an existing
                            // file is reused as is. The adapter below reads the same path,
                            // possibly before this thread has finished writing, so the row is
                            // drawn again once the image is written; a failed write leaves no file.
                            if (!file.exists()) {
                                if (file.createNewFile()) {
                                    String appLink = "https://service.example/Ufiles/wxlink?appid=" + MyApplication.applicationContext.getApplicationInfo().packageName;
                                    Bitmap bitmap = QRCodeEncoder.syncEncodeQRCode(appLink, 300, Color.BLACK, BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher));
                                    FileOutputStream out = new FileOutputStream(file);
                                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                                    out.flush();
                                    out.close();
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            listview2.invalidateViews();
                                        }
                                    });
                                }
                            }
                        } catch (IOException e) {
                            file.delete();
                        }
                    }
                }).start();
                // The adapter is set right away without waiting for the QR thread. Its rows read
                // the image file each time they are drawn.
                appShares.add(appShare);
                ListViewAdapter2 listViewAdapter2 = new ListViewAdapter2(this, appShares);
                listview2.setAdapter(listViewAdapter2);
            }
        }
        // Users in check status cannot delete their account, so the button is hidden even when no
        // user is stored.
        if (myuser.m_checkstatus) {
            useroff_bt.setVisibility(View.GONE);
        }
    }

    @Override
    protected void initView() {
        super.initView();
    }

    @Override
    protected void setListener() {
        super.setListener();
        // The back area only finishes this screen.
        left_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        useroff_bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shows a confirmation dialog. Old users ask the server to delete the account, and
                // the result goes to userOffHandler. Other users have all local preferences
                // cleared and the app exits after one second.
                BaseDialog.getDialog(UserCenterActivity.this, "注销账号", "将删除用户所有信息及学习激活记录等，确定要注销账号吗", null, "确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if (myuser.m_olduser)
                            AsyncHttpPost.getInstance(userOffHandler).user_off(userInfo.getUnionid());
                        else {
                            SharedUtils.clearAll(UserCenterActivity.this);
                            // The no-argument Handler binds to the looper of the calling thread.
                            // That is the main thread here, because the click callback runs there.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    MyApplication.getInstance().AppExit();
                                }
                            }, 1000);
                        }
                    }
                }, "取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).show();
            }
        });
        logout_bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Logout only exits the app after confirmation. It clears no stored data.
                BaseDialog.getDialog(UserCenterActivity.this, "退出App", "确定要退出吗", null, "确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        MyApplication.getInstance().AppExit();
                    }
                }, "取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).show();
            }
        });
    }

    /**
     * Receives the server's answer to account deletion. 39 means success, -39 means failure, and
     * other codes are ignored.
     */
    Handler userOffHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(final Message msg) {
            super.handleMessage(msg);
            if (msg != null) {
                if (msg.what == 39) {
                    // Clears the stored user, book and ad values and resets m_olduser. It then
                    // starts the login screen and finishes all activities, so the user must sign
                    // in again from scratch.
                    SharedUtils.putUserId(getBaseContext(), "");
                    SharedUtils.putBookStatus(getBaseContext(), "");
                    SharedUtils.putBook(getBaseContext(), "");
                    SharedUtils.putUser(getBaseContext(), "");
                    myuser.m_olduser = false;
                    SharedUtils.putBookId(getBaseContext(), "");
                    SharedUtils.putDataBookId(getBaseContext(), "");
                    SharedUtils.putAppAds(getBaseContext(), "");
                    startActivity(new Intent(UserCenterActivity.this, LoginActivity.class));
                    MyApplication.getInstance().finishAllActivity();
                    ToastMaker.showShortToast("已注销账户，需重新授权登录，创建新用户！");
                } else if (msg.what == -39)
                    ToastMaker.showShortToast("注销账户失败！");
            }
        }
    };

    /**
     * Receives share entries from the server under code 38. A null or empty list changes nothing.
     */
    Handler appShareHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(final Message msg) {
            super.handleMessage(msg);
            if (msg != null) {
                if (msg.what == 38) {
                    // The sender is expected to put an ArrayList of AppShare in obj for code 38.
                    // The cast is unchecked.
                    ArrayList<AppShare> shares = (ArrayList<AppShare>) msg.obj;
                    if (shares != null && shares.size() > 0) {
                        // Caches the entries as JSON in preferences before replacing the second
                        // list's adapter.
                        SharedUtils.putAppShares(UserCenterActivity.this, JSON.toJSONString(shares));
                        ListViewAdapter2 listViewAdapter2 = new ListViewAdapter2(UserCenterActivity.this, shares);
                        listview2.setAdapter(listViewAdapter2);
                    }
                }
            }
        }
    };

    /**
     * Receives the customer-service code. Code 126 carries a JSONArray, and any other code shows
     * the fetch-failed toast.
     */
    Handler ServiceCodeHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(final Message msg) {
            super.handleMessage(msg);
            if (msg != null) {
                if (msg.what == 126) {
                    JSONArray codes = (JSONArray) msg.obj;
                    if (codes != null) {
                        // Only the first array element is shown. optString(0) gives an empty
                        // string when the array is empty, so the row would read just "服务码：".
                        m_useritemservice.setTitle2("服务码：" + codes.optString(0));
                        listViewAdapter.notifyDataSetChanged();
                    } else
                        ToastMaker.showShortToast("解析服务码失败。");
                } else
                    ToastMaker.showShortToast("获取服务码失败失败。");
            }
        }
    };

    /**
     * Sets up status-bar styling with the toolbar as the title bar and keyboard handling turned
     * on.
     */
    @Override
    protected void initImmersionBar() {
        ImmersionBar.with(this).titleBar(R.id.toolbar).keyboardEnable(true).init();
    }

    /**
     * Renders share entries in the second list: the info text plus either a remote photo or the
     * locally generated QR image.
     */
    private class ListViewAdapter2 extends SimpleBaseAdapter<AppShare> {
        public ListViewAdapter2(Context context, ArrayList<AppShare> UserItems) {
            super(context, UserItems);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Holder pattern: views are looked up once per inflated row and cached in its tag, so
            // recycled rows skip findViewById.
            final TextViewTag2 textViewTag2;
            if (convertView == null) {
                convertView = layoutInflater.inflate(R.layout.userceter_list_item2, parent, false);
                TextView settings_tv = convertView.findViewById(R.id.tv);
                TextView settings_tv2 = convertView.findViewById(R.id.tv2);
                TextView settings_tv3 = convertView.findViewById(R.id.tv3);
                ImageView settings_iv = convertView.findViewById(R.id.icon_iv);
                textViewTag2 = new TextViewTag2(settings_tv, settings_tv2, settings_tv3, settings_iv);
                convertView.setTag(textViewTag2);
            } else {
                textViewTag2 = (TextViewTag2) convertView.getTag();
            }
            AppShare appShare = datas.get(position);
            textViewTag2.textView.setText(appShare.getInfo());
            // Old users get the photo URL from the server entry. Others load the QR file from app
            // storage, and decodeFile returns null while the file is absent, which leaves the
            // image empty until the row is redrawn.
            if (myuser.m_olduser)
                x.image().bind(textViewTag2.imageView, appShare.getPhoto(), imageOptions2, null);
            else {
                String filename = getApplicationContext().getFilesDir() + "/img_appqcode.jpg";
                Bitmap bitmap = BitmapFactory.decodeFile(filename);
                textViewTag2.imageView.setImageBitmap(bitmap);
            }
            return convertView;
        }
    }

    /**
     * Cached views for a share row, stored in the row view's tag.
     */
    public static class TextViewTag2 {
        public TextView textView;
        public TextView textView2;
        public TextView textView3;
        public ImageView imageView;

        public TextViewTag2(TextView textView, TextView textView2, TextView textView3, ImageView imageView) {
            this.textView = textView;
            this.textView2 = textView2;
            this.textView3 = textView3;
            this.imageView = imageView;
        }
    }

    /**
     * Cached views for a menu row, stored in the row view's tag.
     */
    public static class TextViewTag {
        public TextView textView;
        public TextView textView2;
        public ImageView imageView;

        public TextViewTag(TextView textView, TextView textView2, ImageView imageView) {
            this.textView = textView;
            this.textView2 = textView2;
            this.imageView = imageView;
        }
    }

    /**
     * Renders the menu rows and decides the action for each tap.
     */
    private class ListViewAdapter extends SimpleBaseAdapter<UserCenterItem> {
        public ListViewAdapter(Context context, ArrayList<UserCenterItem> UserItems) {
            super(context, UserItems);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final TextViewTag textViewTag;
            if (convertView == null) {
                convertView = layoutInflater.inflate(R.layout.userceter_list_item, parent, false);
                TextView settings_tv = convertView.findViewById(R.id.tv);
                TextView settings_tv2 = convertView.findViewById(R.id.tv2);
                ImageView settings_iv = convertView.findViewById(R.id.icon_iv);
                textViewTag = new TextViewTag(settings_tv, settings_tv2, settings_iv);
                convertView.setTag(textViewTag);
            } else {
                textViewTag = (TextViewTag) convertView.getTag();
            }
            final UserCenterItem userCenterItem = datas.get(position);
            textViewTag.textView.setText(userCenterItem.getTitle());
            textViewTag.textView2.setText(userCenterItem.getTitle2());
            // Icons are chosen by exact title text, so renaming a row's title also changes its
            // icon. Unmatched titles fall back to user_app.
            if (userCenterItem.getTitle().equals("APP激活"))
                textViewTag.imageView.setImageResource(R.mipmap.user_active);
            else if (userCenterItem.getTitle().equals("免费在另一个手机上使用"))
                textViewTag.imageView.setImageResource(R.mipmap.user_code);
            else if (userCenterItem.getTitle().equals("我的订单"))
                textViewTag.imageView.setImageResource(R.mipmap.user_order);
            else if (userCenterItem.getTitle().equals("关于我们"))
                textViewTag.imageView.setImageResource(R.mipmap.user_us);
            else if (userCenterItem.getTitle().equals("重新登录"))
                textViewTag.imageView.setImageResource(R.mipmap.user_zh);
            else if (userCenterItem.getTitle().equals("用户隐私政策"))
                textViewTag.imageView.setImageResource(R.mipmap.user_yinsi);
            else if (userCenterItem.getTitle().equals("用户服务协议"))
                textViewTag.imageView.setImageResource(R.mipmap.user_xieyi);
            else if (userCenterItem.getTitle().equals("清除缓存"))
                textViewTag.imageView.setImageResource(R.mipmap.user_setting);
            else if (userCenterItem.getTitle().equals("客服微信公众号：sample_service"))
                textViewTag.imageView.setImageResource(R.mipmap.user_lianxi);
            else if (userCenterItem.getTitle().equals("推荐给朋友"))
                textViewTag.imageView.setImageResource(R.mipmap.user_tj);
            else if (userCenterItem.getTitle().equals("下载更新"))
                textViewTag.imageView.setImageResource(R.mipmap.user_app);
            else
                textViewTag.imageView.setImageResource(R.mipmap.user_app);


            // The listener is set on every bind because rows are recycled. It must capture the
            // item at the current position, not the one the view was first made for.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // Actions are tried in a fixed order: class name, then link, then the
                        // service-code marker in the second line, then the recommend title. A row
                        // matching none of them does nothing.
                        if (userCenterItem.getClassname() != null && !userCenterItem.getClassname().equals("")) {
                            Class<?> cls = Class.forName(userCenterItem.getClassname());
                            startActivity(new Intent(UserCenterActivity.this, cls));
                        } else if (userCenterItem.getLink() != null && !userCenterItem.getLink().equals("")) {
                            Uri uri = Uri.parse(userCenterItem.getLink());
                            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                            startActivity(intent);
                        } else if (userCenterItem.getTitle2().equals("点击获取客服码")) {
                            // The request result arrives in ServiceCodeHandler, which rewrites
                            // this row's second line.
                            AsyncHttpPost.getInstance(ServiceCodeHandler).servicecode();
                        } else if (userCenterItem.getTitle().equals("推荐给朋友")) {
                            // Registers the app with the WeChat SDK, then builds a webpage share
                            // with title, description and a thumbnail.
                            IWXAPI api = WXAPIFactory.createWXAPI(UserCenterActivity.this, "YOUR_WECHAT_APP_ID", true);
                            api.registerApp("YOUR_WECHAT_APP_ID");

                            WXWebpageObject webpage = new WXWebpageObject();
                            webpage.webpageUrl = "https://mp.weixin.qq.com/s/4zOW-15OPZSIUtE-THtizA";
                            WXMediaMessage msg = new WXMediaMessage(webpage);
                            msg.title = "推荐下载 ";
                            msg.description = "推荐下载" + getString(R.string.app_name) + "App";

                            Bitmap thumb = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);
                            // The launcher icon is scaled to 96 by 96 pixels before being turned
                            // into the thumbnail bytes.
                            Bitmap thumbBmp = Bitmap.createScaledBitmap(thumb, 96, 96, true);
                            msg.thumbData = Util.bmpToByteArray(thumbBmp, true);

                            // Stores a state tag on the shared user object, "Share" followed by 8
                            // random characters, before the request is sent.
                            myuser.m_WXstate = "Share" + Transformfunc.getNumSmallLetter(8);

                            SendMessageToWX.Req req = new SendMessageToWX.Req();
                            req.transaction = buildTransaction("webpage");
                            // WXSceneSession sends the share to a chat conversation rather than to
                            // the timeline.
                            req.scene = SendMessageToWX.Req.WXSceneSession;
                            req.message = msg;
                            api.sendReq(req);
                        }
                    } catch (ClassNotFoundException e) {
                        e.printStackTrace();
                    }
                }
            });

            return convertView;
        }

        /**
         * Makes a transaction id unique per call by appending the current time in milliseconds.
         * For type "webpage" at 123456 ms the result is "webpage123456", and a null type yields
         * just the digits.
         */
        private String buildTransaction(final String type) {
            return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
        }
    }
}
