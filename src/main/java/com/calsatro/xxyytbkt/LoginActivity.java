/*
 * Decides at launch which book the app opens with and where the user goes next. initData picks a
 * path from the shared user object. A returning user with a saved profile and book asks the server
 * for that classroom book. A new user with a current book id first fetches the app version and
 * then the book. A user without a book is sent to BookDetailActivity. Replies land in bookHandler
 * on the main thread, which stores the book, fills the book card and moves on to MainActivity
 * after a delay, with versionHandler and popUpdateDlg sharing an update flag kept on the user
 * object.
 */
package com.calsatro.xxyytbkt;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.gyf.barlibrary.ImmersionBar;
import com.calsatro.xxyytbkt.application.MyApplication;
import com.calsatro.xxyytbkt.application.NewUserInfo;
import com.calsatro.xxyytbkt.book.Book;
import com.calsatro.xxyytbkt.book.BookDetailActivity;
import com.calsatro.xxyytbkt.http.AsyncHttpPost;
import com.calsatro.xxyytbkt.user.AppVersion;
import com.calsatro.xxyytbkt.user.UserInfo;
import com.calsatro.xxyytbkt.util.AppUtils;
import com.calsatro.xxyytbkt.util.SharedUtils;
import com.calsatro.xxyytbkt.view.BaseDialog;
import com.calsatro.xxyytbkt.view.ToastMaker;

import java.util.List;

import org.json.JSONArray;
import org.xutils.image.ImageOptions;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_login)
public class LoginActivity extends BaseActivity {

    /**
     * Shared application user object, read once when the activity is constructed; the update flag
     * and detail text written to it by versionHandler are what popUpdateDlg later reads.
     */
    private final NewUserInfo myuser = MyApplication.m_User;

    /**
     * Book card container, set visible only after a book reply has been handled.
     */
    @ViewInject(R.id.book_ll)
    private LinearLayout book_ll;

    @ViewInject(R.id.book_img)
    private ImageView book_img;

    @ViewInject(R.id.book_tv)
    private TextView book_tv;

    @ViewInject(R.id.book_tv2)
    private TextView book_tv2;
    /**
     * Built in onCreate and used by both image binds in bookHandler: images are stretched to fill
     * the view, and the launcher icon shows if loading fails.
     */
    private ImageOptions imageOptions;

