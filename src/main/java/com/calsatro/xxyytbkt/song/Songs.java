package com.calsatro.xxyytbkt.song;

import java.util.List;

/** The songs of a unit (reply of AsyncHttpPost.songs). */
public class Songs {

    private List<SongsBean> songs;

    public List<SongsBean> getSongs() {
        return songs;
    }

    public void setSongs(List<SongsBean> songs) {
        this.songs = songs;
    }

    /** One song: mp4 (video) or mp3 (audio) file name, mediaurl its download URL, script its lyrics. */
    public static class SongsBean {

        private String name;
        private String mp4;
        private String mp3;
        public String mediaurl;
        private String script;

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

        public String getScript() {
            return script;
        }

        public void setScript(String script) {
            this.script = script;
        }
    }
}
