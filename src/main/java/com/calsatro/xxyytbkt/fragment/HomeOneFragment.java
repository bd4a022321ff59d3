/*
 * Shows the home screen for the stored textbook: its cover and title, an entry for each study
 * module the book offers, and an ad banner under a toolbar that turns opaque as the page scrolls.
 * initData fills the book views and starts a chain of requests: the book status reply goes to
 * bookStatus, which asks for the app version; versionHandler may show an update dialog and then
 * asks for ads; adsHandler builds the banner images and calls initHeaderView. Each handler ignores
 * replies once the fragment is no longer added. bannerHeight, set in initHeaderView, is read by
 * the scroll listener, and adss2 must stay index-aligned with mImages for banner clicks to work.
 */
package com.calsatro.xxyytbkt.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toolbar;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.ColorUtils;

import com.alibaba.fastjson.JSON;
import com.gyf.barlibrary.ImmersionBar;
import com.calsatro.xxyytbkt.R;
import com.calsatro.xxyytbkt.book.Book;
import com.calsatro.xxyytbkt.book.BookDetailActivity;
import com.calsatro.xxyytbkt.dialog.UnitDialogActivity;
import com.calsatro.xxyytbkt.http.AsyncHttpPost;
import com.calsatro.xxyytbkt.kewen.UnitKewen2Activity;
import com.calsatro.xxyytbkt.kewen.UnitKewenActivity;
import com.calsatro.xxyytbkt.lesson.UnitLessonActivity;
import com.calsatro.xxyytbkt.sentence.UnitSentenceActivity;
import com.calsatro.xxyytbkt.song.UnitSongActivity;
import com.calsatro.xxyytbkt.test.UnitTestActivity;
import com.calsatro.xxyytbkt.user.Ads;
import com.calsatro.xxyytbkt.user.AppVersion;
import com.calsatro.xxyytbkt.user.UserCenterActivity;
import com.calsatro.xxyytbkt.util.GlideImageLoader;
import com.calsatro.xxyytbkt.util.SharedUtils;
import com.calsatro.xxyytbkt.view.BaseDialog;
import com.calsatro.xxyytbkt.view.MyScrollView;
import com.calsatro.xxyytbkt.word.UnitActivity;
import com.youth.banner.Banner;
import com.youth.banner.listener.OnBannerListener;

import java.util.ArrayList;
import java.util.List;

import org.xutils.image.ImageOptions;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.fragment_one_home)
public class HomeOneFragment extends BaseFragment {

    /**
     * adss keeps the raw list from the last ad reply, and adss2 keeps only the ads that have a
     * non-empty info, in the same order as their URLs in mImages, so a banner position indexes
     * straight into adss2.
     */
    List<Ads> adss;
    List<Ads> adss2;
    @ViewInject(R.id.title_ll)
    private LinearLayout title_ll;
    @ViewInject(R.id.book_tv2)
    private TextView book_tv2;
    @ViewInject(R.id.book_tv)
    private TextView book_tv;
    @ViewInject(R.id.book_iv)
    private ImageView book_iv;
    @ViewInject(R.id.toolbar)
    Toolbar toolbar;
    @ViewInject(R.id.scrollView)
    MyScrollView scrollView;
    @ViewInject(R.id.book_ll)
    LinearLayout book_ll;
    @ViewInject(R.id.kewen_ll)
    LinearLayout kewen_ll;
    @ViewInject(R.id.langdu_ll)
    LinearLayout langdu_ll;
    @ViewInject(R.id.word_ll)
    LinearLayout word_ll;
    @ViewInject(R.id.lesson_ll)
    LinearLayout lesson_ll;
    @ViewInject(R.id.sentence_ll)
    LinearLayout sentence_ll;
    @ViewInject(R.id.song_ll)
    LinearLayout song_ll;
    @ViewInject(R.id.test_ll)
    LinearLayout test_ll;
    @ViewInject(R.id.dialog_ll)
    LinearLayout dialog_ll;
    // 轮播图插件属性与控件
    @ViewInject(R.id.banner)
    Banner banner;
    private ImageOptions imageOptions;
    private List<String> mImages = new ArrayList<>();
    /**
     * Distance in pixels over which the toolbar fades in; it stays 0 until an ads reply has run
     * initHeaderView.
     */
    private int bannerHeight;
    /**
     * Stays null when no book has been stored.
     */
    private Book book;
    private String versionName;

    @Override
    protected void initView() {
    }

