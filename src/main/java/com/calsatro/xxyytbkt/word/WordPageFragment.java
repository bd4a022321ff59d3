package com.calsatro.xxyytbkt.word;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.alibaba.fastjson.JSON;

import java.util.List;

import org.xutils.x;

/**
 * What the word pages share: the words and the index of the page's word, the page's views
 * (xUtils) showing that word, and a player for its sounds.
 */
abstract class WordPageFragment extends Fragment {

    List<Word> words;
    int index;
    Word word;
    private MediaPlayer player;

    public void load(List<Word> words, int index) {
        this.words = words;
        this.index = index;
    }

    /** Kept for when the system makes the page again without load() (e.g. after a rotation). */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("words", JSON.toJSONString(words));
        outState.putInt("index", index);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (words == null && savedInstanceState != null) {
            words = JSON.parseArray(savedInstanceState.getString("words"), Word.class);
            index = savedInstanceState.getInt("index");
            restore(savedInstanceState);
        }
    }

    /** Takes back what the page kept of its own in onSaveInstanceState. */
    void restore(Bundle savedInstanceState) {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = x.view().inject(this, inflater, container);
        word = words.get(index);
        show();
        return view;
    }

    /** Shows the word on the page's views and sets their clicks. */
    abstract void show();

    /** Plays the source, stopping what this page played before. */
    void play(String source) {
        player = WordMedia.play(player, source);
    }

    /** Plays the word's audio. */
    void playWord() {
        play(WordMedia.url(word.audio0url, word.getAudio_0()));
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        WordMedia.release(player);
        player = null;
    }
}