    /**
     * Current book, first parsed from saved JSON in initData, then replaced by the book that
     * bookHandler receives or builds.
     */
    private Book book;
    /**
     * Parsed from the saved profile only on the returning-user path; its id keys the
     * classroom_books request.
     */
    private UserInfo userInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        imageOptions = new ImageOptions.Builder()
                .setImageScaleType(ImageView.ScaleType.FIT_XY)
                .setFailureDrawableId(R.mipmap.ic_launcher)
                .build();
    }

    @Override
    public void onButtonClicked(Dialog dialog, int what, Object object) {
        super.onButtonClicked(dialog,what,object);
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
        // Returning users resume from the profile and book kept in shared storage, while other
        // users depend on m_CurBookid.
        if (myuser.m_olduser){
            String pre_user = SharedUtils.getUser(this);
            // An empty string or an empty JSON object means no saved profile; in that case nothing
            // is requested and no screen is opened from here.
            if(!(pre_user.equals("")||pre_user.equals("{}"))){
                userInfo = JSON.parseObject(pre_user, UserInfo.class);
                // The id is stored as a string, so an id of 42 is saved as "42".
                SharedUtils.putUserId(this,""+userInfo.getId());

                String pre_book = SharedUtils.getBook(this);
                // Without a saved book the user must choose one, so BookDetailActivity opens and
                // this screen finishes.
                if(!pre_book.equals("")){
                    book = JSON.parseObject(pre_book,Book.class);
                    // Empty strings fill the two middle arguments, and the reply is delivered to
                    // bookHandler.
                    AsyncHttpPost.getInstance(bookHandler).classroom_books(""+userInfo.getId(),"","",book.getId());
                }else{
                    Intent intent = new Intent(getApplicationContext(), BookDetailActivity.class);
                    startActivity(intent);
                    finish();
                }
            }
        }else{
            // A positive current book id means a book was already chosen; zero or a negative id
            // sends the user to pick one.
            if(myuser.m_CurBookid>0){
                // The version reply comes first, so that popUpdateDlg knows of a newer version.
                AsyncHttpPost.getInstance(versionHandler).version();
            }else{
                Intent intent = new Intent(getApplicationContext(), BookDetailActivity.class);
                startActivity(intent);
                finish();
            }
        }
    }

    @Override
    protected void initView() {
        super.initView();
    }

    @Override
    protected void setListener() {
        super.setListener();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Closes the dialog field inherited from the base activity before this screen leaves the
        // foreground.
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The isShowing check skips a second dismissal when onPause already closed the dialog.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * A newer version than the installed one (Home's rule) sets m_apkType and m_apkDetail for
     * popUpdateDlg; the book is asked for after the reply either way.
     */
    Handler versionHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // Any reply code other than 16 is treated as no version info, so a failed version
            // request still goes on to the book request.
            AppVersion appVersion = msg.what == 16 ? (AppVersion) msg.obj : null;
            // A null version code counts as not newer; a server code of 12 against an installed 11
            // sets the flag, while 11 against 11 does not.
            if (appVersion != null && appVersion.getVersion_code() != null
                    && appVersion.getVersion_code() > AppUtils.getVersionCode(getBaseContext())) {
                myuser.m_apkType = 1;
                myuser.m_apkDetail = appVersion.getInfo();
            }
            AsyncHttpPost.getInstance(bookHandler).new_books(myuser.m_CurBookid);
        }
    };

    /**
     * Handles both kinds of book reply on the main looper, so it can update views directly; every
     * branch leaves this screen or calls popUpdateDlg, except a null array under code 102.
     */
    Handler bookHandler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            if(msg!=null){
                // Code 1 carries a List<Book>; exactly one book is accepted, and an empty or
                // longer list goes to BookDetailActivity.
                if(msg.what == 1){
                    List<Book> bookList = (List<Book>) msg.obj;
                    if(bookList.size()==1) {
                        book = bookList.get(0);
                        book_ll.setVisibility(View.VISIBLE);
                        // The saved JSON is what initData parses on a later launch, alongside the
                        // book id and classroom book id.
                        SharedUtils.putBook(LoginActivity.this,JSON.toJSONString(book));
                        SharedUtils.putBookId(getBaseContext(),book.getId());
                        SharedUtils.putDataBookId(getBaseContext(),book.getClassroom_book_id());
                        // The photo name is appended to the server's upload/book/ URL.
                        x.image().bind(book_img,AsyncHttpPost.url("upload/book/")+book.getPhoto_(),imageOptions,null);
                        book_tv.setText(book.getGrade_()+" "+book.getSemester_());
                        book_tv2.setText(book.getPublisher_());

                        // The card stays on screen for 3000 ms before MainActivity opens; this
                        // path never calls popUpdateDlg.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                                startActivity(intent);
                                LoginActivity.this.finish();
                            }
                        }, 3000);
                    }else{
                        Intent intent = new Intent(getApplicationContext(), BookDetailActivity.class);
                        startActivity(intent);
                        LoginActivity.this.finish();
                    }
                }else if(msg.what == 102){
                    // book fields arrive as a positional array
                    JSONArray data = (JSONArray)msg.obj;
                    if(data !=null){

                        // Missing or non-numeric entries fall back to defaults: 0 for the id and
                        // flags, 9999 for both prices, and empty strings for text.
                        int id = data.optInt(0,0);
                        String grade = data.optString(1,"");
                        String semester = data.optString(2,"");
                        String name = data.optString(3,"");
                        String photo = data.optString(4,"");
                        int price = data.optInt(5,9999);
                        int sale_price = data.optInt(6,9999);
                        String ad_info = data.optString(7,"");
                        String detail = data.optString(8,"");
                        String contact = data.optString(9,"");
                        String wxappid = data.optString(10,"");
                        String wxappsecret = data.optString(11,"");
                        int status = data.optInt(12,0);
                        int sort_order = data.optInt(13,0);
                        int has_textbook = data.optInt(14,0);
                        int has_diandu = data.optInt(15,0);
                        int has_exer = data.optInt(16,0);
                        String photourl = data.optString(17,"");
                        int hasdata4 = data.optInt(18,0);
                        int has_spoken = data.optInt(19,0);
                        int has_notes = data.optInt(20,0);
                        int has_video = data.optInt(21,0);
                        int has_song = data.optInt(22,0);
                        int has_gh = data.optInt(23,0);
                        int has_kwjj = data.optInt(24,0);
                        int has_jx = data.optInt(25,0);
                        int has_word = data.optInt(26,0);

                        book = new Book();
                        book.setId(String.valueOf(id));
                        book.setGrade(grade);
                        book.setSemester(semester);
                        book.setName(name);
                        book.setPhoto(photo);
                        book.setPrice(String.valueOf(price));
                        book.setSale_price(String.valueOf(sale_price));
                        book.setAd_info(ad_info);
                        book.setDetail(detail);
                        book.contact = contact;
                        book.setWx_appid(wxappid);
                        book.setWx_appsecret(wxappsecret);
                        // Positive values collapse to 1 and others pass through unchanged, so 3
                        // becomes 1, 0 stays 0 and -1 stays -1; the same rule applies to every
                        // has_ flag below.
                        book.setStatus(String.valueOf(status>0?1:status));
                        book.setSort_order(String.valueOf(sort_order));
                        book.has_textbook = String.valueOf(has_textbook>0?1:has_textbook);
                        book.has_diandu = String.valueOf(has_diandu>0?1:has_diandu);
                        book.has_exer = String.valueOf(has_exer>0?1:has_exer);
                        book.photourl = photourl;
                        // Index 18 decides whether the book is active, and that also sets the
                        // stored status "1" or "0" below.
                        if (hasdata4>0){
                            book.setActive(true);
                        }else{
                            book.setActive(false);
                        }
                        book.has_spoken = String.valueOf(has_spoken>0?1:has_spoken);
                        book.has_notes = String.valueOf(has_notes>0?1:has_notes);
                        book.has_video = has_video>0?1:has_video;
                        book.has_song = has_song>0?1:has_song;
                        book.has_gh = has_gh>0?1:has_gh;
                        book.has_kwjj = has_kwjj>0?1:has_kwjj;
                        book.has_jx = has_jx>0?1:has_jx;
                        book.has_word = has_word>0?1:has_word;
                        // Unlike the code 1 branch, no classroom book id is saved here, but the
                        // active status is.
                        SharedUtils.putBookId(LoginActivity.this,book.getId());
                        SharedUtils.putBook(LoginActivity.this,JSON.toJSONString(book));
                        SharedUtils.putBookStatus(LoginActivity.this,book.isActive()?"1":"0");
                        book_ll.setVisibility(View.VISIBLE);
                        // The image URL joins photourl with the photo name as a filename parameter
                        // and is routed through the application proxy before binding.
                        String bookpath = MyApplication.getProxy().getProxyUrl(book.photourl+"&filename="+book.getPhoto());
                        x.image().bind(book_img,bookpath,imageOptions,null);
                        book_tv.setText(book.getName());
                        book_tv2.setText(book.getGrade()+" "+book.getSemester());

                        // popUpdateDlg either shows the update prompt or opens MainActivity after
                        // 2000 ms.
                        popUpdateDlg();
                    }else{
                        // A null array leaves the user on this screen with only a short toast.
                        ToastMaker.showShortToast("获取book信息失败！");
                    }
                }else{
                    // Any other reply code sends the user to choose a book.
                    Intent intent = new Intent(getApplicationContext(), BookDetailActivity.class);
                    startActivity(intent);
                    LoginActivity.this.finish();
                }


            }
        }
    };


    /**
     * Shows the update prompt when versionHandler flagged a newer version; otherwise it waits 2000
     * ms and opens MainActivity.
     */
    private void popUpdateDlg() {
        if(myuser.m_apkType>0){
            // The link carries this app's package name as its appid parameter.
            String apkurl = "https://app.example/Ufiles/wxlink?appid="+
                    MyApplication.applicationContext.getApplicationInfo().packageName;
            String title = "新版本更新内容";
            String msg = myuser.m_apkDetail;
            BaseDialog.getDialog(LoginActivity.this,
                    title,
                    msg,
                    null,
                    "马上更新",(DialogInterface dialog, int which)->{
                        // 跳转网页地址到浏览器
                        Uri uri = Uri.parse(apkurl);
                        // ACTION_VIEW hands the link to whichever app handles it; this button only
                        // dismisses the dialog and schedules no move to MainActivity.
                        Intent intent = new Intent(Intent.ACTION_VIEW,uri);
                        startActivity(intent);
                        dialog.dismiss();
                    },"取消",(DialogInterface dialog, int which)->{
                        dialog.dismiss();
                        // Cancel waits 2000 ms, the same delay as the no-update branch, before
                        // MainActivity replaces this screen.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                                startActivity(intent);
                                LoginActivity.this.finish();
                            }
                        }, 2000);
                    }).show();
        }else {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                    startActivity(intent);
                    LoginActivity.this.finish();
                }
            }, 2000);
        }
    }

}
