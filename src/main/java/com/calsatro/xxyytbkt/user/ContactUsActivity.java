/*
 * Builds a contact screen from a list of entries (about us, a WeChat account, a service code), a
 * WeChat QR panel and a collapsible service code panel. onCreate fills the list and, unless
 * appConfig.hideWechat is set, asks AsyncHttpPost for the account's QR data. Clicks on the list
 * and on the service code panel send more requests that are given handler. handleMessage branches
 * on msg.what: 126 copies a service code to the clipboard, 96 fills and expands the service code
 * panel, and 165 names the account and shows a QR image cached as a file under the app's files
 * folder. The adapter picks the icon and styling from each item's name text, so names set in
 * onCreate and in case 165 must keep those words.
 */
package com.calsatro.xxyytbkt.user;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.bingoogolapple.qrcode.zxing.QRCodeEncoder;
import com.calsatro.xxyytbkt.BaseActivity;
import com.calsatro.xxyytbkt.R;
import com.calsatro.xxyytbkt.application.MyApplication;
import com.calsatro.xxyytbkt.http.AsyncHttpPost;
import com.calsatro.xxyytbkt.view.ListViewForScrollView;
import com.calsatro.xxyytbkt.view.ToastMaker;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

import ad.AdLoader;
import adapter.BaseListAdapter;
import databinding.ActivityContactUsBinding;

public class ContactUsActivity extends BaseActivity {

    public ActivityContactUsBinding binding;
    public ListViewForScrollView listView;
    public ContactItem wechatItem;
    public ContactItem serviceCodeItem;
    public LinearLayout backLayout;
    public ImageView qrCodeImage;
    public TextView wechatNameText;
    public LinearLayout serviceCodeLayout;
    public TextView serviceCode;
    public ImageView arrow;
    public LinearLayout wechatLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the activity is finishing, onCreate stops before the list is built and the adapter
        // stays unset.
        if (isFinishing()) {
            return;
        }

        // The list is typed Object because BaseListAdapter takes ArrayList<Object>; getView casts
        // each entry back to ContactItem.
        ArrayList<Object> objectList = new ArrayList<>();
        ContactItem listItem = new ContactItem();
        listItem.setName("关于我们");
        listItem.setValue("");
        // The row's click listener passes this string to Class.forName, so it must name an
        // existing activity class. Otherwise ClassNotFoundException is caught and printed, and
        // nothing opens.
        listItem.setTargetClass("com.calsatro.xxyytbkt.user.AboutUsActivity");
        objectList.add(listItem);

        // 按配置隐藏或显示客服微信公众号。
        if (MyApplication.appConfig.hideWechat) {
            // 隐藏显示客服微信公众号。
            wechatLayout.setVisibility(View.GONE);

            // wechatItem is kept as a field so case 165 can rename it. In this branch no QR
            // request is sent, so it keeps the contact_title text.
            wechatItem = new ContactItem();
            wechatItem.setName(getString(R.string.contact_title));
            wechatItem.setValue("");
            objectList.add(wechatItem);
        } else {
            wechatLayout.setVisibility(View.VISIBLE);

            wechatItem = new ContactItem();
            // "客服微信公众号：" is 8 characters, and the adapter starts its highlight spans at index 8.
            // With no account name yet, the spans cover nothing, and case 165 later appends the
            // name after this prefix.
            wechatItem.setName("客服微信公众号：");
            wechatItem.setValue("");
            objectList.add(wechatItem);

            // 获取微信公众号二维码 and 绘制二维码。
            AsyncHttpPost.getInstance(handler).service_qcode();
        }

