package com.calsatro.xxyytbkt.word;

/** Exercise type 3: the word; choose its meaning. */
public class WordExerciseType3Fragment extends WordExerciseFragment {

    @Override
    void showPrompt() {
        showText(word.getEn());
    }
}
