/*
 * Maps the dialogues reply into a two-level tree. The outer datalist holds one DatalistBeanX per
 * dialogue, which inherits its name and media from MediaBean, and each of those holds a datalist
 * of DatalistBean sentences. The sentence beans mix fields from the server (texts, and start and
 * end times as strings) with fields the screen sets during practice.
 */
package com.calsatro.xxyytbkt.dialog;

import com.calsatro.xxyytbkt.entity.MediaBean;

import java.util.List;

/**
 * The dialogues of a unit (reply of AsyncHttpPost.dialogs): each dialogue with its media and its
 * sentences (subtitle rows, times in seconds).
 */
public class Dialogs {

    /**
     * Null until set, for example when a reply has no datalist, so callers check it before
     * iterating.
     */
    private List<DatalistBeanX> datalist;

    public List<DatalistBeanX> getDatalist() {
        return datalist;
    }

    public void setDatalist(List<DatalistBeanX> datalist) {
        this.datalist = datalist;
    }

    /** One dialogue (its name and media) with its sentences. */
    public static class DatalistBeanX extends MediaBean {

        /**
         * Both levels use the name datalist; which list a "datalist" key fills depends on the
         * depth at which it appears.
         */
        private List<DatalistBean> datalist;

        public List<DatalistBean> getDatalist() {
            return datalist;
        }

        public void setDatalist(List<DatalistBean> datalist) {
            this.datalist = datalist;
        }

        /**
         * One sentence of the dialogue; clicks, audiopath, score and if_playing_record are the
         * screen's state of the row (highlighted, the take, its score, the take replaying).
         */
        public static class DatalistBean {

            private String subtitle;
            private String subtitlecn;
            /**
             * The times are strings, so callers parse them: "12" seconds is 12000 ms for a
             * MediaPlayer.
             */
            private String time_start;
            private String time_end;
            /**
             * The screen-state booleans start false, so a new sentence is neither highlighted nor
             * replaying.
             */
            private boolean clicks;
            private String audiopath;
            /**
             * An Integer rather than an int, so null stands for no score yet; unboxing a null
             * score throws.
             */
            private Integer score;
            private boolean if_playing_record;

            /**
             * The accessors below store and return values as given, with no checks.
             */
            public String getSubtitle() {
                return subtitle;
            }

            public void setSubtitle(String subtitle) {
                this.subtitle = subtitle;
            }

            public String getSubtitlecn() {
                return subtitlecn;
            }

            public void setSubtitlecn(String subtitlecn) {
                this.subtitlecn = subtitlecn;
            }

            public String getTime_start() {
                return time_start;
            }

            public void setTime_start(String time_start) {
                this.time_start = time_start;
            }

            public String getTime_end() {
                return time_end;
            }

            public void setTime_end(String time_end) {
                this.time_end = time_end;
            }

            public boolean isClicks() {
                return clicks;
            }

            public void setClicks(boolean clicks) {
                this.clicks = clicks;
            }

            public String getAudiopath() {
                return audiopath;
            }

            public void setAudiopath(String audiopath) {
                this.audiopath = audiopath;
            }

            public Integer getScore() {
                return score;
            }

            public void setScore(Integer score) {
                this.score = score;
            }

            public boolean isIf_playing_record() {
                return if_playing_record;
            }

            public void setIf_playing_record(boolean if_playing_record) {
                this.if_playing_record = if_playing_record;
            }
        }
    }
}
