package com.calsatro.xxyytbkt.word;

import java.util.List;

/**
 * One exercise of a word: its type ("1" to "6"), its question, the options to choose from and the
 * right one. What the question and options are depends on the type (see WordExerciseFragment).
 */
public class WordExercise {

    private String type;
    private String question;
    private List<String> options;
    private String answer;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getQuestion() {
        return question;
    }

    public void setQuestion(String question) {
        this.question = question;
    }

    public List<String> getOptions() {
        return options;
    }

    public void setOptions(List<String> options) {
        this.options = options;
    }

    public String getAnswer() {
        return answer;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }
}
