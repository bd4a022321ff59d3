/*
 * Shows a pager of word-study pages built from a JSON word list passed in the launching intent,
 * and, for users without the book unlocked, offers a payment prompt after three minutes. initData
 * parses the words and calls initFragmentData, which fills positionlist with string keys and
 * mFragments with matching fragment instances, then hands both to MyFragmentAdapter. When the
 * pager asks for a page, getItem reads the key at that index to pick the fragment and calls its
 * load with the shared word list, the word index and, for exercises, the exercise index. Fragments
 * send edited lists back through the three listener callbacks, which replace wordArrayList and the
 * adapter's list. A Timer thread checks elapsed time and posts to a main-thread Handler, which
 * shows the dialog and stops the timer.
 */
package com.calsatro.xxyytbkt.word;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.alibaba.fastjson.JSON;
import com.gyf.barlibrary.ImmersionBar;
import com.calsatro.xxyytbkt.BaseActivity;
import com.calsatro.xxyytbkt.R;
import com.calsatro.xxyytbkt.alipay.PayDemoActivity;
import com.calsatro.xxyytbkt.application.MyApplication;
import com.calsatro.xxyytbkt.book.Book;
import com.calsatro.xxyytbkt.util.SharedUtils;
import com.calsatro.xxyytbkt.view.BaseDialog2;
import com.calsatro.xxyytbkt.view.CustomViewPager;
import com.calsatro.xxyytbkt.view.ToastMaker;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_word_detail)
public class WordActivity extends BaseActivity implements WordDetailFragment.OnDetailBundleDataChangeListener, WordReadFragment.OnReadBundleDataChangeListener, WordSpellFragment.OnSpellBundleDataChangeListener {

    /**
     * Index of the first word to show, read from the intent extra "_position" (default 0); words
     * before it get no pages.
     */
    private int _position;

    Bundle bundle;

    private MyFragmentAdapter myFragmentAdapter;
    private ArrayList<Fragment> mFragments;
    /**
     * Total page count, summed in initFragmentData as 3 per word plus that word's exercises, and
     * fixed into the adapter as getCount.
     */
    private int fragment_length = 0;

    @ViewInject(R.id.viewPager)
    CustomViewPager viewPager;

    private List<Word> wordArrayList;

    /**
     * Page keys in pager order, one per page: "i_detail", "i_read", "i_spell" and "i_typeT_j",
     * where i is the word index, T the exercise type and j the exercise index. It must line up
     * index for index with mFragments.
     */
    private List<String> positionlist = new ArrayList<>();
    /**
     * Time in milliseconds when the pages were built; the timer measures the three-minute trial
     * from here.
     */
    private long firstTime = 0;

    private Book classBook;

