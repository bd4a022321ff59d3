package com.calsatro.xxyytbkt.word;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calsatro.xxyytbkt.BaseActivity;
import com.calsatro.xxyytbkt.R;

import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * An exercise page of a word: the exercise's question, a prompt that each type shows its own way,
 * and the options; choosing one marks it right (green, the right sound) or wrong (red, the wrong
 * sound).
 */
@ContentView(R.layout.fragment_word_exercise)
abstract class WordExerciseFragment extends WordPageFragment {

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

    private int exerciseIndex;
    WordExercise exercise;

    public void load(List<Word> words, int index, int exerciseIndex) {
        load(words, index);
        this.exerciseIndex = exerciseIndex;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("exerciseIndex", exerciseIndex);
    }

    @Override
    void restore(Bundle savedInstanceState) {
        exerciseIndex = savedInstanceState.getInt("exerciseIndex");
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
    void show() {
        exercise = word.getExercises().get(exerciseIndex);
        question_tv.setText(exercise.getQuestion());
        showPrompt();
        for (String option : exercise.getOptions()) {
            View v = option(option);
            v.setOnClickListener(clicked -> choose(clicked, option));
            options_ll.addView(v);
        }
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
        play_iv.setOnClickListener(v -> playWord());
    }
}
