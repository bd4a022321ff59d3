package com.calsatro.xxyytbkt.word;

import java.util.List;

/**
 * A word of a unit (or a sentence pattern, which the pattern list reads into the same class), with
 * its exercises. The media fields hold file names; the matching *url fields hold the media base
 * URL, to which "&filename=" + the file name is appended.
 */
public class Word {

    private String book_id;
    private String unit_id;
    private String word_id;
    private String en;
    private String zh;
    private String audio_0;
    private String photo;
    private String video_long;
    private String video_long_en;
    private String video_long_zh;
    private String audio_long;
    private String audio_long_en;
    private String audio_long_zh;
    private List<WordExercise> exercises;

    public String audio0url;
    public String photourl;
    /** 1: the long media is a video, 2: an audio. */
    public int mediatype;
    public String mediaurl;
    /** The learner's own recording of the word, made on its read page. */
    public String record_path;

    public String getBook_id() {
        return book_id;
    }

    public void setBook_id(String book_id) {
        this.book_id = book_id;
    }

    public String getUnit_id() {
        return unit_id;
    }

    public void setUnit_id(String unit_id) {
        this.unit_id = unit_id;
    }

    public String getWord_id() {
        return word_id;
    }

    public void setWord_id(String word_id) {
        this.word_id = word_id;
    }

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

    public String getAudio_0() {
        return audio_0;
    }

    public void setAudio_0(String audio_0) {
        this.audio_0 = audio_0;
    }

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public String getVideo_long() {
        return video_long;
    }

    public void setVideo_long(String video_long) {
        this.video_long = video_long;
    }

    public String getVideo_long_en() {
        return video_long_en;
    }

    public void setVideo_long_en(String video_long_en) {
        this.video_long_en = video_long_en;
    }

    public String getVideo_long_zh() {
        return video_long_zh;
    }

    public void setVideo_long_zh(String video_long_zh) {
        this.video_long_zh = video_long_zh;
    }

    public String getAudio_long() {
        return audio_long;
    }

    public void setAudio_long(String audio_long) {
        this.audio_long = audio_long;
    }

    public String getAudio_long_en() {
        return audio_long_en;
    }

    public void setAudio_long_en(String audio_long_en) {
        this.audio_long_en = audio_long_en;
    }

    public String getAudio_long_zh() {
        return audio_long_zh;
    }

    public void setAudio_long_zh(String audio_long_zh) {
        this.audio_long_zh = audio_long_zh;
    }

    public List<WordExercise> getExercises() {
        return exercises;
    }

    public void setExercises(List<WordExercise> exercises) {
        this.exercises = exercises;
    }
}
