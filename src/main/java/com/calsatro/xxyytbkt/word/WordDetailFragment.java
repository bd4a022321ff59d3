/*
 * Shows a word's first page: the word's en and zh text, its picture, a button that plays its
 * audio, and a next button that moves the view pager on by one page. load() supplies the words,
 * the word's index, this page's position and the pager. Only the page position survives
 * recreation, through onSaveInstanceState and restore().
 */
package com.calsatro.xxyytbkt.word;

import android.os.Bundle;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.calsatro.xxyytbkt.R;
import com.calsatro.xxyytbkt.view.CustomViewPager;

import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/** A word's first page: the word, its picture and its meaning; it plays the word's audio. */
@ContentView(R.layout.fragment_word_detail)
public class WordDetailFragment extends WordPageFragment {

    public interface OnDetailBundleDataChangeListener {
        void OnDetailDataChanged(List<Word> words);
    }

    @ViewInject(R.id.en_tv)
    TextView en_tv;
    @ViewInject(R.id.zh_tv)
    TextView zh_tv;
    @ViewInject(R.id.photo_iv)
    ImageView photo_iv;
    @ViewInject(R.id.play_iv)
    ImageView play_iv;
    @ViewInject(R.id.next_bt)
    Button next_bt;

    private int pagePos;
    private CustomViewPager viewPager;

    public void load(List<Word> words, int index, int pagePos, CustomViewPager viewPager) {
        load(words, index);
        this.pagePos = pagePos;
        this.viewPager = viewPager;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("pagePos", pagePos);
    }

    @Override
    void restore(Bundle savedInstanceState) {
        pagePos = savedInstanceState.getInt("pagePos");
    }

    @Override
    void show() {
        // The pager is not part of the saved state, so after recreation it is null here and is
        // found by id in the activity. Next then jumps to pagePos + 1, so page 2 leads to page 3.
        if (viewPager == null) {
            viewPager = getActivity().findViewById(R.id.viewPager);
        }
        en_tv.setText(word.getEn());
        zh_tv.setText(word.getZh());
        WordMedia.image(photo_iv, word.photourl, word.getPhoto());
        play_iv.setOnClickListener(v -> playWord());
        next_bt.setOnClickListener(v -> viewPager.setCurrentItem(pagePos + 1));
    }
}
