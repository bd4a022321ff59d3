package com.calsatro.xxyytbkt.word;

import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
 * An exercise page of a word: the exercise's question, a prompt that each type shows its own way,
 * and the options; choosing one marks it right (green, the right sound) or wrong (red, the wrong
 * sound).
 */
@ContentView(R.layout.fragment_word_exercise)
abstract class WordExerciseFragment extends Fragment {

    @ViewInject(R.id.question_tv)
    TextView question_tv;
    @ViewInject(R.id.prompt_tv)
    TextView prompt_tv;
    @ViewInject(R.id.prompt_iv)
    ImageView prompt_iv;
    @ViewInject(R.id.play_iv)
    ImageView play_iv;
    @ViewInject(R.id.options_ll)
    LinearLayout options_ll;

    private List<Word> words;
    private int index;
    private int exerciseIndex;
    Word word;
    WordExercise exercise;
    private MediaPlayer player;

    public void load(List<Word> words, int index, int exerciseIndex) {
        this.words = words;
        this.index = index;
        this.exerciseIndex = exerciseIndex;
    }

    /** Kept for when the system makes the page again without load() (e.g. after a rotation). */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("words", JSON.toJSONString(words));
        outState.putInt("index", index);
        outState.putInt("exerciseIndex", exerciseIndex);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (words == null && savedInstanceState != null) {
            words = JSON.parseArray(savedInstanceState.getString("words"), Word.class);
            index = savedInstanceState.getInt("index");
            exerciseIndex = savedInstanceState.getInt("exerciseIndex");
        }
    }

    /** Shows the prompt of the exercise's type. */
    abstract void showPrompt();

    /** The view of one option: its text, unless the type shows it otherwise. */
    View option(String option) {
        TextView tv = (TextView) LayoutInflater.from(getContext()).inflate(R.layout.word_option_item, options_ll, false);
        tv.setText(option);
        return tv;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = x.view().inject(this, inflater, container);
        word = words.get(index);
        exercise = word.getExercises().get(exerciseIndex);
        question_tv.setText(exercise.getQuestion());
        showPrompt();
        for (String option : exercise.getOptions()) {
            View v = option(option);
            v.setOnClickListener(clicked -> choose(clicked, option));
            options_ll.addView(v);
        }
        return view;
    }

    private void choose(View v, String option) {
        if (option.equals(exercise.getAnswer())) {
            v.setBackgroundColor(Color.GREEN);
            ((BaseActivity) getActivity()).playRightAudio();
        } else {
            v.setBackgroundColor(Color.RED);
            ((BaseActivity) getActivity()).playErrorAudio();
        }
    }

    void showText(String text) {
        prompt_tv.setText(text);
        prompt_tv.setVisibility(View.VISIBLE);
    }

    void showPicture() {
        WordMedia.image(prompt_iv, word.photourl, word.getPhoto());
        prompt_iv.setVisibility(View.VISIBLE);
    }

    void showSound() {
        play_iv.setVisibility(View.VISIBLE);
        play_iv.setOnClickListener(v -> player = WordMedia.play(player, WordMedia.url(word.audio0url, word.getAudio_0())));
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        WordMedia.release(player);
        player = null;
    }
}