    @Override
    protected void initData() {
        try {
            // getPackageInfo can throw NameNotFoundException, which is why the whole block sits in
            // the try; if it throws, the book views are not filled, but the status request after
            // the catch still runs.
            versionName = getActivity().getApplicationContext().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionName;
            String bookStr = SharedUtils.getBook(getActivity());
            // An empty stored string means no book has been chosen, and the book views keep their
            // layout defaults.
            if (!bookStr.equals("")) {
                book = JSON.parseObject(bookStr, Book.class);
                imageOptions = new ImageOptions.Builder()
                        .setImageScaleType(ImageView.ScaleType.FIT_XY)
                        .setFailureDrawableId(R.mipmap.ic_launcher)
                        .build();
                // The stored photo file name is appended to the upload base URL; the cover is
                // stretched with FIT_XY, and the launcher icon is shown if loading fails.
                x.image().bind(book_iv, "http://media.example/upload/book/" + book.getPhoto_(), imageOptions, null);

                book_tv.setText(book.getGrade_() + " " + book.getSemester_());
                book_tv2.setText(book.getPublisher_());

                // With no module list, every entry keeps its layout visibility; with one, all
                // seven module entries are hidden first, so only the listed ones come back.
                if(book.getTongbu_modules() != null && !book.getTongbu_modules().equals("")){
                    // The pipe is escaped because split takes a regex. For "word|quiz" only
                    // word_ll and test_ll end up visible; unknown tokens are ignored, and
                    // lesson_ll is never touched here.
                    String[] modules = book.getTongbu_modules().split("\\|");
                    kewen_ll.setVisibility(View.GONE);
                    sentence_ll.setVisibility(View.GONE);
                    word_ll.setVisibility(View.GONE);
                    song_ll.setVisibility(View.GONE);
                    dialog_ll.setVisibility(View.GONE);
                    langdu_ll.setVisibility(View.GONE);
                    test_ll.setVisibility(View.GONE);
                    for(int i = 0;i < modules.length; i++){
                        if(modules[i].equals("word")){
                            word_ll.setVisibility(View.VISIBLE);
                        }else if(modules[i].equals("kewen")){
                            kewen_ll.setVisibility(View.VISIBLE);
                        }else if(modules[i].equals("text")){
                            langdu_ll.setVisibility(View.VISIBLE);
                        }else if(modules[i].equals("sentence")){
                            sentence_ll.setVisibility(View.VISIBLE);
                        }else if(modules[i].equals("song")){
                            song_ll.setVisibility(View.VISIBLE);
                        }else if(modules[i].equals("dialog")){
                            dialog_ll.setVisibility(View.VISIBLE);
                        }else if(modules[i].equals("quiz")){
                            test_ll.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Starts the request chain whether or not a book was found; the reply lands in bookStatus.
        AsyncHttpPost.getInstance(bookStatus).book_status(SharedUtils.getUserId(getActivity()), SharedUtils.getBookId(getActivity()));
    }

    /**
     * 初始化轮播图
     */
    private void initHeaderView() {
        // Only computes bannerHeight and starts the banner when there are images; adsHandler adds
        // at least one URL before every call it makes.
        if (mImages != null && mImages.size() > 0) {
            banner.setImages(mImages).setImageLoader(new GlideImageLoader()).setDelayTime(5000).start();

            ViewGroup.LayoutParams bannerParams = banner.getLayoutParams();
            ViewGroup.LayoutParams toolbarParams = toolbar.getLayoutParams();
            int statusBarHeight = ImmersionBar.getStatusBarHeight(getActivity());
            // Worked example: a 600 px banner, a 168 px toolbar and a 72 px status bar give 360 px
            // of scrolling before the toolbar reaches full colour.
            bannerHeight = bannerParams.height - toolbarParams.height - statusBarHeight;

        }
        // Blending from colour 0 with fraction 0 yields fully transparent, so the toolbar starts
        // see-through over the banner.
        toolbar.setBackgroundColor(ColorUtils.blendARGB(0, ContextCompat.getColor(mActivity, R.color.colorPrimary), 0f));
    }

    @Override
    protected void setListener() {
        scrollView.setOnScrollListener(new MyScrollView.OnScrollListener() {
            @Override
            public void onScroll(int scrollY) {
                // Converts dp to px and back, which gives about scrollY again. At density 3,
                // scrollY 100 gives i = 300 and j = 100.
                int i = dip2px(getActivity(), scrollY);
                int j = px2dp(getActivity(), i);
                // Past the fade range, or on a negative value, the toolbar is set to the full
                // primary colour.
                if (j > bannerHeight || j < 0) {
                    toolbar.setBackgroundColor(ColorUtils.blendARGB(0, ContextCompat.getColor(mActivity, R.color.colorPrimary), 1f));
                } else {
                    // Opacity grows linearly with scroll, so j = 180 against bannerHeight 360
                    // gives 0.5, a half-tinted toolbar.
                    float fraction = (float) j / bannerHeight;
                    Log.i("bg", fraction + "---");
                    toolbar.setBackgroundColor(ColorUtils.blendARGB(0, ContextCompat.getColor(mActivity, R.color.colorPrimary), fraction));
                }

            }
        });
        book_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(mActivity,BookDetailActivity.class));

            }
        });
        langdu_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(mActivity,UnitKewen2Activity.class));

            }
        });
        kewen_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(mActivity,UnitKewenActivity.class));

            }
        });
        word_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(mActivity,UnitActivity.class));

            }
        });
        lesson_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(mActivity,UnitLessonActivity.class));

            }
        });
        sentence_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(mActivity,UnitSentenceActivity.class));

            }
        });
        song_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(mActivity,UnitSongActivity.class));

            }
        });
        dialog_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(mActivity,UnitDialogActivity.class));

            }
        });
        title_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(mActivity, UserCenterActivity.class));

            }
        });
        test_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(mActivity, UnitTestActivity.class));

            }
        });
        banner.setOnBannerListener(new OnBannerListener() {
            @Override
            public void OnBannerClick(int position) {
                // The size check stops a click on the fallback image from opening a stale ad.
                // After a reply with three ads, a -20 reply leaves mImages with one URL while
                // adss2 still holds three, so the click is ignored.
                if (adss2 != null && adss2.size() > (position)) {
                    if(adss2.size() == mImages.size()){
                        if (adss2.get(position).getInfo() != null && !adss2.get(position).getInfo().equals("")) {
                            // The ad's link is handed to whichever app handles ACTION_VIEW for
                            // that URI.
                            Uri uri = Uri.parse(adss2.get(position).getLink());
                            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                            startActivity(intent);
                        }
                    }
                }
            }
        });

    }


    /**
     * Multiplies by the screen density and adds 0.5, so truncating to int rounds to the nearest
     * pixel. For 10 dp at density 2.75: 27.5 + 0.5 gives 28.
     */
    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * The inverse of dip2px, rounded the same way. For 28 px at density 2.75: 10.18 + 0.5 gives
     * 10.
     */
    public static int px2dp(Context context, float pxValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (pxValue / scale + 0.5f);
    }


    /**
     * Message code 16 carries an AppVersion. The dialog is shown whenever the server's version
     * string differs from the installed one, by plain string inequality and not by order, so an
     * older server version also prompts.
     */
    Handler versionHandler = new Handler() {
        public void handleMessage(Message message) {
            super.handleMessage(message);
            if (message != null && isAdded()) {
                if (message.what == 16) {
                    final AppVersion appVersion = (AppVersion) message.obj;
                    if (appVersion != null && !appVersion.getVersion().equals(versionName)) {
                        BaseDialog.getDialog(getActivity(),
                                "新版本更新内容", appVersion.getInfo(),
                                "马上更新", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(
                                            DialogInterface dialog,
                                            int which) {
                                        // The update button opens the version's open_qq_url in an
                                        // outside viewer and then closes the dialog.
                                        Uri uri = Uri.parse(appVersion.getOpen_qq_url());
                                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                                        startActivity(intent);
                                        dialog.dismiss();
                                    }
                                }, null, false, false)
                                .show();
                    }
                }
                // The ads request runs for any non-null message while the fragment is attached, so
                // a failed version check still loads the banner.
                AsyncHttpPost.getInstance(adsHandler).ads2();
            }
        }
    };
    /**
     * Code 14 stores book status "1", and any other code clears it to an empty string. The version
     * request follows in both cases, so the chain goes on even when the status call fails.
     */
    Handler bookStatus = new Handler() {
        public void handleMessage(Message message) {
            super.handleMessage(message);
            if (message != null && isAdded()) {
                if(message.what == 14){
                    SharedUtils.putBookStatus(getActivity(),"1");
                }else{
                    SharedUtils.putBookStatus(getActivity(),"");
                }
                AsyncHttpPost.getInstance(versionHandler).version();
            }
        }
    };

    /**
     * Code 20 brings a list of Ads and -20 means the request failed. Any other code leaves the
     * banner and both lists unchanged.
     */
    Handler adsHandler = new Handler() {
        public void handleMessage(Message message) {
            super.handleMessage(message);
            if (message != null && isAdded()) {
                if (message.what == 20) {
                    adss = (List<Ads>) message.obj;
                    // Both lists are rebuilt together, so each ad with a non-empty info adds its
                    // URL and itself at the same index. Worked example: for three ads where the
                    // middle one has an empty info, mImages gets two URLs and banner positions 0
                    // and 1 map to ads 0 and 2.
                    adss2 = new ArrayList<>();
                    mImages.clear();
                    if (adss != null && adss.size() > 0) {
                        for (int i = 0; i < adss.size(); i++) {
                            if (adss.get(i).getInfo() != null && !adss.get(i).getInfo().equals("")) {
                                mImages.add("http://media.example/upload/ad/" + adss.get(i).getPhoto());
                                adss2.add(adss.get(i));
                            }
                        }
                        // If every ad was filtered out, the default image is shown, with adss2
                        // left empty so clicks on it do nothing.
                        if (mImages.size() == 0) {
                            mImages.add("http://media.example/upload/ad/ktt.png");
                        }
                        initHeaderView();
                    } else {
                        mImages.add("http://media.example/upload/ad/ktt.png");
                        initHeaderView();
                    }

                } else if (message.what == -20) {
                    // On failure only mImages is replaced; adss2 keeps any earlier ads, which is
                    // what the size check in the banner listener guards against.
                    mImages.clear();
                    mImages.add("http://media.example/upload/ad/ktt.png");
                    initHeaderView();
                }
            }

        }
    };
    @Override
    public void initImmersionBar() {
        // Sets up the status bar through ImmersionBar, with colour transform and keyboard
        // adjustment turned off.
        ImmersionBar.with(this)
                .statusBarColorTransformEnable(false)
                .keyboardEnable(false)
                .init();
    }
}
