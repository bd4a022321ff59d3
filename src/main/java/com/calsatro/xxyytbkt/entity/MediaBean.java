package com.calsatro.xxyytbkt.entity;

/**
 * A unit's dialogue or song: its name, mp4 (video) or mp3 (audio) file name, mediaurl its
 * download URL.
 */
public class MediaBean {

    private String name;
    private String mp4;
    private String mp3;
    public String mediaurl;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getMp4() {
        return mp4;
    }

    public void setMp4(String mp4) {
        this.mp4 = mp4;
    }

    public String getMp3() {
        return mp3;
    }

    public void setMp3(String mp3) {
        this.mp3 = mp3;
    }
}
