package com.calsatro.xxyytbkt.word;

/** Exercise type 1: the word's picture; choose the word. */
public class WordExerciseType1Fragment extends WordExerciseFragment {

    @Override
    void showPrompt() {
        showPicture();
    }
}
