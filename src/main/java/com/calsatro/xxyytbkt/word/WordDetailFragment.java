package com.calsatro.xxyytbkt.word;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.alibaba.fastjson.JSON;
import com.calsatro.xxyytbkt.R;
import com.calsatro.xxyytbkt.view.CustomViewPager;

import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/** A word's first page: the word, its picture and its meaning; it plays the word's audio. */
@ContentView(R.layout.fragment_word_detail)
public class WordDetailFragment extends Fragment {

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

    private List<Word> words;
    private int index;
    private int pagePos;
    private CustomViewPager viewPager;
    private MediaPlayer player;

    public void load(List<Word> words, int index, int pagePos, CustomViewPager viewPager) {
        this.words = words;
        this.index = index;
        this.pagePos = pagePos;
        this.viewPager = viewPager;
    }

    /** Kept for when the system makes the page again without load() (e.g. after a rotation). */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("words", JSON.toJSONString(words));
        outState.putInt("index", index);
        outState.putInt("pagePos", pagePos);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (words == null && savedInstanceState != null) {
            words = JSON.parseArray(savedInstanceState.getString("words"), Word.class);
            index = savedInstanceState.getInt("index");
            pagePos = savedInstanceState.getInt("pagePos");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = x.view().inject(this, inflater, container);
        if (viewPager == null) {
            viewPager = getActivity().findViewById(R.id.viewPager);
        }
        Word word = words.get(index);
        en_tv.setText(word.getEn());
        zh_tv.setText(word.getZh());
        WordMedia.image(photo_iv, word.photourl, word.getPhoto());
        play_iv.setOnClickListener(v -> player = WordMedia.play(player, WordMedia.url(word.audio0url, word.getAudio_0())));
        next_bt.setOnClickListener(v -> viewPager.setCurrentItem(pagePos + 1));
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        WordMedia.release(player);
        player = null;
    }
}
