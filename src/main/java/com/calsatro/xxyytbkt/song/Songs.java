package com.calsatro.xxyytbkt.song;

import com.calsatro.xxyytbkt.entity.MediaBean;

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

    /** One song (its name and media); script its lyrics. */
    public static class SongsBean extends MediaBean {

        private String script;

        public String getScript() {
            return script;
        }

        public void setScript(String script) {
            this.script = script;
        }
    }
}