        listItem = new ContactItem();
        listItem.setName("点击并复制服务码");
        listItem.setValue("");
        // Kept as a field so case 126 can store the fetched code as this item's value.
        serviceCodeItem = listItem;
        objectList.add(serviceCodeItem);
        // The adapter is assigned only here, after the finishing check; cases 126 and 165 redraw
        // the list through it.
        adapter = new ContactItemAdapter(ContactUsActivity.this, objectList);
        listView.setAdapter(adapter);
    }

    @Override
    public void setListener() {
        super.setListener();
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // 初始化为隐藏控件。
        serviceCode.setVisibility(View.GONE);
        serviceCodeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An expanded panel collapses at once with no request. A collapsed panel only
                // sends a request, and it expands when case 96 delivers content, so a failed fetch
                // leaves it collapsed.
                if (serviceCode.getVisibility() == View.VISIBLE) {
                    serviceCode.setVisibility(View.GONE);
                    arrow.setImageResource(R.mipmap.arrow_collapsed);
                    return;
                }

                AsyncHttpPost.getInstance(handler).gethtml(getString(R.string.service_code_page));
            }
        });
        loadAd();
    }

    @Override
    public void initView() {
        super.initView();

        binding = ActivityContactUsBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        listView = binding.listView;
        backLayout = binding.titleBar.backLayout;
        qrCodeImage = binding.qrCodeImage;
        wechatNameText = binding.wechatNameText;
        serviceCodeLayout = binding.serviceCodeLayout;
        serviceCode = binding.serviceCodeText;
        arrow = binding.arrowImage;
        wechatLayout = binding.wechatLayout;
    }

    public void loadAd() {

        // 加载广告
        AdLoader.load(this, binding.titleBar.adContainer);
    }

    /**
     * The handler is built on the main looper, so handleMessage runs on the UI thread and can
     * change views directly.
     */
    public Handler handler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(final Message msg) {
            super.handleMessage(msg);
            if (msg == null)
                return;

            switch (msg.what) {
                case 126: // 服务码
                    JSONArray reply = (JSONArray) msg.obj;
                    // A null reply shows a toast and stops, leaving the item, the clipboard and
                    // the list unchanged.
                    if (reply == null) {
                        // 获取服务码失败。
                        ToastMaker.showShortToast("解析服务码失败。");
                        return;
                    }

                    // optString(0) returns an empty string when index 0 is missing, so an empty
                    // array copies an empty code.
                    String servicecode = reply.optString(0);
                    serviceCodeItem.setValue(servicecode);

                    // 获取剪贴板管理器。
                    ClipboardManager clipboardManager = (ClipboardManager)
                            getSystemService(CLIPBOARD_SERVICE);

                    // 创建一个ClipData对象，其中包含服务码。
                    ClipData clipData = ClipData.newPlainText("ServiceCode", servicecode);

                    // 将ClipData对象放置到剪贴板上。
                    clipboardManager.setPrimaryClip(clipData);

                    // 提示用户服务码已复制成功。
                    ToastMaker.showShortToast("客服码已复制到剪贴板。");
                    adapter.notifyDataSetChanged();
                    break;
                case 96: // gethtml 返回的内容
                    reply = (JSONArray) msg.obj;
                    // A null reply returns silently, with the panel and arrow left as they were.
                    if (reply == null) {
                        return;
                    }

                    String servicecodehtml = reply.optString(0, "");
                    // The reply is parsed as HTML into styled text; a missing entry defaults to ""
                    // and the panel still expands, empty.
                    serviceCode.setText(Html.fromHtml(servicecodehtml));
                    serviceCode.setVisibility(View.VISIBLE);
                    arrow.setImageResource(R.mipmap.arrow_expanded);
                    break;
                case 165: // 获取微信公众号二维码
                    reply = (JSONArray) msg.obj;
                    if (reply == null)
                        return;

                    // Reply positions: 0 is the account name, 1 the cache file name, 2 the text
                    // encoded into the QR code. An empty name still goes ahead, but an empty file
                    // name or code text stops before any view changes.
                    String weChatName = reply.optString(0, "");
                    String qrFileName = reply.optString(1, "");
                    String qrMD5 = reply.optString(2, "");
                    if (TextUtils.isEmpty(qrFileName) || TextUtils.isEmpty(qrMD5))
                        return;

                    wechatNameText.setText(weChatName);
                    // For example, the name "ABC" becomes "客服微信公众号：ABC", and the adapter
                    // highlights from index 8, which is exactly "ABC".
                    weChatName = "客服微信公众号：" + weChatName;
                    wechatItem.setName(weChatName);
                    adapter.notifyDataSetChanged();

                    // 设置二维码图片
                    File filesDir = MyApplication.getInstance().getFilesDir();
                    // qrFileName from the reply names a file under filesDir. The check below
                    // returns before any file is created or read if the path would land outside
                    // that folder.
                    String filePath = filesDir + "/" + qrFileName;
                    File mFile = new File(filePath);
                    // A path outside filesDir returns after the name and list are updated but
                    // before any image is set.
                    if (!isInsideFolder(filesDir, mFile))
                        return;
                    // The file works as a cache keyed only by qrFileName. If it exists it is decoded
                    // as is; otherwise a 240 px code with the logo is drawn from qrMD5 and saved as
                    // JPEG at quality 100.
                    if (!mFile.exists()) {
                        // 如果不存在生成二维码。
                        try {
                            // If createNewFile returns false, no bitmap is drawn and qrCodeImage
                            // keeps its current image.
                            if (mFile.createNewFile()) {
                                Bitmap bitmap = QRCodeEncoder.syncEncodeQRCode(qrMD5, 240, Color.BLACK,
                                        BitmapFactory.decodeResource(getResources(), R.drawable.qr_logo));
                                FileOutputStream out= new FileOutputStream(mFile);
                                bitmap.compress(Bitmap.CompressFormat.JPEG,100,out);
                                out.flush();
                                out.close();

                                // The freshly drawn bitmap is shown directly instead of being
                                // decoded again from the saved JPEG.
                                qrCodeImage.setImageBitmap(bitmap);
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                            // The file is deleted on IOException so a later reply with the same
                            // name does not decode a broken cached image.
                            mFile.delete();
                        }
                    } else {
                        // An existing file is used whatever qrMD5 holds now; only a new file name
                        // leads to a newly drawn code.
                        qrCodeImage.setImageBitmap(BitmapFactory.decodeFile(filePath));
                    }
                    break;
                // Any other message code shows the failure toast.
                default:
                    // 获取服务码失败失败。
                    ToastMaker.showShortToast("获取服务码失败失败。");
                    break;
            }
        }
    };

    /**
     * Canonical paths resolve ".." segments and links before the prefix test. Adding the separator
     * stops a sibling from matching: base "/d/files" gives prefix "/d/files/", so "/d/files2/a"
     * fails. The folder itself and any I/O error also return false.
     */
    private static boolean isInsideFolder(File folder, File file) {
        try {
            String base = folder.getCanonicalPath();
            String target = file.getCanonicalPath();
            return target.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    public ContactItemAdapter adapter;
    /**
     * Binds ContactItem rows; the activity's click handling and handler callbacks reach it through
     * the adapter field.
     */
    public class ContactItemAdapter extends BaseListAdapter {

        public ContactItemAdapter(Context context, ArrayList<Object> items) {
            super(context, items);
        }

        @Override
        public long getItemId(int position) {
            // Positions serve as ids, because items are only appended in onCreate and never
            // reordered.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder viewHolder = null;
            // New row views are inflated once, and their child views are cached in a ViewHolder
            // tag that recycled views reuse.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.contact_item, parent, false);
                TextView contentTextView = convertView.findViewById(R.id.content_text);
                TextView titleTextView = convertView.findViewById(R.id.title_text);
                TextView subTextView = convertView.findViewById(R.id.subtitle_text);
                ImageView iconView = convertView.findViewById(R.id.icon_image);
                viewHolder = new ViewHolder(contentTextView, titleTextView, subTextView, iconView);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            final ContactItem item = (ContactItem) items.get(position);

            viewHolder.titleText.setText(item.getTitle());
            // A null subtitle hides the subtitle view, so a recycled row does not show the
            // previous item's text.
            if (item.getSubtitle() != null) {
                viewHolder.subtitleText.setText(item.getSubtitle());
                viewHolder.subtitleText.setVisibility(View.VISIBLE);
            } else {
                viewHolder.subtitleText.setVisibility(View.GONE);
            }

            String contentStr = item.getName();
            // Names are tested in this order. The hideWechat item, named from contact_title, gets
            // the WeChat styling only if that text contains the account phrase, and otherwise
            // falls to one of the later branches.
            if (item.getName().equals("关于我们")) {
                viewHolder.contentText.setText(contentStr);
                viewHolder.iconView.setImageResource(R.drawable.about_icon);
            } else if (item.getName().contains("客服微信公众号")) {
                Spannable spannableText = new SpannableString(contentStr);
                // Spans start at index 8, so this branch needs a name of at least 8 characters.
                // Rows built with the prefix in onCreate and case 165 meet this.
                spannableText.setSpan(new RelativeSizeSpan(1.1f), 8,
                        contentStr.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                spannableText.setSpan(new StyleSpan(Typeface.BOLD), 8,
                        contentStr.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);

                spannableText.setSpan(new ForegroundColorSpan(getResources()
                                .getColor(R.color.highlight)),
                        8, contentStr.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);

                viewHolder.contentText.setText(spannableText);
                viewHolder.iconView.setImageResource(R.drawable.wechat_icon);
            } else if (item.getName().equals("点击并复制服务码")) {
                viewHolder.contentText.setText(contentStr);
                viewHolder.iconView.setImageResource(R.drawable.service_code_icon);
            } else if (item.getName().contains("客服邮箱")) {
                viewHolder.contentText.setText(contentStr);
                viewHolder.iconView.setImageResource(R.drawable.wechat_icon);
            } else {
                viewHolder.contentText.setText(contentStr);
                viewHolder.iconView.setImageResource(R.drawable.default_item_icon);
            }

            // The listener is set on every bind, so a recycled view always acts for its current
            // item.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // A target class takes precedence, then a URL, then the service code
                        // entry; an item with none of these does nothing on click.
                        if (item.getTargetClass() != null && !item.getTargetClass().equals("")) {
                            startActivity(new Intent(ContactUsActivity.this, Class.forName(item.getTargetClass())));
                        } else if (item.getUrl() != null && !item.getUrl().equals("")) {
                            Uri uri = Uri.parse(item.getUrl());//指定网址
                            Intent intent = new Intent(Intent.ACTION_VIEW, uri);//定义Intent为ACTION_VIEW动作
                            // The activity query checks that some app can open the URL before
                            // startActivity; if none can, a toast is shown instead.
                            List<ResolveInfo> resolveInfoList = MyApplication.getInstance().getPackageManager().
                                    queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
                            if (!resolveInfoList.isEmpty())
                                startActivity(intent);//启动Intent,打开指定网址
                            else {
                                ToastMaker.showShortToast("您的系统没有可用浏览器。");
                            }

                        } else if (item.getName().equals("点击并复制服务码")) {
                            // 获取服务码
                            AsyncHttpPost.getInstance(handler).servicecode();
                        }
                    } catch (ClassNotFoundException e) {
                        e.printStackTrace();
                    }
                }
            });
            return convertView;
        }
    }

    /**
     * Caches a row's four child views so getView does not look them up again on each bind.
     */
    public static class ViewHolder {
        public TextView contentText;
        public TextView titleText;
        public TextView subtitleText;
        public ImageView iconView;

        public ViewHolder(TextView contentText, TextView titleText,
                          TextView subtitleText, ImageView iconView) {
            this.contentText = contentText;
            this.titleText = titleText;
            this.subtitleText = subtitleText;
            this.iconView = iconView;
        }
    }
}
