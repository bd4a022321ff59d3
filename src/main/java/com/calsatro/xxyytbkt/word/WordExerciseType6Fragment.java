package com.calsatro.xxyytbkt.word;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.calsatro.xxyytbkt.R;

/** Exercise type 6: the word; choose its picture (the options are picture files). */
public class WordExerciseType6Fragment extends WordExerciseFragment {

    @Override
    void showPrompt() {
        showText(word.getEn());
    }

    @Override
    View option(String option) {
        ImageView iv = (ImageView) LayoutInflater.from(getContext()).inflate(R.layout.word_option_image, options_ll, false);
        WordMedia.image(iv, word.photourl, option);
        return iv;
    }
}