    /**
     * Bound to the main looper so the dialog is shown on the UI thread even though the message
     * comes from the Timer thread.
     */
    Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                // The price is read as an integer in cents: a sale_price of "1990" gives 1990 /
                // 100 = 19 and 1990 % 100 = 90, shown as "19.90", while "5" gives "0.05". A
                // non-numeric price throws NumberFormatException here.
                BaseDialog2.getDialog(WordActivity.this,
                        "",
                        "您可以继续体验本免费单元",
                        "或 使用本册书所有课程内容，只需支付",
                        Integer.parseInt(classBook.getSale_price()) / 100 + "." + String.format("%02d", Integer.parseInt(classBook.getSale_price()) % 100),
                        null,
                        "前往支付",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent = new Intent(getApplicationContext(), PayDemoActivity.class);
                                startActivity(intent);
                            }
                        },
                        "继续体验",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).show();
                // Stopping the timer here means the check no longer runs after the dialog has been
                // shown, and a cancelled Timer cannot be scheduled again.
                timer.cancel();
            }
            super.handleMessage(msg);
        }
    };
    Timer timer = new Timer();
    /**
     * Runs on the Timer's own background thread, so it only checks the time and leaves all UI work
     * to the handler.
     */
    TimerTask timerTask = new TimerTask() {
        @Override
        public void run() {
            // 3 * 60 * 1000 = 180000 ms; with the 1 s delay and 5 s period the message is sent
            // within about 5 s after three minutes pass.
            if (System.currentTimeMillis() - firstTime > 3 * 60 * 1000) {
                Message message = new Message();
                message.what = 1;
                handler.sendMessage(message);
            }
        }
    };



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initImmersionBar() {
        ImmersionBar.with(this).titleBar(R.id.toolbar).keyboardEnable(true).init();//解决软键盘与底部输入框冲突问题
    }

    @Override
    protected void initView() {

    }

    @Override
    protected void initData() {
        // The intent must carry extras; getExtras returns null otherwise and the next line would
        // throw.
        bundle = getIntent().getExtras();
        _position = bundle.getInt("_position",0);
        String wordStr = bundle.getString("words");
        // On a missing or empty word list the method returns before any adapter is set, so the
        // pager stays empty and no timer is started.
        if (null == wordStr || wordStr.equals("")){
            ToastMaker.showLongToast("数据错误！");
            return;
        }
        // fastjson maps each JSON array element to a Word; this list is shared with the adapter
        // and fragments, and initFragmentData edits its exercise lists in place.
        wordArrayList = JSON.parseArray(wordStr, Word.class);
        mFragments = new ArrayList<>();
        initFragmentData(_position,wordArrayList);
        firstTime = System.currentTimeMillis();
        // The current book is read from saved JSON; the handler needs its sale_price for the
        // dialog.
        classBook = JSON.parseObject(SharedUtils.getBook(this), Book.class);
        // The trial timer starts only when the stored book status is not "1" and the user's
        // m_checkstatus is false.
        if (!(SharedUtils.getBookStatus(this).equals("1")) && !MyApplication.m_User.m_checkstatus){
            // First check after 1 s, then every 5 s until cancelled in the handler or in
            // onDestroy.
            timer.schedule(timerTask, 1000, 5000);
        }
    }

    /**
     * Builds three parallel structures: mFragments, positionlist and fragment_length. getItem
     * looks up the same index in positionlist and mFragments, so both lists must grow in the same
     * order. Word indices stay absolute into words, starting at startPosition.
     */
    public void initFragmentData(int startPosition, List<Word> words) {
        // keep only the first exercise of each type per word
        for (int i = startPosition; i < words.size(); i++) {
            // Deduplication pass: exercises with types [1, 1, 3] become [1, 3].
            if (words.get(i).getExercises() != null && words.get(i).getExercises().size() > 0) {
                List<String> exerciseTypes = new ArrayList<>();
                for (int j = 0; j < words.get(i).getExercises().size(); j++) {
                    // The first exercise of a type is kept; later ones are removed from the word's
                    // own list, so the change persists in wordArrayList.
                    if (exerciseTypes.contains(words.get(i).getExercises().get(j).getType())) {
                        words.get(i).getExercises().remove(j);
                        // Steps back after a removal because the next element shifted into index
                        // j; without this that element would be skipped.
                        j--;
                    } else {
                        exerciseTypes.add(words.get(i).getExercises().get(j).getType());
                    }
                }
            }
        }
        // Pages per word are ordered detail, read, spell, then the word's exercises in list order.
        // Example: startPosition 2 with four words, word 2 having exercises [1, 3] and word 3
        // none, gives keys 2_detail, 2_read, 2_spell, 2_type1_0, 2_type3_1, 3_detail, 3_read,
        // 3_spell and fragment_length 8.
        for (int i = startPosition; i < words.size(); i++) {
            positionlist.add(i + "_detail");
            positionlist.add(i + "_read");
            positionlist.add(i + "_spell");

            WordDetailFragment wordDetailFragment = new WordDetailFragment();
            mFragments.add(wordDetailFragment);
            WordReadFragment wordReadFragment = new WordReadFragment();
            mFragments.add(wordReadFragment);
            WordSpellFragment wordSpellFragment = new WordSpellFragment();
            mFragments.add(wordSpellFragment);
            if (words.get(i).getExercises() != null && words.get(i).getExercises().size() > 0) {
                fragment_length += 3 + words.get(i).getExercises().size();
                for (int j = 0; j < words.get(i).getExercises().size(); j++) {
                    String exercisetype = words.get(i).getExercises().get(j).getType();
                    // j is the index after deduplication, which getItem later passes to the
                    // exercise fragment's load.
                    positionlist.add(i + "_type" + exercisetype + "_" + j);
                    if (exercisetype.equals("1")) {
                        WordExerciseType1Fragment wordExerciseType1Fragment = new WordExerciseType1Fragment();
                        mFragments.add(wordExerciseType1Fragment);
                    } else if (exercisetype.equals("2")) {
                        WordExerciseType2Fragment wordExerciseType2Fragment = new WordExerciseType2Fragment();
                        mFragments.add(wordExerciseType2Fragment);
                    } else if (exercisetype.equals("3")) {
                        WordExerciseType3Fragment wordExerciseType3Fragment = new WordExerciseType3Fragment();
                        mFragments.add(wordExerciseType3Fragment);
                    } else if (exercisetype.equals("4")) {
                        WordExerciseType4Fragment wordExerciseType4Fragment = new WordExerciseType4Fragment();
                        mFragments.add(wordExerciseType4Fragment);
                    } else if (exercisetype.equals("5")) {
                        WordExerciseType5Fragment wordExerciseType5Fragment = new WordExerciseType5Fragment();
                        mFragments.add(wordExerciseType5Fragment);
                    }else if (exercisetype.equals("6")){
                        WordExerciseType6Fragment wordExerciseType6Fragment = new WordExerciseType6Fragment();
                        mFragments.add(wordExerciseType6Fragment);
                    }
                }
            } else {
                fragment_length += 3;
            }
        }
        // The adapter reads the same mFragments and positionlist objects built above, and receives
        // the deduplicated words list.
        myFragmentAdapter = new MyFragmentAdapter(words,getSupportFragmentManager(), mFragments, fragment_length);
        viewPager.setAdapter(myFragmentAdapter);
    }

    /**
     * All three callbacks do the same thing: store the fragment's list and swap it into the
     * adapter, so it reaches a page the next time getItem loads it.
     */
    @Override
    public void OnDetailDataChanged(List<Word> wordArrayList) {
        this.wordArrayList = wordArrayList;
        myFragmentAdapter.refreshWords(this.wordArrayList);
    }

    @Override
    public void OnReadDataChanged(List<Word> wordArrayList) {
        this.wordArrayList = wordArrayList;
        myFragmentAdapter.refreshWords(this.wordArrayList);
    }

    @Override
    public void OnSpellDataChanged(List<Word> wordArrayList) {
        this.wordArrayList = wordArrayList;
        myFragmentAdapter.refreshWords(this.wordArrayList);
    }
    /**
     * Cancelling stops the Timer thread so the task no longer posts to the handler after the
     * activity is gone.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (timer != null)
        timer.cancel();
    }

    /**
     * Serves pre-built fragments by index instead of creating them on demand; getItem only calls
     * load to bind data before returning the stored instance.
     */
    public class MyFragmentAdapter extends FragmentStatePagerAdapter {
        private final int length;   //Fragment数量
        private final List<Fragment> mFragments;  //Fragment集合
        FragmentManager fm;
        List<Word> words;

        public MyFragmentAdapter(List<Word> words,FragmentManager fm, List<Fragment> mFragments, int length) {
            super(fm);
            this.fm = fm;
            this.length = length;
            this.mFragments = mFragments;
            this.words = words;
        }

        /**
         * Changes only the list passed on later getItem calls; notifyDataSetChanged is not called
         * here, so pages already created are not rebuilt.
         */
        public void refreshWords(List<Word> wordArrayList) {
            this.words = wordArrayList;
        }

        @Override
        public Fragment getItem(int position) {
            // Key checks run in this order; no key holds more than one of these markers, since
            // exercise keys carry "typeT" and the first three carry their page name.
            if (positionlist.get(position).contains("detail")) {
                WordDetailFragment wordDetailFragment = (WordDetailFragment) mFragments.get(position);
                // Field 0 of the key is the absolute word index, e.g. "2_detail" gives 2. The
                // detail page also gets its pager position and the pager itself.
                wordDetailFragment.load(words, Integer.parseInt(positionlist.get(position).split("_")[0]), position, viewPager);
                return wordDetailFragment;
            } else if (positionlist.get(position).contains("read")) {
                WordReadFragment wordReadFragment = (WordReadFragment) mFragments.get(position);
                wordReadFragment.load(words, Integer.parseInt(positionlist.get(position).split("_")[0]));
                return wordReadFragment;
            } else if (positionlist.get(position).contains("spell")) {
                WordSpellFragment wordSpellFragment = (WordSpellFragment) mFragments.get(position);
                wordSpellFragment.load(words, Integer.parseInt(positionlist.get(position).split("_")[0]));
                return wordSpellFragment;
            } else if (positionlist.get(position).contains("type1")) {
                WordExerciseType1Fragment wordExerciseType1Fragment = (WordExerciseType1Fragment) mFragments.get(position);
                // For "2_type1_0", split("_") gives ["2", "type1", "0"]: word index 2 and exercise
                // index 0.
                wordExerciseType1Fragment.load(words, Integer.parseInt(positionlist.get(position).split("_")[0]),Integer.parseInt(positionlist.get(position).split("_")[2]));
                return wordExerciseType1Fragment;
            } else if (positionlist.get(position).contains("type2")) {
                WordExerciseType2Fragment wordExerciseType2Fragment = (WordExerciseType2Fragment) mFragments.get(position);
                wordExerciseType2Fragment.load(words, Integer.parseInt(positionlist.get(position).split("_")[0]),Integer.parseInt(positionlist.get(position).split("_")[2]));
                return wordExerciseType2Fragment;
            } else if (positionlist.get(position).contains("type3")) {
                WordExerciseType3Fragment wordExerciseType3Fragment = (WordExerciseType3Fragment) mFragments.get(position);
                wordExerciseType3Fragment.load(words, Integer.parseInt(positionlist.get(position).split("_")[0]),Integer.parseInt(positionlist.get(position).split("_")[2]));
                return wordExerciseType3Fragment;
            } else if (positionlist.get(position).contains("type4")) {
                WordExerciseType4Fragment wordExerciseType4Fragment = (WordExerciseType4Fragment) mFragments.get(position);
                wordExerciseType4Fragment.load(words, Integer.parseInt(positionlist.get(position).split("_")[0]),Integer.parseInt(positionlist.get(position).split("_")[2]));
                return wordExerciseType4Fragment;
            } else if (positionlist.get(position).contains("type5")) {
                WordExerciseType5Fragment wordExerciseType5Fragment = (WordExerciseType5Fragment) mFragments.get(position);
                wordExerciseType5Fragment.load(words, Integer.parseInt(positionlist.get(position).split("_")[0]),Integer.parseInt(positionlist.get(position).split("_")[2]));
                return wordExerciseType5Fragment;
            } else if (positionlist.get(position).contains("type6")) {
                WordExerciseType6Fragment wordExerciseType6Fragment = (WordExerciseType6Fragment) mFragments.get(position);
                wordExerciseType6Fragment.load(words, Integer.parseInt(positionlist.get(position).split("_")[0]),Integer.parseInt(positionlist.get(position).split("_")[2]));
                return wordExerciseType6Fragment;
            }
            // Reached only for a key that matches none of the markers above.
            return null;
        }

        /**
         * Fixed at construction from fragment_length; refreshing the words does not change it.
         */
        @Override
        public int getCount() {
            return length;
        }

    }

}
