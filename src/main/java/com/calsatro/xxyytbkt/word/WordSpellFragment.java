package com.calsatro.xxyytbkt.word;

import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.calsatro.xxyytbkt.BaseActivity;
import com.calsatro.xxyytbkt.R;

import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * A word's spell page: from its meaning and picture the learner types the word; the check marks
 * each letter of the word right (green) or wrong (red) and plays the right or wrong sound.
 */
@ContentView(R.layout.fragment_word_spell)
public class WordSpellFragment extends WordPageFragment {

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
    void show() {
        zh_tv.setText(word.getZh());
        WordMedia.image(photo_iv, word.photourl, word.getPhoto());
        check_bt.setOnClickListener(v -> check(word.getEn(), spell_et.getText().toString()));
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
