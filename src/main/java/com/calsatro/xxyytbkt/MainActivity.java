/*
 * Drives the home screen for the saved textbook. initData reads the book from SharedUtils, fills
 * the cover and titles, shows only the study tiles the book supports, and builds a rotating ad
 * pager. MyApplication.m_User.m_olduser chooses which of two data layouts is read. For old users
 * it then asks the server for the book status through the bookStatus handler, whose reply in turn
 * starts a version check handled by versionHandler. If no book is saved, the screen opens
 * BookDetailActivity instead.
 */
package com.calsatro.xxyytbkt;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.alibaba.fastjson.JSON;
import com.gyf.barlibrary.ImmersionBar;
import com.calsatro.xxyytbkt.alipay.PayDemoActivity;
import com.calsatro.xxyytbkt.application.MyApplication;
import com.calsatro.xxyytbkt.application.NewUserInfo;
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
import com.calsatro.xxyytbkt.util.AppUtils;
import com.calsatro.xxyytbkt.util.SharedUtils;
import com.calsatro.xxyytbkt.view.BaseDialog;
import com.calsatro.xxyytbkt.view.ToastMaker;
import com.calsatro.xxyytbkt.view.ZoomOutPageTransformer;
import com.calsatro.xxyytbkt.word.UnitActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.xutils.common.util.DensityUtil;
import org.xutils.image.ImageOptions;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_main)
public class MainActivity extends BaseActivity implements ActivityCompat.OnRequestPermissionsResultCallback {
    @ViewInject(R.id.title_ll)
    private LinearLayout title_ll;
    @ViewInject(R.id.change_ll)
    private LinearLayout change_ll;
    @ViewInject(R.id.change_ll2)
    private LinearLayout change_ll2;
    @ViewInject(R.id.buy_ll)
    private LinearLayout buy_ll;

    @ViewInject(R.id.viewPager)
    private ViewPager viewPager;
    private List<Ads> adsList;

    @ViewInject(R.id.book_iv)
    private ImageView book_iv;
    @ViewInject(R.id.book_tv)
    private TextView book_tv;
    @ViewInject(R.id.book_tv2)
    private TextView book_tv2;

    @ViewInject(R.id.book_ll)
    LinearLayout book_ll;

    @ViewInject(R.id.sentence_ll)
    LinearLayout sentence_ll;
    @ViewInject(R.id.word_ll)
    LinearLayout word_ll;
    @ViewInject(R.id.song_ll)
    LinearLayout song_ll;
    @ViewInject(R.id.lesson_ll)
    LinearLayout lesson_ll;
    @ViewInject(R.id.dialog_ll)
    LinearLayout dialog_ll;
    @ViewInject(R.id.kewen_ll)
    LinearLayout kewen_ll;
    @ViewInject(R.id.langdu_ll)
    LinearLayout langdu_ll;

    @ViewInject(R.id.test_ll)
    LinearLayout test_ll;

    /**
     * Shared user object, read once when the activity is built. m_olduser picks which Book and Ads
     * fields and image URLs are used. m_checkstatus hides the ads and, in the new-user path, the
     * lesson and kewen tiles.
     */
    private final NewUserInfo myuser = MyApplication.m_User;
    private Book book;

    /**
     * Time of the last back press that showed the exit toast. Starting at 0 makes the first press
     * always show the toast.
     */
    private long firstTime = 0;
    /**
     * The task steps this index forward, and the delayed start step resets it to the page chosen
     * at launch.
     */
    private int now_ad_num = 0; //当前广告
    /**
     * One inflated page per ad, filled by createPageItems and shared with MyPagerAdapter, so its
     * size must match adsList.
     */
    private List<View> viewList = new ArrayList<>();

