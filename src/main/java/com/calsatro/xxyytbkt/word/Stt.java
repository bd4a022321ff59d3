package com.calsatro.xxyytbkt.word;

/**
 * A speech score: the rate (0 to 100) of one recording, and the index of the sentence it was for.
 */
public class Stt {

    private double rate;
    private int index_;

    public double getRate() {
        return rate;
    }

    public void setRate(double rate) {
        this.rate = rate;
    }

    public int getIndex_() {
        return index_;
    }

    public void setIndex_(int index_) {
        this.index_ = index_;
    }

}
