package com.calsatro.xxyytbkt.word;

/** Exercise type 4: the meaning; choose the word. */
public class WordExerciseType4Fragment extends WordExerciseFragment {

    @Override
    void showPrompt() {
        showText(word.getZh());
    }
}