    /**
     * Cover options are built only when a book is saved, while adImageOptions below is built on
     * every call of initData.
     */
    private ImageOptions imageOptions;
    private ImageOptions adImageOptions;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The ad rotation reschedules itself; it ends with the screen.
        handler.removeCallbacks(task);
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
        adImageOptions = new ImageOptions.Builder()
                .setSize(DensityUtil.dip2px(120), DensityUtil.dip2px(120))
                .setRadius(DensityUtil.dip2px(5))
                .setImageScaleType(ImageView.ScaleType.FIT_XY)
                .setLoadingDrawableId(R.mipmap.ic_launcher)
                .setFailureDrawableId(R.mipmap.ic_launcher).build();

        // The saved book is a JSON string. An empty string means none is chosen, and the outer
        // else then opens the book picker.
        String book_content = SharedUtils.getBook(this);
        if (!book_content.equals("")) {
            book = JSON.parseObject(book_content, Book.class);

            imageOptions = new ImageOptions.Builder()
                    .setSize(DensityUtil.dip2px(40), DensityUtil.dip2px(60))
                    .setImageScaleType(ImageView.ScaleType.FIT_XY)
                    .setFailureDrawableId(R.mipmap.ic_launcher).build();
            // Old-user books load the cover from the server upload path plus getPhoto_ and show
            // grade, semester and publisher. Other books load through the proxy, with photourl and
            // the filename appended, and show the name, then grade and semester.
            if (myuser.m_olduser) {
                x.image().bind(book_iv, AsyncHttpPost.url("upload/book/")+book.getPhoto_(), imageOptions, null);
                book_tv.setText(book.getGrade_() + " " + book.getSemester_());
                book_tv2.setText(book.getPublisher_());
            } else {
                String proxyUrl = MyApplication.getProxy().getProxyUrl(book.photourl + "&filename=" + book.getPhoto());
                x.image().bind(book_iv, proxyUrl, imageOptions, null);
                book_tv.setText(book.getName());
                book_tv2.setText(book.getGrade() + " " + book.getSemester());
            }

            // 显示模块
            if (myuser.m_olduser) {
                // 显示模块
                if (book.getTongbu_modules()!=null && !book.getTongbu_modules().equals("")) {
                    // The module list is split on the bar, which is escaped because split takes a
                    // regular expression. For example "word|quiz" shows only word_ll and test_ll.
                    // Every tile except lesson_ll is hidden first, and unknown tokens are skipped.
                    // A null or empty list leaves the layout's own visibility untouched.
                    String [] modules = book.getTongbu_modules().split("\\|");
                    kewen_ll.setVisibility(View.GONE);
                    sentence_ll.setVisibility(View.GONE);
                    word_ll.setVisibility(View.GONE);
                    song_ll.setVisibility(View.GONE);
                    dialog_ll.setVisibility(View.GONE);
                    langdu_ll.setVisibility(View.GONE);
                    test_ll.setVisibility(View.GONE);

                    for (int i = 0; i < modules.length; i++) {
                        if (modules[i].equals("word")) {
                            word_ll.setVisibility(View.VISIBLE);
                        } else if (modules[i].equals("kewen")) {
                            kewen_ll.setVisibility(View.VISIBLE);
                        } else if (modules[i].equals("text")) {
                            langdu_ll.setVisibility(View.VISIBLE);
                        } else if (modules[i].equals("sentence")) {
                            sentence_ll.setVisibility(View.VISIBLE);
                        } else if (modules[i].equals("song")) {
                            song_ll.setVisibility(View.VISIBLE);
                        } else if (modules[i].equals("dialog")) {
                            dialog_ll.setVisibility(View.VISIBLE);
                        } else if (modules[i].equals("quiz")) {
                            test_ll.setVisibility(View.VISIBLE);
                        }

                    }
                }
            } else {
                // 显示模块
                lesson_ll.setVisibility(View.GONE);
                // Together with lesson_ll above, every tile starts hidden, and each flag above
                // zero turns one back on. has_textbook and has_exer arrive as strings and are
                // parsed before the comparison.
                kewen_ll.setVisibility(View.GONE);
                sentence_ll.setVisibility(View.GONE);
                word_ll.setVisibility(View.GONE);
                song_ll.setVisibility(View.GONE);
                dialog_ll.setVisibility(View.GONE);
                langdu_ll.setVisibility(View.GONE);
                test_ll.setVisibility(View.GONE);

                // 显示模块
                if (!myuser.m_checkstatus) {
                    // Lesson and kewen tiles can appear only when m_checkstatus is false.
                    if (book.has_gh>0) {
                        lesson_ll.setVisibility(View.VISIBLE);
                    }
                    if (book.has_kwjj>0) {
                        kewen_ll.setVisibility(View.VISIBLE);
                    }
                }

                if (book.has_word>0) {
                    word_ll.setVisibility(View.VISIBLE);
                }

                if (Integer.parseInt(book.has_textbook)>0)
                    langdu_ll.setVisibility(View.VISIBLE);

                if (book.has_video>0)
                    dialog_ll.setVisibility(View.VISIBLE);
                if (book.has_jx>0)
                    sentence_ll.setVisibility(View.VISIBLE);

                if (book.has_song>0) {
                    song_ll.setVisibility(View.VISIBLE);
                }

                if (Integer.parseInt(book.has_exer)>0) {
                    test_ll.setVisibility(View.VISIBLE);
                }
            }

            //广告
            String appads = SharedUtils.getAppAds(this);
            String bookStatus = SharedUtils.getBookStatus(this);
            // Ads load only when the stored ad JSON is longer than ten characters, the stored book
            // status is "1" and m_checkstatus is false. In every other case showAds ends false and
            // the pager is removed.
            boolean showAds = true;

            // 加载广告
            if (appads.length()>10 && "1".equals(bookStatus) && !myuser.m_checkstatus) {
                adsList = new ArrayList<>();
                if (myuser.m_olduser) {
                    // Old-user ads parse straight into Ads objects, and only entries whose info is
                    // "b" are kept.
                    List<Ads> list_tupian = JSON.parseArray(appads, Ads.class);

                    if (list_tupian!=null && list_tupian.size()>0) {
                        for (int i = 0; i < list_tupian.size(); i++) {
                            if (list_tupian.get(i).getInfo() != null && list_tupian.get(i).getInfo().equals("b")) {
                                adsList.add(list_tupian.get(i));
                            }
                        }
                    }
                } else {
                    // New-user ads are an array of arrays. A parse failure leaves the list null,
                    // which yields no ads and hides the pager.
                    JSONArray list_tupian = null;
                    try {
                        list_tupian = new JSONArray(appads);
                    } catch (JSONException ex) {
                    }

                    if (list_tupian!=null) {
                        JSONArray row;
                        String photo;
                        String linkUrl;
                        int adType;
                        int enable;
                        String photourl;
                        // Each row holds, by position, the photo, link, type, enable flag and
                        // photourl. A missing type reads as 1 and a missing enable as -1, so such
                        // rows are dropped. A row with type 150 and enable 0 is kept and marked
                        // "b", like the old-user ads.
                        for (int i=0; i<list_tupian.length(); i++) {
                            row = list_tupian.optJSONArray(i);
                            photo = row.optString(0, "");
                            linkUrl = row.optString(1, "");
                            adType = row.optInt(2,1);
                            enable = row.optInt(3,-1);
                            photourl = row.optString(4, "");

                            if (adType>=100 && adType<200 && enable==0) {
                                Ads ad = new Ads();
                                ad.setPhoto(photo);
                                ad.setLink(linkUrl);
                                ad.setInfo("b");
                                ad.photourl = photourl;
                                adsList.add(ad);
                            }
                        }
                    }
                }

                if (adsList.size()>0) {
                    createPageItems(adsList);

                    // 设置适配器
                    viewPager.setAdapter(new MyPagerAdapter(viewList, adsList));

                    // The pager starts invisible and becomes visible after 500 ms, in the same
                    // step that picks the start page.
                    viewPager.setVisibility(View.INVISIBLE);
                    viewPager.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            viewPager.setVisibility(View.VISIBLE);

                            now_ad_num = SharedUtils.getHomeAd(MainActivity.this);
                            // Advances the saved start index so each launch opens on the next ad.
                            // For example, with 3 ads and 1 stored, 3-1=2>1, so page 2 is shown
                            // and 2 is stored. On the next launch 3-2=1, so it wraps to page 0 and
                            // stores 0. The rotation goes on from the page shown.
                            if (adsList.size()-now_ad_num > 1) {
                                SharedUtils.putHomeAd(MainActivity.this, now_ad_num+1);
                                viewPager.setCurrentItem(now_ad_num+1, false);
                            } else {
                                SharedUtils.putHomeAd(MainActivity.this, 0);
                                viewPager.setCurrentItem(0, false);
                            }
                            now_ad_num = viewPager.getCurrentItem();
                        }
                    }, 500);
                    // The rotation starts at once, before the delayed start page is set. With
                    // several ads its first run moves to page 1. The delayed step then overrides
                    // both the page and now_ad_num, so later ticks go on from the chosen page.
                    viewPager.setPageTransformer(true, new ZoomOutPageTransformer());

