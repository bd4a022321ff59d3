package com.calsatro.xxyytbkt.word;

import java.util.regex.Pattern;

/** Exercise type 5: the word with a letter left out; choose the letter. */
public class WordExerciseType5Fragment extends WordExerciseFragment {

    @Override
    void showPrompt() {
        showText(word.getEn().replaceFirst(Pattern.quote(exercise.getAnswer()), "_"));
    }
}
