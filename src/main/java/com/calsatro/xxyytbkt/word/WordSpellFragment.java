package com.calsatro.xxyytbkt.word;

import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.alibaba.fastjson.JSON;
import com.calsatro.xxyytbkt.BaseActivity;
import com.calsatro.xxyytbkt.R;

import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * A word's spell page: from its meaning and picture the learner types the word; the check marks
 * each letter of the word right (green) or wrong (red) and plays the right or wrong sound.
 */
@ContentView(R.layout.fragment_word_spell)
public class WordSpellFragment extends Fragment {

    public interface OnSpellBundleDataChangeListener {
        void OnSpellDataChanged(List<Word> words);
    }

    @ViewInject(R.id.zh_tv)
    TextView zh_tv;
    @ViewInject(R.id.photo_iv)
    ImageView photo_iv;
    @ViewInject(R.id.spell_et)
    EditText spell_et;
    @ViewInject(R.id.check_bt)
    Button check_bt;
    @ViewInject(R.id.result_tv)
    TextView result_tv;

    private List<Word> words;
    private int index;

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
        }
    }

    /**
     * Letter by letter: whether the typed text has the word's letter at each place (case is
     * ignored, and so are spaces around the typed text).
     */
    static boolean[] letters(String word, String typed) {
        typed = typed.trim();
        boolean[] right = new boolean[word.length()];
        for (int i = 0; i < word.length(); i++) {
            right[i] = i < typed.length()
                    && Character.toLowerCase(typed.charAt(i)) == Character.toLowerCase(word.charAt(i));
        }
        return right;
    }

    /** Right when every letter is and nothing more was typed. */
    static boolean spelled(String word, String typed) {
        for (boolean letter : letters(word, typed)) {
            if (!letter) {
                return false;
            }
        }
        return typed.trim().length() == word.length();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = x.view().inject(this, inflater, container);
        Word word = words.get(index);
        zh_tv.setText(word.getZh());
        WordMedia.image(photo_iv, word.photourl, word.getPhoto());
        check_bt.setOnClickListener(v -> check(word.getEn(), spell_et.getText().toString()));
        return view;
    }

    private void check(String word, String typed) {
        boolean[] right = letters(word, typed);
        SpannableString shown = new SpannableString(word);
        for (int i = 0; i < right.length; i++) {
            shown.setSpan(new ForegroundColorSpan(right[i] ? Color.GREEN : Color.RED), i, i + 1,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        result_tv.setText(shown);
        if (spelled(word, typed)) {
            ((BaseActivity) getActivity()).playRightAudio();
        } else {
            ((BaseActivity) getActivity()).playErrorAudio();
        }
    }
}