                    handler.post(task);
                } else {
                    showAds = false;
                }
            } else {
                showAds = false;
            }

            // This one check hides the pager for every case where no ads were set up.
            if (myuser.m_checkstatus || !showAds) {
                viewPager.setVisibility(View.GONE);
            }

            // Old users ask the server for this user's book status. The reply goes to bookStatus,
            // which saves it, toggles buy_ll and then starts the version check. New users rely on
            // the stored status, so this path starts no version check here.
            if (myuser.m_olduser) {
                AsyncHttpPost.getInstance(this.bookStatus).book_status(SharedUtils.getUserId(this), SharedUtils.getBookId(this));
            } else {
                if ("1".equals(bookStatus)) {
                    buy_ll.setVisibility(View.GONE);
                } else {
                    buy_ll.setVisibility(View.VISIBLE);
                }
            }

        } else {
            // Without a saved book the picker opens, and this screen is not finished, so it stays
            // underneath.
            startActivity(new Intent(this, BookDetailActivity.class));
        }
    }

    /**
     * Inflates one empty ad page per entry and appends it to viewList. The pages are filled later
     * by MyPagerAdapter.instantiateItem. Calling this again adds more views to the same list.
     */
    public void createPageItems(List<Ads> adsList) {
        LayoutInflater inflater = LayoutInflater.from(this);
        for (int i = 0; i < adsList.size(); i++) {
            View v = inflater.inflate(R.layout.viewpage_item, null);
            viewList.add(v);
        }
    }

    /**
     * Handles the book status reply on the main thread. what 14 stores "1" and hides buy_ll, and
     * -14 stores "0" and shows it. Any non-null message, matching or not, then requests the app
     * version with versionHandler as the target.
     */
    Handler bookStatus = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            if (msg != null) {
                if (msg.what == 14) {
                    SharedUtils.putBookStatus(MainActivity.this, "1");
                    buy_ll.setVisibility(View.GONE);
                } else if (msg.what == -14) {
                    SharedUtils.putBookStatus(MainActivity.this, "0");
                    buy_ll.setVisibility(View.VISIBLE);
                }
                AsyncHttpPost.getInstance(versionHandler).version();
            }
        }
    };

    /**
     * Receives the version reply. When its version code is above the installed one from AppUtils,
     * a dialog shows the reply's info, and its button opens the reply's link with ACTION_VIEW and
     * closes the dialog. A null reply or a null code shows nothing.
     */
    Handler versionHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // A reply that comes after the screen is left shows no dialog on it.
            if (msg != null && msg.what == 16 && !isDestroyed()) {
                AppVersion appVersion = (AppVersion) msg.obj;
                if (appVersion!=null && appVersion.getVersion_code()!=null) {
                    if (appVersion.getVersion_code()>AppUtils.getVersionCode(getBaseContext())) {
                        BaseDialog.getDialog(MainActivity.this,
                                "新版本更新内容",
                                appVersion.getInfo(),
                                "马上更新",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        Uri uri = Uri.parse(appVersion.getOpen_qq_url());
                                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                                        startActivity(intent);

                                        dialog.dismiss();
                                    }
                                },
                                null,
                                false,
                                false).show();
                    }
                }
            }
        }
    };

    @Override
    protected void initView() {

    }

    /**
     * Each tile opens its unit screen, and both change rows open the book picker. book_ll opens
     * PayDemoActivity and title_ll the user center. Listeners are also set on tiles that initData
     * hid.
     */
    @Override
    protected void setListener() {
        change_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this, BookDetailActivity.class));
            }
        });
        change_ll2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this, BookDetailActivity.class));
            }
        });

        book_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this, PayDemoActivity.class));
            }
        });

        langdu_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this, UnitKewen2Activity.class));
            }
        });
        kewen_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this, UnitKewenActivity.class));
            }
        });
        word_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this, UnitActivity.class));
            }
        });

        lesson_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this, UnitLessonActivity.class));
            }
        });
        sentence_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this, UnitSentenceActivity.class));
            }
        });

        song_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this, UnitSongActivity.class));
            }
        });
        dialog_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this, UnitDialogActivity.class));
            }
        });

        title_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this, UserCenterActivity.class));
            }
        });

        test_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this, UnitTestActivity.class));
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Two presses within 1000 ms close every activity through MyApplication. A slower second
        // press shows the toast again and restarts the window. For example, with presses at 5000
        // and 5600 ms, the first shows the toast and the second exits.
        long secondTime = System.currentTimeMillis();
        if (secondTime-firstTime>1000) {
            ToastMaker.showShortToast("再按一次退出客户端");
            firstTime = secondTime;
        } else {
            MyApplication.getInstance().finishAllActivity();
        }
    }

    /**
     * Created on the thread that builds the activity. It runs the ad rotation and is cleared in
     * onDestroy.
     */
    private Handler handler = new Handler();
    private Runnable task = new Runnable() {
        @Override
        public void run() {
            // The task reposts itself before stepping, then moves to the next page and wraps from
            // the last page to 0. With 3 ads it goes 0, 1, 2, 0. adsList is set before the task
            // runs, since initData posts it only after building the list.
            handler.postDelayed(this, 5000);
            if (now_ad_num < adsList.size() - 1) {
                now_ad_num++;
            } else {
                now_ad_num = 0;
            }
            viewPager.setCurrentItem(now_ad_num, false);
        }
    };

    // 设置适配器
    public class MyPagerAdapter extends PagerAdapter {
        /**
         * These fields hold the same list objects that were passed in, so pages and ads line up by
         * index.
         */
        private final List<View> viewList;
        private final List<Ads> datas;

        public MyPagerAdapter(List<View> viewList, List<Ads> datas) {
            this.viewList = viewList;
            this.datas = datas;
        }

        @Override
        public int getCount() {
            // The page count comes from viewList, so it relies on createPageItems having made one
            // view per ad.
            return viewList.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            // Reuses the pre-inflated view at this position instead of inflating a new one. It
            // binds the ad image by the same old/new-user rule as the cover.
            View view = viewList.get(position);

            ImageView imageView = view.findViewById(R.id.image_view);
            final Ads thisads = datas.get(position);

            if (myuser.m_olduser) {
                x.image().bind(imageView, AsyncHttpPost.url("upload/ad/")+thisads.getPhoto(), adImageOptions, null);
            } else {
                String proxyUrl = MyApplication.getProxy().getProxyUrl(thisads.photourl+"&filename="+thisads.getPhoto());
                x.image().bind(imageView, proxyUrl, adImageOptions, null);
            }

            TextView textView = view.findViewById(R.id.text_view);
            // The label is 1-based, so position 0 of 3 ads shows "1/3".
            textView.setText(String.valueOf(position+1)+"/"+datas.size());

            // The view is added to the container here and removed in destroyItem, because
            // isViewFromObject matches by identity with the view returned below.
            container.addView(view);

            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Uri uri = Uri.parse(thisads.getLink());
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(intent);
                }
            });

            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(viewList.get(position));
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }
}
