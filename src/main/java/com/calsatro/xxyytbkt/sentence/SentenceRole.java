package com.calsatro.xxyytbkt.sentence;

/**
 * One sentence of the speaking drill: its text, the seconds given to say it, the recording made
 * and its score (0 while not scored yet).
 */
public class SentenceRole {

    private String en;
    private String zh;
    private int time;
    private String record_path;
    private String audio_path;
    private int rate;

    public String getEn() {
        return en;
    }

    public void setEn(String en) {
        this.en = en;
    }

    public String getZh() {
        return zh;
    }

    public void setZh(String zh) {
        this.zh = zh;
    }

    public int getTime() {
        return time;
    }

    public void setTime(int time) {
        this.time = time;
    }

    public String getRecord_path() {
        return record_path;
    }

    public void setRecord_path(String record_path) {
        this.record_path = record_path;
    }

    public String getAudio_path() {
        return audio_path;
    }

    public void setAudio_path(String audio_path) {
        this.audio_path = audio_path;
    }

    public int getRate() {
        return rate;
    }

    public void setRate(int rate) {
        this.rate = rate;
    }
}
