package com.calsatro.xxyytbkt.word;

/** Exercise type 2: hear the word; choose the word. */
public class WordExerciseType2Fragment extends WordExerciseFragment {

    @Override
    void showPrompt() {
        showSound();
    }
}
